/*
 * Relays four WebViewClient callbacks to the delegate. Page start, page finish and load errors run
 * the base implementation before the delegate, while URL loading is decided by the delegate alone.
 */
package cn.seltazo.assis.utils.trade.ui.widgets

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient of PayWebView, forwarding to the view (PayWebViewClientDelegate).
 */
class PayWebViewClient constructor(
    private val mDelegate: PayWebViewClientDelegate
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The delegate's Boolean is returned as is: true stops the WebView from loading this
        // request, and false lets it load.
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

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        mDelegate.onReceivedError(view, request, error)
    }
}
