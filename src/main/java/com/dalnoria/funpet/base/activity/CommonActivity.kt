package com.dalnoria.funpet.base.activity

import android.os.Bundle

/**
 * Layout-driven screen: sets the layout from intiLayout(), then runs initView() and initData().
 */
abstract class CommonActivity : BaseActivity() {

    protected abstract fun intiLayout(): Int

    protected abstract fun initView()

    protected abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initView, so subclasses can look up their views there.
        setContentView(intiLayout())
        initView()
        initData()
    }
}
