/*
 * Lists the comment and reply notifications of the logged-in user and pages through them as the
 * list reaches the bottom. getMessageComments fills datas from page 0 or appends later pages, and
 * switches between the list and the empty placeholder. Showing the fragment again resets to page 0
 * and reloads, while hiding or destroying it calls messageRead, which posts NoticeChanged once the
 * server answers, whether it succeeds or fails. Logged-out users only ever see the empty
 * placeholder.
 */
package com.dalnoria.funpet.homepage.fragment

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.dalnoria.funpet.App
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.MessageCommentBean
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.getFormatDateString
import com.dalnoria.funpet.utils.showAllCommentsActivity
import com.dalnoria.funpet.utils.showPostDetailActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus

//评论
class CommentFragment : BaseFragment() {

    //data
    var datas = mutableListOf<MessageCommentBean>()
    override fun getLayoutId() = R.layout.fragment_message
    var hasMore = true
    var isLoadMore = false

    override fun initView(view: View?) {
        // Changes the inherited size; the comment request below sends only the page number.
        size = 50
        ll_no_datas.visibility = LinearLayout.GONE
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = object : com.dalnoria.funpet.base.adapter.CommonAdapter<MessageCommentBean>(context, R.layout.item_message_comment, datas) {
            override fun convert(holder: ViewHolder?, t: MessageCommentBean?, position: Int) {
                if (holder != null && t != null) {
                    holder.setVisible(R.id.new_message_red_point, !t.is_readed)//是否是新消息，显示红点
                    // Type 1 reads as "commented on your post"; any other type reads as "replied
                    // to your comment".
                    var description = if (t.comment_type == 1) ("评论了你的帖子") else ("回复了你的评论")
                    holder.setText(R.id.tv_title, (t.comment_user.nickname + description))//描述
                    holder.setText(R.id.tv_content, t.comment)
                    // Takes the first 19 characters, exactly the length of the parse pattern,
                    // dropping any fraction or zone suffix; a shorter string makes substring
                    // throw.
                    holder.setText(R.id.tv_time, getFormatDateString(t.create_at.substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "MM-dd HH:mm"))
                    //头像
                    var uri = Uri.parse(t.comment_user.avatar)
                    showResizeImg(uri, holder.getView<SimpleDraweeView>(R.id.simpleDraweeView), resources.getDimensionPixelOffset(R.dimen.dp_30), resources.getDimensionPixelOffset(R.dimen.dp_30))
                    holder.getView<View>(R.id.rl_root).setOnClickListener {
                        // The click branches on the same type as the title: type 1 opens the post
                        // by parent_id, and any other type opens all comments under root_id.
                        if (t.comment_type == 1) {
                            //1.帖子的评论，跳转到帖子详情
                            showPostDetailActivity(activity!!, t.parent_id.toString(), 0, false)
                        } else {
                            //2.评论的回复，跳转全部评论
                            showAllCommentsActivity(activity!!, t.root_id)
                        }
                    }
                }
            }
        }
        val scrollListener = RecyclerViewScrollListener()
        scrollListener.setBottomListener(object : OnBottomListener {
            override fun onScrollToBottom() {
                // Same guard as the initial load: it pages only while the last page was non-empty
                // and no request is pending.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true
                    page++
                    getMessageComments()
                }
            }
        })
        recycler_view.addOnScrollListener(scrollListener)
        // A guest gets no request here, and the placeholder hidden above stays hidden.
        if (App.isLogin()) {
            getMessageComments()
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (App.isLogin()) {
            if (!hidden) {
                // Becoming visible restarts at page 0, so the reload replaces the list instead of
                // appending.
                page = 0
                getMessageComments()
            } else {
                // Hiding marks the comments read on the server.
                messageRead()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks comments read even if the fragment is never hidden first, using activity!! in the
        // process.
        messageRead()
    }

    private fun getMessageComments() {
        if (App.isLogin()) {
            RequestHelper.getMessageComments(activity!!, page, object : RequestHelper.OnDataBack<List<MessageCommentBean>> {
                override fun onData(pData: List<MessageCommentBean>?) {
                    if (pData != null) {
                        if (pData.isNotEmpty()) {
                            // Re-enables paging after an earlier empty page, for example when a
                            // page 0 reload brings data again.
                            hasMore = true
                            if (page == 0) {
                                // A fresh first page jumps back to the top before the old rows are
                                // dropped.
                                recycler_view.scrollToPosition(0)
                                datas.clear()
                            }
                            datas.addAll(pData)
                            ll_no_datas.visibility = LinearLayout.GONE
                            recycler_view.visibility = RecyclerView.VISIBLE
                            // A full refresh is used for both replace and append.
                            recycler_view.adapter!!.notifyDataSetChanged()
                            isLoadMore = false
                        } else {
                            // An empty later page keeps the comments shown and only ends paging.
                            if (page == 0) {
                                ll_no_datas.visibility = LinearLayout.VISIBLE
                                recycler_view.visibility = RecyclerView.GONE
                                datas.clear()
                                recycler_view.adapter!!.notifyDataSetChanged()
                            }
                            hasMore = false
                        }
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    ToastHelper.showToast(context, msg)
                    isLoadMore = false
                    // Rolls the page back so the next bottom scroll asks for the same page again;
                    // page 0 stays 0.
                    if (page > 0) page--
                }
            })
        } else {
            // Logged-out state clears any shown comments and stops paging.
            ll_no_datas.visibility = LinearLayout.VISIBLE
            recycler_view.visibility = RecyclerView.GONE
            datas.clear()
            recycler_view.adapter!!.notifyDataSetChanged()
            hasMore = false
        }
    }

    private fun messageRead() {
        RequestHelper.messageRead(activity!!, "comment", object : RequestHelper.OnDataBack<JsonObject> {
            override fun onData(pData: JsonObject?) {
                // The same notice goes out on success and failure, so listeners refresh their
                // badge state either way.
                EventBus.getDefault().post(EventBusNotice.NoticeChanged(""))
            }

            override fun onFail(code: String?, msg: String?) {
                EventBus.getDefault().post(EventBusNotice.NoticeChanged(""))
            }

        })
    }
}
