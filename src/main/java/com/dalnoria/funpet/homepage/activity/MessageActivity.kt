/*
 * Shows two tabs, each paired with one of two pre-built fragments, plus a hidden tap counter that
 * shows the app's channel in a toast. initView wires the header and tab listeners. initData then
 * installs the counter and simulates a tap on the first tab, so a fragment is shown at start. A
 * tab click goes through onClick to setTabSelected for the highlight and to getFragmentByIndex for
 * the fragment passed to the inherited switchContent.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.BaseTabActivity
import com.dalnoria.funpet.homepage.fragment.CommentFragment
import com.dalnoria.funpet.homepage.fragment.MessageFragment
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.Logs
import com.dalnoria.funpet.utils.ToastHelper

import java.util.Timer
import java.util.TimerTask

class MessageActivity : BaseTabActivity(), View.OnClickListener {

    /**
     * Set only by getFragmentByIndex to the raw index it receives, even an index that falls back
     * to messageFragment.
     */
    private var currentIndex = 0

    private val messageFragment: MessageFragment = MessageFragment()

    private val commentFragment: CommentFragment = CommentFragment()

    /**
     * Non-null only while a one-second counting window is open; the first tap of a window creates
     * it, and later taps only add to clickCount.
     */
    var timer: Timer? = null
    var clickCount = 0

    override fun intiLayout(): Int {
        return R.layout.activity_message
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun initView() {
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.message)
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_like).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(this)
    }

    override fun initData() {
        // Tapping the channel area five times within a second shows the channel name
        findViewById<View>(R.id.show_channel).setOnClickListener {
            clickCount++
            if (timer == null) {
                timer = Timer()
                // The first run comes after 1000 ms and cancels the timer, so the 1000 ms period
                // never produces a second run. Example: five taps within that second leave
                // clickCount at 5, the toast appears, and the count returns to 0.
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        timer?.cancel()
                        timer = null
                        if (clickCount >= 5) {
                            // The task runs on the timer's own thread, so the toast is posted to
                            // the UI thread.
                            runOnUiThread {
                                ToastHelper.showToast(applicationContext, "channel:${AppUtil.getChannel(applicationContext)}")
                            }
                        }
                        Logs.loge("DEBUG","clickCount:$clickCount")
                        clickCount = 0
                    }
                }, 1000, 1000)
            }
        }

        // Selects the first tab at start; this works only if initView has already attached this
        // activity as the tab's click listener.
        findViewById<LinearLayout>(R.id.ll_like).callOnClick()
    }

    private fun getFragmentByIndex(index: Int): Fragment {
        currentIndex = index
        return when(index) {
            0 -> messageFragment
            1 -> commentFragment
            else -> messageFragment
        }
    }

    private fun setTabSelected(id: Int) {
        findViewById<LinearLayout>(R.id.ll_like).isSelected = (id == R.id.ll_like)
        findViewById<LinearLayout>(R.id.ll_comment).isSelected = (id == R.id.ll_comment)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ll_like -> {
                setTabSelected(v.id)
                switchContent(getFragmentByIndex(0))
            }
            R.id.ll_comment -> {
                setTabSelected(v.id)
                switchContent(getFragmentByIndex(1))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending count task so it cannot run after the activity is gone.
        timer?.cancel()
        timer = null
    }
}
