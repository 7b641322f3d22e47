/*
 * Binds a detail list in which position 0 is the post itself and every later position is a
 * comment. The two delegates registered in init split rows by position alone. Each delegate also
 * checks the item's class and binds nothing unless the item is a PostBean or a CommentBean. Each
 * row fills a nested RecyclerView: the post with its images, a comment with its replies. Clicks on
 * a comment's text or on its replies link go to the shared item click listener, while the post's
 * like button calls BaseActivity.like directly.
 */
package com.dalnoria.funpet.hot_activity.adapter

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.post.entity.CommentBean
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 活动详情的适配器
 */
class ActivityDetailAdapter(
    val context: Activity,
    var data: MutableList<Any>,
    val recycler_view: RecyclerView
) : MultiItemTypeAdapter<Any>(context, data) {

    /**
     * Their position tests, equal to 0 and above 0, never overlap, so each row matches exactly one
     * delegate whatever the order here.
     */
    init {
        addItemViewDelegate(HeadDelegate())
        addItemViewDelegate(CommentDelegate())
    }

    /**
     * 评论贴控制器
     */
    inner class CommentDelegate : ItemViewDelegate<Any> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_comment
        }

        /**
         * Every field and listener is set again on each call, because a recycled holder still
         * carries the previous comment's views.
         */
        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder == null || t == null) return
            if (t !is CommentBean) return
            with(holder) {
                setBackgroundColor(
                    R.id.rl_subcomment_root,
                    context.resources.getColor(R.color.white)
                )
                showResizeImg(
                    Uri.parse(t.creator.avatar),
                    getView(R.id.sd_avatar),
                    context.resources.getDimensionPixelOffset(R.dimen.dp_33),
                    context.resources.getDimensionPixelOffset(R.dimen.dp_33)
                )
                setText(R.id.tv_name, t.creator.nickname)
                setText(R.id.tv_comment, t.comment)

                // The replies block appears only when the comment came with replies. Its link
                // shows comment_count, not the list's size: 2 listed replies with comment_count 5
                // read 查看5条回复 >.
                if(t.comment_detail_list.size>0) {
                    setVisible(R.id.ll_more_comment, true)
                    setText(
                        R.id.tv_has_more_comment,
                        "查看" + t.comment_count + "条回复" + " > "
                    )
                    // A new layout manager and adapter are set on each bind, so the nested list
                    // shows this comment's replies.
                    getView<RecyclerView>(R.id.recycler_view).layoutManager =
                        LinearLayoutManager(context)
                    getView<RecyclerView>(R.id.recycler_view).adapter =
                        object : CommonAdapter<CommentBean>(
                            context,
                            R.layout.item_comment_detail,
                            t.comment_detail_list
                        ) {
                            override fun convert(
                                holder: ViewHolder?,
                                subComment: CommentBean?,
                                position: Int
                            ) {
                                if (holder == null || subComment == null) return
                                // Each reply is one line: the nickname, a full-width colon, then
                                // the text.
                                holder.setText(
                                    R.id.tv_subcomment,
                                    subComment.creator.nickname + "：" + subComment.comment
                                )
                            }

                        }
                }else {
                    // Hiding the block keeps a recycled row from showing another comment's
                    // replies.
                    setVisible(R.id.ll_more_comment, false)
                }

                // Both views pass themselves as the clicked view, so the listener can tell the
                // comment text from the replies link by view id; with no listener set, a tap does
                // nothing.
                getView<View>(R.id.tv_comment).setOnClickListener {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(it, holder, position)
                    }
                }
                getView<View>(R.id.tv_has_more_comment).setOnClickListener {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(it, holder, position)
                    }
                }

            }
        }

        /**
         * Every row after the first is a comment row.
         */
        override fun isForViewType(item: Any?, position: Int): Boolean {
            return position > 0
        }
    }

    /**
     * 头部的控制器
     */
    inner class HeadDelegate : ItemViewDelegate<Any> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_activity_detail_head
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder == null || t == null) return
            if (t !is PostBean) return
            with(holder) {
                // The layout manager is kept across rebinds, but the adapter below is replaced
                // each time with this post's images.
                if (getView<RecyclerView>(R.id.recycler_view).layoutManager == null) {
                    getView<RecyclerView>(R.id.recycler_view).layoutManager =
                        LinearLayoutManager(context)
                }
                getView<RecyclerView>(R.id.recycler_view).adapter =
                    object :
                        com.zhy.adapter.recyclerview.CommonAdapter<ImageBean>(
                            context,
                            R.layout.item_activity_detail_head_img,
                            t.images
                        ) {
                        override fun convert(
                            holder: ViewHolder?,
                            t: ImageBean?,
                            position: Int
                        ) {
                            if (holder == null || t == null) return
                            with(holder) {
                                // Each image fills the screen width at a 4:3 ratio: a width of
                                // 1080 px gives 1080 × 810. The host must be a BaseActivity for
                                // these casts.
                                showResizeImg(
                                    Uri.parse(t.image_url),
                                    getView(R.id.img),
                                    (context as BaseActivity).screenWidth,
                                    (context).screenWidth * 3 / 4
                                )
                            }
                        }
                    }

                showResizeImg(
                    Uri.parse(t.creator.avatar),
                    getView(R.id.sd_avatar),
                    context.resources.getDimensionPixelOffset(R.dimen.dp_40),
                    context.resources.getDimensionPixelOffset(R.dimen.dp_40)
                )
                // The official badge shows only when the creator's role is 99.
                setVisible(R.id.tv_offical_icon, t.creator.role == 99)
                // A creator id of 0 shows the user_deleted text instead of a nickname.
                setText(
                    R.id.tv_name,
                    if (t.creator.id == 0) context.resources.getString(R.string.user_deleted) else t.creator.nickname
                )
                setText(R.id.tv_content, t.content)
                setText(R.id.tv_like, t.like_count.toString())
                // The heart shows is_liked; a tap asks BaseActivity.like to set the opposite value
                // for this position and passes along the outer recycler_view given to this
                // adapter.
                getView<View>(R.id.iv_like).isSelected = t.is_liked
                getView<View>(R.id.iv_like).setOnClickListener {
                    (context as BaseActivity).like(t, position, !t.is_liked, recycler_view)
                }
            }
        }

        /**
         * Only the first row is the post header.
         */
        override fun isForViewType(item: Any?, position: Int): Boolean {
            return position == 0
        }

    }

}
