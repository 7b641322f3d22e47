/*
 * Base for activities whose screen is a refreshable RecyclerView inside activity_base_list.
 * onCreate sets that layout and wires the refresh layout's header, footer and listeners to this
 * activity. It then asks the subclass for the layout manager, an optional decoration and the
 * adapter. The adapter is held but not attached until the first notifyAdapter call; later calls
 * refresh every row. Subclasses handle onRefresh and onLoadmore, close the spinners through
 * finishRefresh or finishLoadmore, and may inflate extra layouts into the action bar, bottom and
 * cover containers.
 */
package com.dalnoria.funpet.base.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalnoria.funpet.R
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_base_list.*

abstract class BaseListActivity : BaseActivity(), OnRefreshListener, OnLoadmoreListener {

    protected var adapter: RecyclerView.Adapter<*>? = null
        private set


    // setContentView must come before init, since init reaches the synthetic view properties of
    // activity_base_list.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_list)
        init()
    }

    fun init() {
        // Load-more runs only when the user pulls the footer, not automatically when the list
        // reaches its end.
        refresh_layout.setEnableAutoLoadmore(false)
        refresh_layout.setRefreshHeader(ClassicsHeader(this))
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setRefreshFooter(ClassicsFooter(this))
        refresh_layout.setOnLoadmoreListener(this)
        recycler_view.layoutManager = setRecyclerViewLayoutManager()
        val itemDecoration = setRecyclerViewItemDecoration()
        if (itemDecoration != null) {
            recycler_view.addItemDecoration(itemDecoration)
        }
        // Only stored here; recycler_view.adapter stays null until notifyAdapter is called.
        adapter = setAdapter()
    }

    fun notifyAdapter() {
        if (adapter != null) {
            // The first call attaches the adapter, which binds its current items; each later call
            // does a full notifyDataSetChanged.
            if (recycler_view.adapter == null) {
                recycler_view.adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    protected fun notifyItemChanged(pos: Int) {
        // Does nothing before init has stored an adapter.
        if (adapter != null) {
            adapter!!.notifyItemChanged(pos)
        }
    }

    // Casts the current item animator, so it requires a SimpleItemAnimator such as RecyclerView's
    // default one.
    protected fun setSupportsChangeAnimations(flag: Boolean) {
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = flag
    }

    protected abstract fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager

    protected abstract fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration?

    protected abstract fun setAdapter(): RecyclerView.Adapter<*>


    protected fun finishRefresh() {
        refresh_layout.finishRefresh()
    }

    protected fun finishLoadmore() {
        refresh_layout.finishLoadmore()
    }

    // Passing false disables the footer, so no further load-more fires until it is enabled again.
    protected fun finishLoadmore(hasMore: Boolean) {
        refresh_layout.finishLoadmore()
        refresh_layout.setEnableLoadmore(hasMore)
    }

    protected fun autoRefresh() {
        if (recycler_view != null) {
            // Jumps to the first item before the refresh starts.
            recycler_view.scrollToPosition(0)
        }
        if (refresh_layout != null) {
            refresh_layout.autoRefresh()
        }
    }

    protected fun setBackground(background: Drawable) {
        llRootLayout.background = background
    }

    protected fun setActionBar(layout: Int) {
        // Inflating with the container as parent but not attached keeps the layout's own params.
        // Each call appends one more child rather than replacing the previous one.
        action_bar.addView(LayoutInflater.from(this).inflate(layout, action_bar, false))
    }

    protected fun setBottomLayout(layout: Int) {
        bottom_layout.addView(LayoutInflater.from(this).inflate(layout, bottom_layout, false))
    }

    protected fun setCoverLayout(layout: Int) {
        cover_layout.addView(LayoutInflater.from(this).inflate(layout, cover_layout, false))
    }

    protected fun setCoverVisible(visible: Boolean) {
        cover_layout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun setListVisible(visible: Boolean) {
        refresh_layout.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
