/*
 * Feeds a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * list size.
 */
package com.dalnoria.funpet.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseFragmentPagerAdapter(fm: FragmentManager, var mFragments:List<Fragment>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // position must lie between 0 and size-1.
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
