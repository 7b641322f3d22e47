/*
 * Lets subclasses stop the user from dragging an AppBarLayout inside a CoordinatorLayout by
 * installing a DragCallback on its AppBarLayout.Behavior. forbidAppBarScroll keeps the last
 * requested state so that repeated requests are ignored. If the app bar has not been laid out yet,
 * the change waits for a one-time global layout listener.
 */
package com.dalnoria.funpet.base.fragment

import android.view.ViewTreeObserver

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout

abstract class FoldFragment : BaseFragment() {

    /**
     * Starts false, so a first call with forbid = false returns at once.
     */
    private var forbidAppBarScroll: Boolean? = false

    /**
     * 设置appBarLayout能否被拖拽
    */
    internal fun setAppBarDragCallback(appbar: AppBarLayout, dragCallback: AppBarLayout.Behavior.DragCallback?) {
        // The cast throws if the app bar's parent is not a CoordinatorLayout. If the behavior is
        // null, the safe call below does nothing.
        val layoutParams = appbar.layoutParams as CoordinatorLayout.LayoutParams
        val appbarBehavior = layoutParams.behavior as AppBarLayout.Behavior?
        appbarBehavior?.setDragCallback(dragCallback)
    }

    // 禁止AppBarLayout滚动
    protected fun forbidAppBarScroll(appbar: AppBarLayout, forbid: Boolean) {
        // The flag is set before the callback is really installed, so a request made while a
        // layout is still pending is compared against the requested state.
        if (forbid == forbidAppBarScroll) return //note 状态未变化 不处理

        if (forbid) {

            forbidAppBarScroll = true

            // Before layout, the behavior may not be attached to the layout params yet, which
            // would make the call a no-op, so the change is deferred.
            if (ViewCompat.isLaidOut(appbar)) { // appbar 已经 Layout
                setAppBarDragCallback(appbar, object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                        // Refuses every drag that starts on the app bar itself.
                        return false
                    }
                })

            } else { // appbar 还未 Layout，则监听OnGlobalLayoutListener，待Layout后再设置appbar不可拖拽
                appbar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first so that it runs once, not on every
                        // later layout pass.
                        appbar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setAppBarDragCallback(appbar, object : AppBarLayout.Behavior.DragCallback() {
                            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                                return false
                            }
                        })
                    }
                })
            }

        } else {
            forbidAppBarScroll = false

            if (ViewCompat.isLaidOut(appbar)) { // appbar 已经 Layout
                // A null callback brings back the behavior's default dragging.
                setAppBarDragCallback(appbar, null)

            } else { // appbar 还未 Layout，则监听OnGlobalLayoutListener，待Layout后再设置appbar可以拖拽
                appbar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        appbar.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        setAppBarDragCallback(appbar, null)
                    }
                })
            }
        }
    }
}
