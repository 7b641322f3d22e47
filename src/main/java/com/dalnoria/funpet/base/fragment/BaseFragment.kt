/*
 * Inflates the layout from getLayoutId only once, caches the root view and returns that same view
 * on later onCreateView calls. It then hands the view to the subclass's initView. page and size
 * are paging fields for subclasses.
 */
package com.dalnoria.funpet.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

/**
 * @desc fragment基类
 */
abstract class BaseFragment : Fragment() {

    //缓存的rootView
    var cacheView: View? = null

    protected abstract fun getLayoutId(): Int

    /**
     * Paging counter starting at 0, and size defaults to 10 items per page.
     */
    var page = 0

    var size = 10


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including when the cached view is reused, so initView may
        // see the same view twice.
        initView(cacheView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cacheView == null) {
            val layoutId = getLayoutId()
            cacheView = inflater.inflate(layoutId, container, false)
        }
        return cacheView
    }

    /**
     * Returns null until onCreateView has inflated the cached root.
     */
    fun <T : View> findViewById(resId: Int): T? {
        return if (cacheView != null) {
            cacheView!!.findViewById(resId)
        } else null
    }

    protected fun toast(resId: Int) {
        toast(getString(resId))
    }

    protected fun toast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    fun onBackPressed()= false

    protected abstract fun initView(cacheView: View?)


}
