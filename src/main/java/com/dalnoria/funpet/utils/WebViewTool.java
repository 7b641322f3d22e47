package com.dalnoria.funpet.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Builds an X5 (Tencent TBS) WebView for an activity and reports loading state. http(s) links open
 * in the view, pets:// links go to the app's own screens (urlJump), other schemes to the app
 * that handles them.
 */
public class WebViewTool {

    public interface OnStateChangeListener {
        void onStartLoad();

        void onStopLoad();

        void onProgress(int progress);
    }

    public interface OnWebViewListener {
        void onPageFinished(WebView view, String url);
    }

    private final Activity activity;
    private WebView webview;
    private OnStateChangeListener onStateChangeListener;
    private OnWebViewListener onWebViewListener;

    public WebViewTool(Activity activity) {
        this.activity = activity;
        webview = new WebView(activity);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (onStateChangeListener != null) onStateChangeListener.onStartLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onStateChangeListener != null) onStateChangeListener.onStopLoad();
                if (onWebViewListener != null) onWebViewListener.onPageFinished(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (onStateChangeListener != null) onStateChangeListener.onProgress(newProgress);
            }
        });
    }

    private boolean overrideUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase();
        if (lower.startsWith("http")) return false;
        if (lower.startsWith("pets")) {
            UIHelperKt.urlJump(activity, url);
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public WebView getWebview() {
        return webview;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        onWebViewListener = listener;
    }

    public void loadUrl(String url) {
        webview.loadUrl(url);
    }

    /** Stops and destroys the WebView; call after it has been removed from its parent. */
    public void releaseWebView() {
        if (webview == null) return;
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        webview.stopLoading();
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.destroy();
    }
}
