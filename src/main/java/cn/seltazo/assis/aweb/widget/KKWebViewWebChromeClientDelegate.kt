/*
 * Lets a view take over file-chooser requests; returning true commits the implementer to answering
 * filePathCallback.
 */
package cn.seltazo.assis.aweb.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface KKWebViewWebChromeClientDelegate {

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ): Boolean
}
