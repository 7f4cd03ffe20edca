package cn.seltazo.assis.utils.trade.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * What PayWebChromeClient hands on to PayWebView: the page's file picker.
 */
interface PayWebChromeClientDelegate {

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean
}
