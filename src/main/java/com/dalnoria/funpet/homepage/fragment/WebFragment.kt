/*
 * Hosts a web page in a fragment. The URL comes from the fragment arguments under "WEB_URL". The
 * WebView owned by a lazily created WebViewTool is placed in the layout's container, and its load
 * events drive a progress bar. The title bar gets a fixed title and no back icon. back() lets the
 * page history handle a back press before the activity does.
 */
package com.dalnoria.funpet.homepage.fragment

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.WebViewTool
import com.tencent.smtt.sdk.WebView

class WebFragment : BaseFragment(), WebViewTool.OnWebViewListener {

    var url: String? = null
    /**
     * Created on first use with the current activity; as a fragment property it lives as long as
     * the fragment instance, not just its view.
     */
    val webview: WebViewTool by lazy {
        WebViewTool(activity);
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }

    override fun initView(view: View?) {
        // Each callback looks up the progress bar through requireView(), which throws if a load
        // event arrives while the fragment has no view.
        webview.setOnStateChangeListener(object : WebViewTool.OnStateChangeListener {
            override fun onStartLoad() {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.VISIBLE
            }

            override fun onProgress(progress: Int) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).progress = progress
            }

            override fun onStopLoad() {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE
            }
        })
        val bundle = arguments
        url = bundle?.getString("WEB_URL")
        webview.setOnWebViewListener(this)
        // MATCH_PARENT for both width and height makes the web view fill the container; a
        // recreated view takes the kept web view from its old parent first.
        (webview.webview.parent as ViewGroup?)?.removeView(webview.webview)
        requireView().findViewById<FrameLayout>(R.id.fragment_container)
            .addView(webview.webview, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // A missing argument or an empty URL leaves the web view blank instead of loading.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url)
        }
        AppUtil.setImmerseLayoutPadding(context, requireView().findViewById(R.id.action_bar))
        requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.sales_save_money)
        requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }

    /**
     * Walks back through the page history first; the press reaches the activity only when there is
     * no history left.
     */
    fun back() {
        if (webview.webview.canGoBack()) {
            webview.webview.goBack()
        } else {
            activity?.onBackPressed()
        }
    }
}
