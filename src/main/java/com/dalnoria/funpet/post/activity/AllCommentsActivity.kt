/*
 * Shows one root comment followed by pages of its replies in a pull-to-refresh list, and lets the
 * user post replies. A refresh resets page to 0, fetches the root, replaces datas with it, then
 * fetches the first page of replies. Load-more increments page and appends the next page. The
 * adapter, onEnterText and the post-reply reload all assume the root sits at index 0 of datas.
 * After a reply is posted, page returns to 0 and the replies are refetched with refreshData true,
 * which keeps only the root before appending.
 */
package com.dalnoria.funpet.post.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseListActivity
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.post.entity.CommentBean
import com.dalnoria.funpet.post.fragment.CommentInputFragment
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.json.JSONObject

class AllCommentsActivity : BaseListActivity(), CommentInputFragment.OnEnterTextListener {
    /**
     * Backs the adapter directly; once getCommentRoot succeeds, index 0 is the root comment and
     * replies follow it.
     */
    internal val datas: MutableList<CommentBean> = ArrayList()
    /**
     * Root comment id from the intent; it is 0 when the extra is absent.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * True while the last fetched reply page was non-empty; it is passed to finishLoadmore.
     */
    internal var hasMore = true

    override fun isImmerse(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBar(R.layout.activity_actionbar)
        AppUtil.setImmerseLayoutPadding(applicationContext,findViewById<LinearLayout>(R.id.ll_action_bar))
        findViewById<TextView>(R.id.tv_title).text = "评论"
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        setCoverLayout(R.layout.item_post_detail_error)
        setCoverVisible(false)
        setBottomLayout(R.layout.item_bottom_send_comment)
        // The bottom input passes this activity as listener, so the entered text arrives in
        // onEnterText as a reply to the root.
        findViewById<TextView>(R.id.tv_input).setOnClickListener {
            CommentInputFragment.newInstance("", this)
                    .show(supportFragmentManager, "CommentInputFragment")
        }

        autoRefresh()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return object : CommonAdapter<CommentBean>(applicationContext, R.layout.item_comment, datas) {

            override fun convert(sHolder: ViewHolder?, t: CommentBean?, position: Int) {
                val holder = sHolder ?: return
                val data = t ?: return

                // Row 0 is the root comment and gets a white background; reply rows get a grey
                // one.
                if (position == 0)
                    holder.setBackgroundColor(R.id.rl_subcomment_root, resources.getColor(R.color.white))
                else
                    holder.setBackgroundColor(R.id.rl_subcomment_root, resources.getColor(R.color.color_F7F7F7))

                holder.setVisible(R.id.ll_more_comment, false)

                val uri = Uri.parse(data.creator.avatar)
                showResizeImg(uri, holder.getView<SimpleDraweeView>(R.id.sd_avatar),
                        resources.getDimensionPixelOffset(R.dimen.dp_33), resources.getDimensionPixelOffset(R.dimen.dp_33))
                holder.setText(R.id.tv_name, data.creator.nickname)
                // A reply that isAtComment reports for this root id gets a 回复@name prefix; any
                // other comment shows its plain text.
                holder.getView<TextView>(R.id.tv_comment).text = if (data.isAtComment(id)) getAtCommentText(data) else data.comment

                holder.getView<View>(R.id.tv_comment).setOnClickListener {
                    // Tapping the root at position 0 does nothing. Tapping a reply posts a type-2
                    // comment with that reply as parent and its creator as parent creator, under
                    // the root id.
                    if (position > 0) {
                        CommentInputFragment.newInstance("") { text ->
                            if (text != null)
                                comment(text, 2, data.id, data.creator.id, id)
                        }
                                .show(supportFragmentManager, "CommentInputFragment")
                    }
                }
            }

            private fun getAtCommentText(t: CommentBean): SpannableString {
                val sb = SpannableString("回复@" + t.parent_creator.nickname + "：" + t.comment)
                // The span covers @ plus the nickname. For example, with nickname Amy the end is
                // 3+3=6, so indices 2 to 5 are coloured and the full-width colon at 6 is not.
                val end = t.parent_creator.nickname.length + 3
                sb.setSpan(ForegroundColorSpan(Color.parseColor("#FF597D")), 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return sb
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh restarts from page 0; getCommentRoot then reloads the root and the first reply
        // page.
        page = 0
        getCommentRoot(id)
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // refreshData false keeps the existing rows, so the next reply page is appended.
        page += 1
        getSubcomments(id, false)
    }

    private fun getCommentRoot(id: Int) {
        RequestHelper.getCommentRoot(this, id, object : RequestHelper.OnDataBack<CommentBean> {
            override fun onData(pData: CommentBean?) {
                if (pData != null) {
                    // The list is cleared and the root put at index 0 only while page is still 0.
                    if (page == 0) {
                        datas.clear()
                        datas.add(pData)
                    }
                    // With refreshData false, the replies are appended after the root just added.
                    getSubcomments(id, false)
                }
            }

            override fun onFail(code: String?, msg: String?) {
                // A failed root load shows the error cover instead of the list.
                setCoverVisible(true)
                setListVisible(false)
                finishRefreshNLoad()
            }
        })
    }

    private fun getSubcomments(commentId: Int, refreshData: Boolean) {
        RequestHelper.getSubcomments(this, commentId, page, object : RequestHelper.OnDataBack<List<CommentBean>> {
            override fun onData(pData: List<CommentBean>?) {
                if (pData != null) {
                    if (refreshData) {
                        // Keeps only the root at index 0 before appending; this requires datas to
                        // be non-empty.
                        val bean = datas[0]
                        datas.clear()
                        datas.add(bean)
                    }
                    // An empty page sets hasMore to false, and finishLoadmore receives that value
                    // below.
                    if (pData.isNotEmpty()) {
                        hasMore = true
                        datas.addAll(pData)
                    } else {
                        hasMore = false
                    }
                    notifyAdapter()
                    finishRefreshNLoad()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                finishRefreshNLoad()
            }
        })
    }

    private fun comment(text: String, comment_type: Int, parent_id: Int, parent_creator_id: Int, root_id: Int) {
        RequestHelper.comment(this, text, comment_type, parent_id, parent_creator_id, root_id, object : RequestHelper.OnDataBack<JSONObject> {
            override fun onData(pData: JSONObject?) {
                // After a post succeeds, the list jumps to the top and reply page 0 is refetched
                // with refreshData true. The list then becomes the root plus the first reply page.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                page = 0
                getSubcomments(id, true)
            }

            override fun onFail(code: String?, msg: String?) {
                // A toast is shown only when both code and message are present.
                if (msg != null && code != null) {
                    ToastHelper.showToast(applicationContext, msg)
                    if (code == "410") {

                    }
                }
            }
        })
    }

    /**
     * Ends both the refresh and the load-more indicators; hasMore decides how load-more is closed.
     */
    internal fun finishRefreshNLoad() {
        finishRefresh()
        finishLoadmore(hasMore)
    }

    override fun onEnterText(text: String?) {
        // Text from the bottom bar replies to the root at index 0; it is ignored while the list is
        // still empty.
        if (text != null && datas.size > 0) {
            val commentBean = datas[0]
            comment(text, 2, commentBean.id, commentBean.creator.id, id)
        }
    }
}
