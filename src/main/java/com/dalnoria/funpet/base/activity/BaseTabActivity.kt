/*
 * Shows one tab fragment at a time in R.id.content. The current fragment is hidden rather than
 * removed, so a fragment keeps its state once it has been added. Subclasses call switchContent,
 * mContent remembers the visible fragment, and after each switch the utils event function that
 * matches the fragment's type is called.
 */
package com.dalnoria.funpet.base.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalnoria.funpet.R

import com.dalnoria.funpet.homepage.fragment.ContentFragment
import com.dalnoria.funpet.homepage.fragment.MeFragment
import com.dalnoria.funpet.homepage.fragment.MessageFragment
import com.dalnoria.funpet.homepage.fragment.TranslationFragment
import com.dalnoria.funpet.utils.eventTabCommunity
import com.dalnoria.funpet.utils.eventTabMember
import com.dalnoria.funpet.utils.eventTabTranslate
import com.dalnoria.funpet.utils.eventTabTreasureBox

open abstract class BaseTabActivity : CommonActivity() {
    /**
     * Lazy, so supportFragmentManager is first read on the first switch, when the activity already
     * exists.
     */
    private val mFragMgr: FragmentManager by lazy { supportFragmentManager }
    /**
     * Null until the first switch, so the first call only adds and has nothing to hide.
     */
    private var mContent: Fragment? = null

    /**
     * 切换Fragment
     */
    protected fun switchContent(to: Fragment) {
        // This is an identity check: asking for the fragment that is already visible starts no
        // transaction and fires no event.
        if (mContent !== to) {
            val transaction = mFragMgr.beginTransaction()
            if (mContent == null) {
                transaction.add(R.id.content, to, to.id.toString()).commitAllowingStateLoss()
            } else if (!to.isAdded) {
                // If the fragment was never added, it is added, and the old one is hidden so that
                // it stays alive under it.
                transaction.hide(mContent!!).add(R.id.content, to).commitAllowingStateLoss()
            } else {
                // commitAllowingStateLoss does not throw after state is saved, but the switch can
                // be lost if the activity is later restored.
                transaction.hide(mContent!!).show(to).commitAllowingStateLoss()
            }
            // Set right after the commit is scheduled, so a quick second call compares against the
            // new target.
            mContent = to
            when (to) {
                is TranslationFragment -> eventTabTranslate()

                is ContentFragment -> eventTabCommunity()

                is MessageFragment -> eventTabTreasureBox()

                is MeFragment -> eventTabMember()
            }

        }
    }

}
