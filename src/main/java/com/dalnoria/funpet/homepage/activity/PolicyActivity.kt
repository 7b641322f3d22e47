/*
 * Shows a web page in a WebViewKit, with the URL and title taken from intent extras, and drives a
 * progress bar from its load callbacks. Back steps through the page history before it closes the
 * screen. When the "isLogout" extra is set, a confirm bar is shown or hidden from a stored flag.
 * On destroy, the web view is taken off the layout before it is released.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.WebViewKit
import kotlinx.android.synthetic.main.activity_policy.*

class PolicyActivity : CommonActivity(), WebViewKit.OnWebViewListener, View.OnClickListener {
    var url = ""
    var title = ""

    // Created lazily on first use, which happens in initView when the state listener is attached.
    val webview: WebViewKit by lazy { WebViewKit(this) }

    override fun intiLayout(): Int = R.layout.activity_policy

    override fun initView() {
        webview.setOnStateChangeListener(object : WebViewKit.OnStateChangeListener{
            override fun onStartLoad() {
                progressBar.visibility = View.VISIBLE
            }

            override fun onStopLoad() {
                progressBar.visibility = View.GONE
            }

            override fun onProgress(progress: Int) {
                progressBar.progress = progress
            }

        })
    }

    override fun initData() {
        // toString() on a missing extra yields the text "null", which is then loaded as the URL.
        url = intent.getStringExtra("WEB_URL").toString()
        title = intent.getStringExtra("WEB_TITLE").toString()
        webview.setOnWebViewListener(this)
        ll_webview_root.addView(webview.getWebview(), ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webview.loadUrl(url)
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        tv_title.text = title
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener { finish() }
        // The confirm bar appears only when the extra is true and the stored "isLogout" flag is
        // false.
        if (intent.getBooleanExtra("isLogout", false)) {
            if (ShareUtils.getBoolean(this, "isLogout", false)) {
                ll_confirm.visibility = View.GONE
            } else{
                ll_confirm.visibility = View.VISIBLE
            }
            btn_confirm.setOnClickListener (this)
        }
    }

    override fun onClick(v: View?) {
    }

    override fun onBackPressed() {
        // Moves back through the page history first, and super handles Back only once there is no
        // history left.
        if (this.webview.webview.canGoBack()) {
            this.webview.webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun isImmerse(): Boolean = true

    override fun onDestroy() {
        // Detaches the view before releaseWebView, so it is no longer in the layout when it is
        // released.
        ll_webview_root.removeAllViews()
        this.webview.releaseWebView()
        super.onDestroy()
    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }
}
