/*
 * Passes the WebView's file-chooser request unchanged to the delegate and returns the delegate's
 * answer; it overrides no other WebChromeClient callback.
 */
package cn.seltazo.assis.utils.trade.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * WebChromeClient of PayWebView, forwarding the file picker to the view
 * (PayWebChromeClientDelegate).
 */
class PayWebChromeClient constructor(
    private val mDelegate: PayWebChromeClientDelegate
) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // Returning true tells WebView the delegate now owns filePathCallback and must call
        // onReceiveValue on it, even with null, before another chooser can open.
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
