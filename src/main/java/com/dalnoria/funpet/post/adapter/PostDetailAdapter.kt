/*
 * Adapter for the post detail list, which mixes three item kinds in one `MutableList<Any>`:
 * `PostBean` posts, `String` error messages and `TTNativeExpressAd` ads. Each kind is rendered by
 * its own inner delegate. A bind with no payloads runs the full delegate bind and can ask the
 * listener for more data once a post past two thirds of the list is shown. A bind with payloads
 * only refreshes the like state and the first-comment preview of a post. The `isLoadMore` flag is
 * the state shared between the adapter and its caller.
 */
package com.dalnoria.funpet.post.adapter

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dalnoria.funpet.R
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.post.activity.PostDetailActivity
import com.dalnoria.funpet.post.view.PostDetailImages
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.NoLineClickSpan
import com.dalnoria.funpet.utils.showImagePreviewActivity
import com.dalnoria.funpet.utils.showResizeImg
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class PostDetailAdapter(val context: Activity, var data: MutableList<Any>, val recycler_view: RecyclerView) :
    MultiItemTypeAdapter<Any>(context, data) {
    /**
     * Only ever set to true inside this adapter. After the first load-more request, no further
     * request fires until code outside sets it back to false.
     */
    var isLoadMore = false
    /**
     * Usable text width: screen width minus 15dp of padding on each side. For example, a 1080 px
     * screen with dp_15 at 45 px gives 990. It is lazy, so it is computed on first use, and it
     * requires the context to be a `PostDetailActivity` or the cast fails.
     */
    val width: Int by lazy {
        (context as PostDetailActivity).screenWidth - context.resources.getDimensionPixelOffset(R.dimen.dp_15) * 2
    }

    /**
     * Each delegate claims one item class: `PostBean`, `String` or `TTNativeExpressAd`. Items of
     * any other class have no delegate here.
     */
    init {
        addItemViewDelegate(PostDetailDelegate())
        addItemViewDelegate(ErrorDelegate())
        addItemViewDelegate(AdDelegate())
    }

    /**
     * Lays the text out at maxWidth with no extra line spacing and returns the character offset
     * where the third line (index 2) ends. Empty text, or any exception from layout, yields -1.
     * Callers treat anything up to 5 as "no shortening".
     */
    private fun getLineMaxNumber(text: String, paint: TextPaint, maxWidth: Int): Int {
        return try {
            if ("" == text) -1 else StaticLayout(
                text,
                paint,
                maxWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            ).getLineEnd(2)
        } catch (e: Exception) {
            -1
        }

    }

    /**
     * The last five characters are coloured and made clickable. Both "...展开" and "...收起" are
     * exactly five characters, so the link covers just the label. If the text is shorter than five
     * characters, end is clamped to 0 and the whole text becomes the link.
     */
    private fun setPostContentText(v: TextView, span: ClickableSpan, realText: String) {
        val string = SpannableString(realText)
        var end = realText.length - 5
        if (end < 0) {
            end = 0
        }
        string.setSpan(ForegroundColorSpan(Color.parseColor("#FF597D")), end, realText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(span, end, realText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A `ClickableSpan` only receives taps when the `TextView` uses `LinkMovementMethod`.
        v.movementMethod = LinkMovementMethod.getInstance()
        v.text = string
    }

    /**
     * When this is null, the threshold still sets `isLoadMore` but nothing is notified.
     */
    var mOnLoadMoreListener: OnLoadMoreListener? = null

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * 更新自定义的 Payloads
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full bind through the delegates, followed by the load-more check.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            // The first item is excluded and only posts count. Integer division sets the
            // threshold: with 30 items, (30*2)/3 = 20, so binding a post at position 21 or later
            // triggers one request.
            if (position > 0 && mDatas[position] is PostBean) {
                if (position > (mDatas.size * 2) / 3) {
                    if (!isLoadMore) {
                        isLoadMore = true
                        Logs.loge(
                            "DEBUG",
                            "position : $position , totalSize : ${mDatas.size} , 2/3totalsize : ${(mDatas.size * 2) / 3}"
                        )
                        mOnLoadMoreListener?.onLoadMore()
                    }
                }
            }
        } else {
            // Partial update: it refreshes only the like count, the like icon state and the
            // comment preview, using the same view ids as the full bind. Images and content text
            // stay as they are. Non-post items are ignored.
            if (mDatas[position] is PostBean) {
                val data: PostBean = mDatas[position] as PostBean
                holder.setText(R.id.tv_like, data.like_count.toString())
                holder.getView<View>(R.id.iv_like).isSelected = data.is_liked
                if (data.comments.size > 0) {
                    holder.setVisible(R.id.rl_comment_layout, true)
                    data.comments[0].let {
                        val uri: Uri = Uri.parse(it.creator.avatar)
                        showResizeImg(
                            uri,
                            holder.getView(R.id.sd_comment_avatar),
                            context.resources.getDimensionPixelOffset(R.dimen.dp_23),
                            context.resources.getDimensionPixelOffset(R.dimen.dp_23)
                        )
                        holder.setText(R.id.tv_comment, "${it.creator.nickname}：${it.comment}")
                        holder.setText(R.id.tv_show_more_comment, "查看${data.comment_count}条回复 > ")
                    }
                } else {
                    holder.setVisible(R.id.rl_comment_layout, false)
                }
            }
        }
    }

    inner class PostDetailDelegate : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any?, position: Int): Boolean {
            return item is PostBean
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder != null && t != null) {
                if (t is PostBean) {
                    // The click handler reads the image list back from the view at click time and
                    // passes the tapped index to the preview screen.
                    holder.getView<PostDetailImages>(R.id.post_images).setPostImages(t.images)
                    holder.getView<PostDetailImages>(R.id.post_images)
                        .setOnImageClickListener(object : PostDetailImages.OnImageClickListener {
                            override fun onImageClick(index: Int) {
                                showImagePreviewActivity(
                                    context, index,
                                    1,
                                    holder.getView<PostDetailImages>(R.id.post_images).images
                                )
                            }
                        })
                    val uri: Uri = Uri.parse(t.creator.avatar)
                    showResizeImg(
                        uri,
                        holder.getView(R.id.sd_avatar),
                        context.resources.getDimensionPixelOffset(R.dimen.dp_40),
                        context.resources.getDimensionPixelOffset(R.dimen.dp_40)
                    )
                    // A creator id of 0 replaces the nickname with the deleted-user string.
                    holder.setVisible(R.id.tv_offical_icon, t.creator.role == 99)
                    holder.setText(
                        R.id.tv_nice_name,
                        if (t.creator.id == 0) context.resources.getString(R.string.user_deleted) else t.creator.nickname
                    )
                    val content = t.content
                    var realText = ""
                    val extendText = "...展开"
                    // The character offset where the third line ends, measured with the content
                    // view's own paint at the adapter width.
                    val position2ShowShort = getLineMaxNumber(
                        content,
                        holder.getView<TextView>(R.id.tv_content).paint,
                        width
                    )
                    // Text cut to the first three lines, ending with the expand label
                    val threeLineText = if (position2ShowShort > 5) {
                        // Cutting five characters before the third-line end leaves room for the
                        // five-character label. For example, offset 120 keeps characters 0 to 114,
                        // and with the label appended the string is again 120 characters long.
                        val postContentNeedShort = content.substring(0, position2ShowShort - 5)
                        "$postContentNeedShort$extendText"
                    } else {
                        ""
                    }
                    // The same span instance is passed back to `setPostContentText` on each click,
                    // so the toggled text stays clickable.
                    val span = object : NoLineClickSpan() {
                        override fun onClick(widget: View) {
                            t.isExtended = !t.isExtended
                            // The flipped flag decides the direction: extended shows the full
                            // content plus "...收起"; otherwise it collapses back. realText is
                            // captured per bind, so each click rebuilds the text from content.
                            if (t.isExtended) {
                                realText = content + "...收起"
                            } else {
                                realText = threeLineText
                            }
                            // The widget is the `TextView` holding the span, so the text is
                            // replaced in place without rebinding the row.
                            setPostContentText(widget as TextView, this, realText)
                        }
                    }
                    // Only text that reached a third line past offset 5 gets the expand or
                    // collapse link; otherwise the plain content is shown. isExtended keeps the
                    // chosen state across rebinds.
                    if (position2ShowShort > 5) {
                        realText = if (!t.isExtended) {
                            threeLineText
                        } else {
                            content + "...收起"
                        }
                        setPostContentText(holder.getView(R.id.tv_content), span, realText)
                    } else {
                        holder.setText(R.id.tv_content, content)
                    }
                    holder.setText(R.id.tv_like, t.like_count.toString())
                    holder.getView<View>(R.id.iv_like).isSelected = t.is_liked
                    // The like request goes to the activity with the desired new state, which is
                    // the opposite of the current one. The position is the one captured at bind
                    // time.
                    holder.getView<View>(R.id.iv_like)
                        .setOnClickListener {
                            (context as PostDetailActivity).like(
                                t,
                                position,
                                !t.is_liked,
                                recycler_view
                            )
                        }
                    // Only the first comment is previewed, and the total reply count comes from
                    // `comment_count`. A post with no comments hides the whole block.
                    if (t.comments.size > 0) {
                        holder.setVisible(R.id.rl_comment_layout, true)
                        t.comments[0].let {
                            val uri: Uri = Uri.parse(it.creator.avatar)
                            showResizeImg(
                                uri,
                                holder.getView(R.id.sd_comment_avatar),
                                context.resources.getDimensionPixelOffset(R.dimen.dp_23),
                                context.resources.getDimensionPixelOffset(R.dimen.dp_23)
                            )
                            holder.setText(R.id.tv_comment, "${it.creator.nickname}：${it.comment}")
                            holder.setText(R.id.tv_show_more_comment, "查看${t.comment_count}条回复 > ")
                        }
                    } else {
                        holder.setVisible(R.id.rl_comment_layout, false)
                    }
                    // Share, more, show-more-comments and comment taps all go to the adapter's
                    // item click listener, which receives the clicked view and can tell them apart
                    // by its id.
                    holder.getView<View>(R.id.iv_share).setOnClickListener {
                        mOnItemClickListener?.onItemClick(it, holder, position)
                    }
                    // This opens the share action automatically for the first post when the flag
                    // is set. The adapter does not clear the flag, so the action runs on every
                    // full bind of position 0 while the flag stays true.
                    if (position == 0 && t.showShareDialog) {
                        holder.getView<View>(R.id.iv_share).callOnClick()
                    }
                    holder.getView<View>(R.id.iv_more).setOnClickListener {
                        mOnItemClickListener?.onItemClick(it, holder, position)
                    }
                    holder.getView<View>(R.id.tv_show_more_comment).setOnClickListener {
                        mOnItemClickListener?.onItemClick(it, holder, position)
                    }
                    holder.getView<View>(R.id.tv_comment).setOnClickListener {
                        mOnItemClickListener?.onItemClick(it, holder, position)
                    }
                }
            }
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.item_post_detail
        }

    }

    /**
     * String items render as a single message row, showing the string itself.
     */
    inner class ErrorDelegate : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any?, position: Int): Boolean {
            return item is String
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder != null && t != null) {
                if (t is String) {
                    holder.setText(R.id.tv_msg, t)
                }
            }
        }

        override fun getItemViewLayoutId(): Int {
            return R.layout.item_post_detail_error
        }
    }

    inner class AdDelegate : ItemViewDelegate<Any> {
        override fun isForViewType(item: Any?, position: Int): Boolean {
            return item is TTNativeExpressAd
        }

        override fun convert(holder: ViewHolder?, t: Any?, position: Int) {
            if (holder != null && t != null) {
                if (t is TTNativeExpressAd) {
                    // The container is emptied first because a recycled holder may still hold
                    // another ad's view.
                    holder.getView<ViewGroup>(R.id.ll_ad_root).removeAllViews()
                    if (t.expressAdView != null) {
                        if (holder.getView<ViewGroup>(R.id.ll_ad_root).childCount == 0) {
                            // A View can have only one parent, and `addView` throws if it already
                            // has one. An ad view still attached elsewhere is therefore left out
                            // of this row.
                            if (t.expressAdView.parent == null) {
                                holder.getView<ViewGroup>(R.id.ll_ad_root).addView(t.expressAdView)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Ad rows use their own layout, which supplies the `ll_ad_root` container filled above.
         */
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_post_detail_ad
        }

    }
}
