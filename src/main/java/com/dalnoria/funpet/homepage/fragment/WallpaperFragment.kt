/*
 * Shows a paged list of posts fetched through RequestHelper.wikiPosts, held in datas and drawn by
 * HotActivityAdapter. Loading starts at page 0 in initView. Each scroll to the bottom asks for the
 * next page while hasMore is set and no load is running. A RefreshWikiList event on the main
 * thread resets to page 0 and scrolls to the top. The fragment registers with EventBus in initView
 * and unregisters in onDestroy. Tapping a row's root view opens the detail screen for that post's
 * id.
 */
package com.dalnoria.funpet.homepage.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseActivity
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.entity.PostBean
import com.dalnoria.funpet.hot_activity.adapter.HotActivityAdapter
import com.dalnoria.funpet.net.RequestHelper
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.OnBottomListener
import com.dalnoria.funpet.utils.RecyclerViewScrollListener
import com.dalnoria.funpet.utils.ToastHelper
import com.dalnoria.funpet.utils.showActivityDetailActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 壁纸页面
 */
class WallpaperFragment : BaseFragment(), MultiItemTypeAdapter.OnItemClickListener {

    /**
     * This becomes false after a page comes back empty, which stops bottom-scroll loading. Any
     * later response that has items, such as a refresh, sets it back to true.
     */
    var hasMore = true
    val datas: MutableList<Any> = mutableListOf()
    var list: List<String> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_excellent
    }

    override fun initView(view: View?) {
        // The check avoids registering twice if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =   LinearLayoutManager(context)
        val listener = RecyclerViewScrollListener()
        listener.setBottomListener(object : OnBottomListener {
            override fun onScrollToBottom() {
                // isLoadMore blocks a second request while one is pending, because scrolling can
                // report the bottom several times.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true
                    // The page number is advanced before the request and rolled back if the
                    // request fails.
                    page += 1
                    wikiPosts()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(listener)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =   HotActivityAdapter(activity!!, datas, (activity!! as BaseActivity).screenWidth, requireView().findViewById(R.id.recycler_view))
        (requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!! as HotActivityAdapter).setOnItemClickListener(this@WallpaperFragment)
        page = 0
        wikiPosts()
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        if (view != null && view.id == R.id.ll_root) {
            showActivityDetailActivity(activity!!, (datas[position] as PostBean).id)
        }
    }

    /**
     * The long click is consumed and does nothing.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    var isLoadMore = false
    private fun wikiPosts() {
        val requested = page
        RequestHelper.wikiPosts(activity!!, page, object : RequestHelper.OnDataBack<List<PostBean>> {
            override fun onData(pData: List<PostBean>?) {
                pData?.let {
                    // A null response leaves datas and hasMore as they are, and only clears
                    // isLoadMore.
                    hasMore = it.size > 0
                    // Page 0 replaces the existing items, and later pages are appended to them; the
                    // page asked for counts, as a refresh may have reset page since.
                    if (requested == 0) datas.clear()
                    datas.addAll(it)
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
                }
                isLoadMore = false
            }

            override fun onFail(code: String?, msg: String?) {
                if (msg != null) {
                    ToastHelper.showToast(activity, msg)
                }
                isLoadMore = false
                // This rolls back the advance made before the request. For example, if page 3
                // fails, page goes back to 2, and the next scroll to the bottom asks for 3 again.
                // A failure on page 0 leaves page at 0.
                if (page > 0) page--
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshWikiList(param: EventBusNotice.RefreshWikiList) {
        // Asking for page 0 makes the response replace datas instead of appending to them.
        page = 0
        requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
        wikiPosts()
    }
}
