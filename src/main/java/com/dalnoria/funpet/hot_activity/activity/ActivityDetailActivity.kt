/*
 * Shows one post followed by its comments in a refreshable list, and lets the user comment on the
 * post or reply to a comment. A refresh sets page to 0 and fetches the post. That response puts
 * the post at datas[0] and then fetches a comment page, which appends comments and ends the
 * refresh. Load-more only increments page and fetches comments for datas[0]. A successful comment
 * scrolls to the top and refreshes again, rebuilding the list from the post down.
 */
package com.dalnoria.funpet.hot_activity.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseListActivity
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.hot_activity.adapter.ActivityDetailAdapter
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.post.entity.CommentBean
import com.dalnoria.funpet.post.entity.PostCommentsBean
import com.dalnoria.funpet.post.fragment.CommentInputFragment
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showAllCommentsActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.json.JSONObject

class ActivityDetailActivity : BaseListActivity(), CommentInputFragment.OnEnterTextListener, MultiItemTypeAdapter.OnItemClickListener {
    private val datas: MutableList<Any> = ArrayList()
    /**
     * The id is read from the "id" extra on first use, and a missing extra gives 0.
     */
    private val postId by lazy {
        intent.getIntExtra("id", 0)
    }
    private var postsHasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBar(R.layout.activity_actionbar)
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.ll_action_bar))
        setBottomLayout(R.layout.item_bottom_send_comment)
        // The input uses this activity as listener, so the entered text reaches onEnterText as a
        // comment on the post.
        findViewById<RelativeLayout>(R.id.bottom_layout).setOnClickListener { CommentInputFragment.newInstance("", this@ActivityDetailActivity).show(supportFragmentManager, "CommentInputFragment") }
        (adapter as ActivityDetailAdapter).setOnItemClickListener(this)
        autoRefresh()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return ActivityDetailAdapter(this, datas, findViewById<RecyclerView>(R.id.recycler_view))
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting page first makes postDetail clear the list and makes the comment fetch start
        // at page 0.
        page = 0
        postDetail()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Without a loaded post there is nothing to load more of.
        if (datas.size > 0) {
            // For example, after a refresh at page 0, the first load-more asks for page 1.
            page++
            getPostComments((datas[0] as PostBean).id.toString())
        } else {
            finishLoadmore()
        }
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder, position: Int) {
        if (view == null) return
        when(view.id) {
            R.id.tv_comment -> CommentInputFragment.newInstance("", object : CommentInputFragment.OnEnterTextListener {
                override fun onEnterText(text: String?) {
                    // A reply uses type 2, with the tapped comment as both parent and root and
                    // that comment's creator as parent creator. It assumes the row at position in
                    // datas is a CommentBean.
                    comment(text!!, 2, (datas[position] as CommentBean).id, (datas[position] as CommentBean).creator.id, (datas[position] as CommentBean).id)
                }
            }).show(supportFragmentManager, "CommentInputFragment")
            R.id.tv_has_more_comment -> showAllCommentsActivity(this, (datas[position] as CommentBean).id)
        }
    }

    override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
        // Returning true consumes long presses without any action.
        return true
    }

    override fun onEnterText(text: String?) {
        if (text != null && datas.size > 0) {
            // A top-level comment uses type 1 on the post with root 0; a null text, or no post
            // loaded yet, is ignored.
            comment(text, 1, (datas[0] as PostBean).id, (datas[0] as PostBean).creator.id, 0)
        }
    }

    private fun postDetail() {
        RequestHelper.postDetail(this, postId.toString(), object : RequestHelper.OnDataBack<PostBean?> {
            override fun onData(pData: PostBean?) {
                if (pData != null) {
                    // Clearing only on page 0 keeps the post at index 0, which onLoadmore and
                    // onEnterText rely on.
                    if (page == 0) datas.clear()
                    datas.add(pData)
                    // The first comment page is requested with the id from the intent, while later
                    // pages use the loaded post's id.
                    getPostComments(postId.toString())
                } else {
                    // A null post ends the refresh and leaves the current list unchanged.
                    finishRefresh()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null)
                    ToastHelper.showToast(applicationContext, msg)
                finishRefresh()
            }
        })
    }

    private fun getPostComments(id: String) {
        RequestHelper.getPostComments(this, id, page, object : RequestHelper.OnDataBack<PostCommentsBean?> {
            override fun onData(pData: PostCommentsBean?) {
                if (pData != null) {
                    // An empty page marks the end. For example, a page of zero comments sets
                    // postsHasMore to false, and that value is passed to finishLoadmore.
                    postsHasMore = pData.list.size > 0
                    datas.addAll(pData.list)
                    // Both finish calls run because this response ends whichever of refresh or
                    // load-more started it.
                    finishRefresh()
                    finishLoadmore(postsHasMore)
                    notifyAdapter()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null)
                    ToastHelper.showToast(applicationContext, msg)
                // A failed load-more page is asked for again on the next pull.
                if (page > 0) page--
                finishRefresh()
                finishLoadmore()
            }
        })
    }

    private fun comment(text: String, comment_type: Int, parent_id: Int, parent_creator_id: Int, root_id: Int) {
        RequestHelper.comment(this, text, comment_type, parent_id, parent_creator_id, root_id, object : RequestHelper.OnDataBack<JSONObject?> {
            override fun onData(pData: JSONObject?) {
                // Jumping to the top before the refresh shows the post while the reloaded list
                // replaces the old one.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                autoRefresh()
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null)
                    ToastHelper.showToast(applicationContext, msg)
            }
        })
    }
}
