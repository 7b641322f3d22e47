package com.dalnoria.funpet.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId() and runs initData() once, the first time the page is shown to the user
 * (a ViewPager page is created before it is shown).
 */
abstract class LazyFragment : Fragment() {

    private var isLoaded = false

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before the view exists; onResume then tries again.
        lazyLoad()
    }

    @Suppress("DEPRECATION")
    private fun lazyLoad() {
        // All conditions must hold, because a ViewPager page can be resumed while its visibility
        // hint is false.
        if (!isLoaded && view != null && isResumed && userVisibleHint && !isHidden) {
            isLoaded = true
            initData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so that a recreated view loads its data again.
        isLoaded = false
    }
}
