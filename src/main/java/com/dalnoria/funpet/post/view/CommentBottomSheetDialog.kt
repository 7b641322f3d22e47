/*
 * A bottom sheet dialog that shows a post's comments page by page and lets the user post comments
 * or replies. The init block builds the adapter over `datas` and adds a scroll listener that asks
 * for the next page. onCreate then loads page 0. getPostComments fills `datas` and updates the
 * count label, sharing `page`, `isLoadMore` and `postsHasMore` with the scroll path. Typed text
 * reaches comment(), either through onEnterText for a comment on the post or through a per-row
 * listener for a reply. A successful send refreshes from page 0 and reports back through
 * OnCommentListener.
 */
package com.dalnoria.funpet.post.view

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.post.entity.CommentBean
import com.dalnoria.funpet.post.entity.PostCommentsBean
import com.dalnoria.funpet.post.fragment.CommentInputFragment
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showAllCommentsActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.json.JSONObject

/**
 * 自定义CommentBottomSheetDialog
 *
 */
class CommentBottomSheetDialog constructor(context: Context,val sendCommentPostBean: PostBean, theme: Int,
                                           fragmentManager: FragmentManager,var listener : OnCommentListener) : BottomSheetDialog(context, theme),CommentInputFragment.OnEnterTextListener {


    private lateinit var recyclerView: RecyclerView
    private lateinit var tvCommentCount: TextView
    /**
     * Stays null until the end of init. The close button falls back to dismiss() while it is null.
     */
    private var mDialogBehavior: BottomSheetBehavior<View>? = null
    /**
     * Passed to the adapter and only ever changed in place, never reassigned, so
     * notifyDataSetChanged shows the new rows.
     */
    private val datas: MutableList<CommentBean> = ArrayList()
    private var mContext: Context? = context
    /**
     * Becomes false once a page comes back empty. Scroll-triggered loads then stop until a later
     * reply finds items again.
     */
    var postsHasMore: Boolean = true
    /**
     * Set before a scroll-triggered request and cleared in both callbacks, so only one extra page
     * is fetched at a time.
     */
    var isLoadMore: Boolean = false
    /**
     * Zero-based page index sent with each request. Page 0 replaces the list and later pages
     * append to it.
     */
    private var page: Int = 0

    /**
     * Called only after a successful send and its refresh, with comment type 1 for a post comment
     * or 2 for a reply.
     */
    interface OnCommentListener{
        fun onSendCommentFinish(commentType : Int)
    }

    init {
        val contentView: View = View.inflate(context, R.layout.dialog_bottom_sheet_2, null)
        tvCommentCount = contentView.findViewById(R.id.tv_comment_count)
        // Shows the count already held by the post before any fetch, so tvCommentCount must be
        // assigned first.
        setTotalCounts()
        val iv_dialog_close: View = contentView.findViewById(R.id.iv_dialog_close)
        iv_dialog_close.setOnClickListener {
            if (mDialogBehavior != null) {
                mDialogBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                dismiss()
            }
        }

        val et_comment: View = contentView.findViewById(R.id.et_comment)
        et_comment.setOnClickListener {
            // Passes this dialog as the listener, so the entered text arrives in onEnterText as a
            // comment on the post.
            CommentInputFragment.newInstance("", this).show(fragmentManager, "CommentInputFragment")
        }
        recyclerView = contentView.findViewById(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(context)

        // Each row shows the avatar, name and text. When nested replies exist, the row also shows
        // an inner list.
        val commonAdapter: CommonAdapter<CommentBean> = object : CommonAdapter<CommentBean>(context,R.layout.item_comment, datas) {
            override fun convert(holder: ViewHolder?, t: CommentBean?, position: Int) {
                if ( holder == null || t == null) return
                val uri = Uri.parse(t.creator.avatar)
                // Decodes the avatar to a square that is dp_33 wide and high.
                showResizeImg(uri, holder.getView(R.id.sd_avatar),  context.resources.getDimensionPixelOffset(R.dimen.dp_33), context.resources.getDimensionPixelOffset(R.dimen.dp_33))

                holder.setText(R.id.tv_name,t.creator.nickname)
                holder.setText(R.id.tv_comment,t.comment)
                // The label uses comment_count, while the inner list shows comment_detail_list, so
                // the two numbers come from separate fields.
                if (t.comment_detail_list.size > 0) {
                    holder.setVisible(R.id.ll_more_comment,true)
                    holder.setText(R.id.tv_has_more_comment,("查看" + t.comment_count + "条回复" + " > "))
                    // The inner layout manager and adapter are rebuilt on every bind of the row.
                    holder.getView<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
                    holder.getView<RecyclerView>(R.id.recycler_view).adapter = object :
                        CommonAdapter<CommentBean>(context,R.layout.item_comment_detail, t.comment_detail_list) {
                        override fun convert(holder: ViewHolder?, subComment: CommentBean?, position: Int) {
                            if ( holder == null || subComment == null) return
                            holder.setText(R.id.tv_subcomment,(subComment.creator.nickname + "：" + subComment.comment))
                        }
                    }
                }
                else {
                    // Recycled rows may still show another comment's reply section, so it is
                    // hidden explicitly here.
                    holder.setVisible(R.id.ll_more_comment,false)
                }

                holder.getView<View>(R.id.tv_comment).setOnClickListener {
                    CommentInputFragment.newInstance("",  object : CommentInputFragment.OnEnterTextListener{
                        override fun onEnterText(text: String?) {
                            // For a reply, both parent_id and root_id are the tapped comment's id,
                            // and the type is 2.
                            comment(text,2,t.id,t.creator.id,t.id)
                        }
                    }).show(fragmentManager, "CommentInputFragment")
                }

                holder.getView<View>(R.id.tv_has_more_comment).setOnClickListener {
                    // Opens the full thread for this comment, then closes the sheet.
                    showAllCommentsActivity(mContext!!,t.id)
                    dismiss()
                }
            }
        }


        val mOnScrollListener = RecyclerViewScrollListener()
        mOnScrollListener.setBottomListener(object : OnBottomListener{
            override fun onScrollToBottom() {
                // Ignores bottom hits while a load is running or after an empty page has arrived.
                if(postsHasMore && !isLoadMore){
                    isLoadMore = true
                    loadMoreComments()
                }
            }
        })
        recyclerView.addOnScrollListener(mOnScrollListener)
        recyclerView.adapter = commonAdapter

        // Must come before the parent lookup. contentView has no parent until it is set, and the
        // non-null cast would throw.
        setContentView(contentView)
        val parent = contentView.parent as View
        mDialogBehavior = BottomSheetBehavior.from(parent)
        //Peek至指定高度
        mDialogBehavior?.peekHeight = AppUtil.dip2px(context, 450)

        //设定dialog弹出时上级布局不能上移
        if (window != null) {
            // Keeps the window from resizing or panning when the keyboard opens.
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val attributes = window!!.attributes
            window!!.attributes = attributes
        }
    }

    private fun setTotalCounts(){
        // Reads comment_count from the shared PostBean, which each successful fetch overwrites
        // with the server total.
        tvCommentCount.text = ("共"+sendCommentPostBean.comment_count+"条评论")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first load runs with page 0, and no parent notification is sent.
        refreshComments(false, 0)
    }

    private fun refreshComments(notifyParentActivity:Boolean,comment_type: Int){
        // Resetting page makes the reply clear `datas`. Any page still in flight is then dropped
        // by the requestPage check.
        page  = 0
        getPostComments(sendCommentPostBean.id.toString(),notifyParentActivity,comment_type )
    }

    private fun loadMoreComments(){
        // page is advanced before the request and rolled back in onFail, so a failed page is
        // asked for again on the next scroll.
        page++
        getPostComments(sendCommentPostBean.id.toString(),false,0)
    }

    private fun getPostComments(id: String,notifyParentActivity:Boolean,comment_type : Int) {
        if (mContext != null) {
            // Captures the page this request was made for, so it can be compared when the reply
            // arrives.
            val requestPage = page
            RequestHelper.getPostComments(mContext!!, id, page, object : RequestHelper.OnDataBack<PostCommentsBean> {
                override fun onData(pData: PostCommentsBean?) {
                    // A reply to a page asked for before a refresh reset the page is dropped.
                    if (requestPage != page) return
                    pData?.let {
                        // For example, if page 3 returns 0 items, no further scroll loads happen.
                        postsHasMore = it.list.size > 0
                        if (page == 0)
                            datas.clear()
                        datas.addAll(it.list)
                        // Writes the total back into the PostBean, so the caller's object matches
                        // the label.
                        sendCommentPostBean.comment_count = it.total

                        setTotalCounts()
                        if (recyclerView.adapter != null)
                            recyclerView.adapter!!.notifyDataSetChanged()

                        if(notifyParentActivity){
                            // Only refreshes started by a successful send carry
                            // notifyParentActivity, so only those reach the listener.
                            listener.onSendCommentFinish(comment_type)
                        }
                    }
                    isLoadMore = false
                }

                override fun onFail(code: String?, msg: String?) {
                    msg?.let { ToastHelper.showToast(context,it) }
                    // On page 0 there is nothing to roll back.
                    if (page > 0) page--
                    isLoadMore = false
                }
            })
        }
    }

    /**
     * comment_type 1 comments on the post, with parent_id set to the post id and root_id 0. Type 2
     * replies to a comment, with parent_id and root_id both set to that comment's id.
     */
    internal fun comment(text: String?, comment_type: Int, parent_id : Int, parent_creator_id: Int, root_id: Int) {
        RequestHelper.comment(mContext!!, text, comment_type, parent_id, parent_creator_id, root_id, object : RequestHelper.OnDataBack<JSONObject> {
            override fun onData(pData: JSONObject?) {
                // Scrolls to the top because the refresh replaces the list starting from page 0.
                recyclerView.scrollToPosition(0)
                refreshComments(true,comment_type)
            }

            override fun onFail(code: String?, msg: String?) {
               // A failed send only shows the message. The list and the listener are left
               // untouched.
               msg?.let { ToastHelper.showToast(context,it) }
            }
        })
    }

    override fun onEnterText(text: String?) {
        Logs.loge("debug","dialog onEnterText:"+text)
        // Null text is ignored. The parent is the post and its creator, and root_id 0 marks a
        // comment on the post.
        text?.let { comment(it,1,sendCommentPostBean.id, sendCommentPostBean.creator.id,0) }
    }
}
