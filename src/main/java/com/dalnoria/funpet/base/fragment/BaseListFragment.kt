/*
 * Base fragment for a pull-to-refresh list. initView(cacheView) wires the refresh layout's header,
 * footer and listeners, then calls the subclass hooks in a fixed order: initView(), the layout
 * manager, the optional item decoration, setAdapter() and initData(). The adapter is only held
 * until the first notifyAdapter() attaches it, and later calls just refresh it. onRefresh and
 * onLoadmore are empty here for subclasses to override. Subclasses report results through
 * finishRefresh, finishLoadmore, setNoDataView and setMorePagers.
 */
package com.dalnoria.funpet.base.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Fragment twin of BaseListActivity: a pull-to-refresh list with load-more and a no-data view.
 * Subclasses build the adapter in setAdapter(); it is attached by the first notifyAdapter().
 */
abstract class BaseListFragment : BaseFragment(), OnRefreshListener, OnLoadmoreListener {

    lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private var noDataView: View? = null
    protected var adapter: RecyclerView.Adapter<*>? = null
        private set

    override fun getLayoutId(): Int = R.layout.fragment_base_list

    override fun initView(cacheView: View?) {
        // cacheView must be the inflated layout; a null view throws here.
        refreshLayout = cacheView!!.findViewById(R.id.refresh_layout)
        recyclerView = cacheView.findViewById(R.id.recycler_view)
        noDataView = cacheView.findViewById(R.id.view_no_data)
        // Load-more runs only on an explicit pull-up, not automatically when the list reaches its
        // end.
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setRefreshFooter(ClassicsFooter(context))
        refreshLayout.setOnLoadmoreListener(this)
        // The subclass hook runs after the refresh layout is wired but before the layout manager
        // and adapter are set.
        initView()
        recyclerView.layoutManager = setRecyclerViewLayoutManager()
        setRecyclerViewItemDecoration()?.let { recyclerView.addItemDecoration(it) }
        // Only stored here; the RecyclerView receives it on the first notifyAdapter(), so no rows
        // are shown before then.
        adapter = setAdapter()
        initData()
    }

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun setAdapter(): RecyclerView.Adapter<*>?

    protected abstract fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager?

    protected abstract fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration?

    override fun onRefresh(refreshlayout: RefreshLayout) {}

    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    fun notifyAdapter() {
        if (adapter != null) {
            // The first call attaches the adapter, which draws every item; later calls redraw the
            // whole list.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /** Items from start on were appended. */
    fun notifyAdapter(start: Int) {
        // The range runs from start to the current end: with 20 items and 10 appended, start is 20
        // and the count is 30 − 20 = 10.
        adapter?.let { it.notifyItemRangeInserted(start, it.itemCount - start) }
    }

    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    fun finishLoadmore() {
        refreshLayout.finishLoadmore()
    }

    fun setNoDataView(show: Boolean) {
        noDataView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Turns load-more off once the last page has arrived. */
    fun setMorePagers(hasMore: Boolean) {
        // A later call with true turns load-more back on, for example after a refresh brings more
        // pages.
        refreshLayout.setEnableLoadmore(hasMore)
    }
}
