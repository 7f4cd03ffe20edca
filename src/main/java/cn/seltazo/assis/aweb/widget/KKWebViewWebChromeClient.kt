/*
 * Forwards WebView's file-chooser requests to a delegate that decides whether to take over the
 * callback; every other chrome event keeps WebChromeClient's default behaviour.
 */
package cn.seltazo.assis.aweb.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class KKWebViewWebChromeClient constructor(
    private val mDelegate: KKWebViewWebChromeClientDelegate
) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
