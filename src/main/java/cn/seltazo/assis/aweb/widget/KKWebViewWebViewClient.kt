/*
 * Forwards the WebView's navigation decisions and page start and finish events to a delegate; for
 * the page events the base WebViewClient runs first, then the delegate.
 */
package cn.seltazo.assis.aweb.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient of KKWebView: hands page navigation and page start/finish to the view itself
 * (the twin of KKWebViewWebChromeClient).
 */
class KKWebViewWebViewClient constructor(
    private val mDelegate: KKWebViewWebViewClientDelegate
) : WebViewClient() {

    /**
     * The delegate's answer decides the navigation: true stops the WebView from loading the
     * request itself, false lets it load.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mDelegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }
}
