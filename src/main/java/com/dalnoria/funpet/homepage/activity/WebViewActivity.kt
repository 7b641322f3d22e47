package com.dalnoria.funpet.homepage.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.WebViewKit
import com.dalnoria.funpet.utils.urlJump
import kotlinx.android.synthetic.main.activity_web_view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * In-app web page for WEB_URL under the title WEB_TITLE (the page's own title when none is
 * given). pets:// links inside the page open the app's screens through WebViewKit; a pets://
 * address given as WEB_URL goes there directly. The page reloads after a login.
 */
class WebViewActivity : CommonActivity(), WebViewKit.OnWebViewListener {
    var url = ""
    var title = ""

    /**
     * Built on first use with this activity as context.
     */
    val webview: WebViewKit by lazy { WebViewKit(this) }

    override fun intiLayout(): Int = R.layout.activity_web_view

    override fun isImmerse(): Boolean = true

    override fun initView() {
        EventBus.getDefault().register(this)
        webview.setOnStateChangeListener(object : WebViewKit.OnStateChangeListener {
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
        // A missing extra becomes "", so the checks below need no null test.
        url = intent.getStringExtra("WEB_URL") ?: ""
        title = intent.getStringExtra("WEB_TITLE") ?: ""
        AppUtil.setImmerseLayoutPadding(applicationContext, actionbar)
        tv_title.text = title
        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener { finish() }
        // Any address starting with "pets", in any case, goes to urlJump, and this screen closes
        // without loading a page.
        if (url.lowercase().startsWith("pets")) {
            urlJump(this, url, title)
            finish()
            return
        }
        webview.setOnWebViewListener(this)
        ll_webview_root.addView(webview.getWebview(), ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        webview.loadUrl(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The page's title is used only when no WEB_TITLE was passed.
        if (TextUtils.isEmpty(title) && view != null) {
            tv_title.text = view.title
        }
    }

    /**
     * Posted by LoginActivity once the user has logged in, so the page shows the logged-in state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebViewLogin(event: EventBusNotice.WebViewLogin) {
        webview.getWebview().reload()
    }

    override fun onBackPressed() {
        // Back walks the page history first, and closes the screen only when there is none.
        if (webview.getWebview().canGoBack()) {
            webview.getWebview().goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The WebView is taken out of the layout before it is released.
        ll_webview_root.removeAllViews()
        webview.releaseWebView()
        super.onDestroy()
    }
}
