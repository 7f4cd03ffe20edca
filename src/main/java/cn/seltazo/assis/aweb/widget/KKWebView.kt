/*
 * A WebView that sets its own settings, clears cookies, and receives its navigation, page and
 * file-chooser callbacks back through two delegate clients, so all of that handling lives in this
 * class. A URL containing pay_success.html ends the host activity with result 55. Other non-http
 * links go to external apps, and downloads are handed to whatever app views the URL. The owner
 * must call onDestroy, which tears the view down and unregisters the file-chooser launcher. The
 * context is assumed to be an Activity, and an AppCompatActivity when choosing files.
 */
package cn.seltazo.assis.aweb.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

class KKWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs), KKWebViewWebViewClientDelegate, KKWebViewWebChromeClientDelegate,
    DownloadListener {

    /**
     * Cleared in onPageStarted and set in onPageFinished, so it reflects only the latest
     * navigation.
     */
    var isPageFinished = false
        private set

    /**
     * The cast runs at construction, so a non-Activity context throws ClassCastException here.
     */
    private var mWebViewJsTalking: WebViewJsTalking = WebViewJsTalking(context as Activity)
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The launcher's result lambda reads this field rather than a captured value, so a result is
     * delivered to the callback of the most recent chooser request.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.run {
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            savePassword = false
            javaScriptEnabled = true

            displayZoomControls = false
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        clearCookies()
        webViewClient = KKWebViewWebViewClient(this)
        webChromeClient = KKWebViewWebChromeClient(this)
        setDownloadListener(this)
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    /**
     * Registers under the same script name, replacing the earlier object; scripts see the new one
     * only after the next page load.
     */
    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking) {
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    private fun clearCookies() {
        CookieManager.getInstance().removeAllCookie()
    }

    fun withLoad(mUrl: String) {
        loadUrl(mUrl)
    }

    fun withLoad(mUrl: String, dataStr: String) {
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?, request: WebResourceRequest?
    ): Boolean {
        // A null request becomes the text "null", which takes the non-http branch below.
        val url = request?.url.toString()
        val activity = context as Activity
        return when {
            // The name may appear anywhere in the URL, path or query; the caller gets result code
            // 55 with an empty Intent.
            url.contains("pay_success.html") -> {
                activity.setResult(55, Intent())
                activity.finish()
                true
            }
            else -> {
                // Non-http schemes are handed to an external app
                if (!url.startsWith("http")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // When no app handles the scheme, startActivity throws and the exception
                        // is only printed; the URL is still reported as handled.
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Loading here and returning true stops WebView from loading the same URL a
                    // second time.
                    view?.loadUrl(url)
                }
                true
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isPageFinished = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isPageFinished = false
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val activity = context as AppCompatActivity
        mFilePathCallback = filePathCallback
        if (mFileChooserLauncher == null) {
            // Registered once, with a fixed key and no lifecycle owner, so it stays registered
            // until onDestroy unregisters it.
            mFileChooserLauncher = activity.activityResultRegistry.register(
                "mWebView", fileChooserContract
            ) {
                onShowFileChooserResult(mFilePathCallback, it)
            }
        }
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    private fun onShowFileChooserResult(
        callback: ValueCallback<Array<Uri>>?,
        result: Map<String, Any>?,
    ) {
        if (callback == null) return
        val resultCode = result?.get("resultCode") as Int
        val data: Intent = result?.get("intent") as Intent
        // parseResult yields the chosen URIs, or null when the result code is not RESULT_OK, for
        // example on cancel.
        callback.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(
                resultCode,
                data
            )
        )
    }

    /**
     * Passes the chooser intent through unchanged and packs the result code and the intent into a
     * map; null data becomes an empty Intent.
     */
    private val fileChooserContract = object : ActivityResultContract<Intent, Map<String, Any>>() {
        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
            return mapOf("resultCode" to resultCode, "intent" to (intent ?: Intent()))
        }

        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }
    }


    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val activity = context as Activity
        activity.run {
            Intent(Intent.ACTION_VIEW).run {
                addCategory(Intent.CATEGORY_BROWSABLE)
                data = Uri.parse(url)
                try {
                    startActivity(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Back closes the whole activity instead of stepping back through page history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun onDestroy() {
        visibility = GONE
        removeAllViews()
        destroy()
        removeJavascriptInterface(androidObject)
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }

    // Clears the static config callback of the legacy BrowserFrame via reflection
    private fun releaseAllWebViewCallback() {
        try {
            val browserFrame = Class.forName("android.webkit.BrowserFrame")
            val mCallbackProxy = browserFrame.getDeclaredField("sConfigCallback")
            mCallbackProxy?.let {
                it.isAccessible = true
                // For a static field the receiver argument is ignored, so null is passed as the
                // target and the field is set to null.
                it.set(null, null)
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivityPanelJin", "ActivityWebView.class::$e")
        }
    }

    companion object {

        const val androidObject = "androidObject"
    }
}
