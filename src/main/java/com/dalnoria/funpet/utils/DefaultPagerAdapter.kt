/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding each page to the container on
 * demand and removing it when the page is destroyed.
 */
package com.dalnoria.funpet.utils

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class DefaultPagerAdapter(private val views: List<View>) : PagerAdapter() {
    var listener: OnViewPagerClickListener? = null

    fun setOnViewPagerClickListener(listener: OnViewPagerClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        return views.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = views[position]
        container.addView(view)
        // The click handler is attached only when a page is instantiated, so a listener set later
        // reaches only pages created afterwards.
        if (listener != null) {
            view.setOnClickListener { listener!!.onViewPagerClick(position) }
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // An identity check works here because instantiateItem returns the view itself as the page
        // key.
        return view === `object`
    }

    interface OnViewPagerClickListener {
        fun onViewPagerClick(position: Int)
    }
}
