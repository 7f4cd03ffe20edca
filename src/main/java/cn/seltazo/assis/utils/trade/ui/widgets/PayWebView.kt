/*
 * Shows a payment page in a WebView and turns its navigation into a result for the host activity:
 * a boolean extra "PayWebViewResult" with result code 55, after which the activity finishes.
 * withLoad stores the referer and pay type, then loads the URL. shouldOverrideUrlLoading and
 * onPageFinished check each URL against markers for that pay type, such as pay_success.html,
 * status query fragments or app link substrings, and send non-http(s) schemes to other apps
 * through intents. Errors on the main page go back or end as failure, file chooser requests go
 * through an activity result launcher that is registered lazily, and downloads go to an external
 * viewer or are decoded from data URLs. The owner must call onDestroy to tear down the view, the
 * download target and the launcher.
 */
package cn.seltazo.assis.utils.trade.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.LogUtils.dTag
import cn.seltazo.assis.utils.GFileUtils
import cn.seltazo.assis.utils.trade.PayWebViewActivityIdeal
import cn.seltazo.assis.utils.trade.ui.DownloadUtil
import cn.seltazo.assis.utils.trade.ui.OnDownloadListener

import java.io.File
import java.lang.reflect.Field
import java.util.LinkedHashMap

/**
 * The context must be an Activity, and an AppCompatActivity for the file chooser, because many
 * paths cast context directly and would throw ClassCastException otherwise.
 */
class PayWebView : WebView, PayWebViewClientDelegate, PayWebChromeClientDelegate, DownloadListener {
    /**
     * Every constructor ends in initView, so settings, clients and the download listener are set
     * up however the view is created.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private var lastClickTime: Long = 0
    /**
     * Created on the first file chooser request and reused for later ones; onDestroy unregisters
     * it and sets it back to null.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the callback of the latest file chooser request; each new request replaces it, and the
     * shared launcher delivers its result to whichever callback is stored when the result arrives.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * webView页面初始化构建
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun initView() {
        overScrollMode = OVER_SCROLL_NEVER
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true// 让JS自动打开窗口，默认false
            pluginState = WebSettings.PluginState.ON// 设置插件
            builtInZoomControls = true//设置内置的缩放控件。若为false，则该WebView不可缩放
            displayZoomControls = false//隐藏原生的缩放控件
            textZoom = 100 //文字大小限制
            setSupportMultipleWindows(true)
            saveFormData = true// 保存表单数据
            useWideViewPort = true// 启用该方法可调整视图至适合WebView的大小
            loadWithOverviewMode = true     //缩放至屏幕的大小
            allowFileAccess = false        //不允许访问文件
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW            //混合模式
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@PayWebView, true)
            allowUniversalAccessFromFileURLs = false
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            domStorageEnabled = true//设置子页面是否支持存储
            databaseEnabled = true// 开启 database storage API 功能
            cacheMode = WebSettings.LOAD_DEFAULT// 最终使用默认缓存模式
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
            savePassword = false//保存密码
            allowContentAccess = true// 是否可访问Content Provider的资源，默认值 true
            loadsImagesAutomatically = true// 支持自动加载图片
        }

        // Removes any JavaScript interfaces registered under these names; a failure is only
        // printed, so the rest of the setup still runs.
        try {
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        enableSlowWholeDocumentDraw()
        // Both clients take this view as their delegate, and the onPageFinished, onReceivedError
        // and onShowFileChooser overrides below belong to those delegate interfaces.
        webViewClient = PayWebViewClient(this)
        webChromeClient = PayWebChromeClient(this)
        // Downloads started by pages come back to onDownloadStart in this class.
        setDownloadListener(this)
    }

    private var mReferer = ""
    /**
     * The pay type set by withLoad selects the branch in shouldOverrideForPayType and
     * onPageFinished; an empty or unknown value falls through to the generic scheme handling.
     */
    private var mPayType = ""

    /**
     * Call this before any pay events are expected, because every result check reads the pay type
     * stored here. An empty referer adds no Referer header, but a header set by an earlier call
     * stays, since mHeaderMap is never cleared.
     */
    fun withLoad(mReferer: String, mPayType: String, mUrl: String) {
        this.mReferer = mReferer
        this.mPayType = mPayType
        if ("" != mReferer) {
            mHeaderMap["Referer"] = mReferer
        }
        loadUrl(mUrl, mHeaderMap)
    }

    /**
     * Counts repeats of the same URL across consecutive overrides and is never reset. For example,
     * URL A arriving five times in a row raises the count 0→1→2→3 on repeats two to four, and the
     * fifth arrival finds 3 and sets isSameUrl. After that, one repeat of any URL is enough.
     */
    private var mSameUrlCount = 0
    private var isSameUrl = false

    /**
     * Reports no history while isSameUrl is set. Back handling and onReceivedError see this, so
     * they end the payment instead of going back.
     */
    override fun canGoBack(): Boolean {
        return if (isSameUrl) false else super.canGoBack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed. It reaches pageBack only when the context is a
        // PayWebViewActivityIdeal, and otherwise nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as? PayWebViewActivityIdeal)?.pageBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Extra headers for the withLoad request. LinkedHashMap keeps them in insertion order.
     */
    private val mHeaderMap: MutableMap<String, String> = LinkedHashMap()
    private var mLastUrl = ""
    /**
     * Updates the repeat tracking first, then lets the pay-type rules decide, and tries the
     * generic scheme rules only if those decline. Returning true stops the WebView from loading
     * the URL itself.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?, request: WebResourceRequest?
    ): Boolean {
        val mCurrentUrl = request?.url.toString()
        dTag(TAG, "mCurrentUrl $mCurrentUrl")
        // A different URL clears isSameUrl but leaves mSameUrlCount as it is.
        if (mCurrentUrl != mLastUrl) {
            mLastUrl = mCurrentUrl
            isSameUrl = false
        } else {
            if (mSameUrlCount >= 3) isSameUrl = true
            mSameUrlCount++
        }
        return if (shouldOverrideForPayType(mCurrentUrl)) {
            dTag(TAG, "shouldOverrideForPayType ")
            true
        } else if (shouldOverrideForScheme(mCurrentUrl)) {
            dTag(TAG, "shouldOverrideForScheme ")
            true
        } else {
            false
        }
    }

    // 特定的处理
    private fun shouldOverrideForPayType(url: String): Boolean {
        // Returns true when it has consumed the URL, either by finishing the activity with a
        // result or by starting another app.
        if (url.isEmpty()) {
            return false
        }
        val uri = Uri.parse(url) ?: return false
        // Example: pay type payermax and URL .../pay_success.html?status=1 finish with success,
        // while status=2 finishes with failure. A URL that contains frontCallBackUrl anywhere is
        // left to load normally.
        if (matchesAny(mPayType, PAYER_MAX)) {
            if (url.contains("pay_success.html") && !url.contains("frontCallBackUrl")) {
                if (url.contains("status=1")) {
                    setResult(true)
                    return true
                } else if (url.contains("status=2")) {
                    setResult(false)
                    return true
                } else {
                    // A success page with neither status is loaded, and onPageFinished later
                    // treats it as success.
                    return false
                }
            } else if (url.contains("pay_fail.html") && !url.contains("frontCallBackUrl")) {
                setResult(false)
                return true
            } else {
                return false
            }
        } else if (matchesAny(mPayType, alipay)) {
            // Any URL that contains alipayshk or alipayhk as a substring is handed to an external
            // app. If no app can handle it a toast is shown, and the URL is consumed either way.
            if (matchesAny(url, alipayEx, true)) {
                try {
                    (context as Activity).startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                url
                            )
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastView.toastInfo(
                        context as Activity,
                        ArenTry.getContext().getString(R.string.str_not_client)
                    )
                }
                return true
            } else if (url.contains("status=APPROVED")) {
                setResult(true)
                return true
            } else if (url.contains("status=DECLINED")) {
                setResult(false)
                return true
            } else {
                return false
            }
        } else if (matchesAny(mPayType, paypal)) {
            // Only the part before '?' is checked, so pay_success.html that appears only inside a
            // query parameter does not count.
            if (url.substringBefore("?").contains("pay_success.html")) {
                setResult(true)
                return true
            } else {
                return false
            }
        } else {
            // Any other pay type, including an empty one, sends a non-http(s) or scheme-less URL
            // to handleIntent(String). If that throws, the method returns false, so
            // shouldOverrideForScheme tries the same URL next.
            var mScheme = ""
            uri.scheme?.let { mScheme = it.lowercase() }
            return if (!matchesAny(mScheme, HTTP_SCHEMES)) {
                try {
                    handleIntent(url)
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                false
            }
        }

    }

    /**
     * Pay types are compared for exact equality; alipayEx is the only list matched as substrings
     * of URLs.
     */
    private val paypal = arrayOf("paypal")
    private val visaCard = arrayOf("visacard")
    private val alipay = arrayOf("card_alipay", "payermax_HKalipay")
    private val alipayEx = arrayOf("alipayshk", "alipayhk")
    private val PAYER_MAX =
        arrayOf("payermax", "payermax_sa", "paymaxtm", "paymaxml", "paymaxxj", "paymaxhg")

    private fun shouldOverrideForScheme(
        url: String
    ): Boolean {
        // 通用的处理
        if (url.isEmpty()) {
            return false
        }
        // intent: URIs go to handleIntent(Uri), and its false result lets the WebView load the URL
        // itself. If it throws, the raw URL is offered to ACTION_VIEW as a last resort and the URL
        // is consumed. Other non-http(s) schemes are opened directly, with a toast on failure,
        // while http and https stay in the WebView.
        val uri = Uri.parse(url) ?: return false
        var mScheme = ""
        uri.scheme?.let { mScheme = it.lowercase() }
        if (matchesAny(mScheme, schemeIntent)) {
            try {
                return handleIntent(uri)
            } catch (e1: Exception) {
                e1.printStackTrace()
                try {
                    startUrl(context, url, true)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return true
        } else if (!matchesAny(mScheme, HTTP_SCHEMES)) {
            try {
                handleIntent(url)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastView.toastInfo(
                    context as Activity,
                    ArenTry.getContext().getString(R.string.str_not_client)
                )
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Pins the link to the com.android.vending package when forced, or when that package has a
     * matching activity; otherwise any handler may take it. If starting fails, the URL goes to
     * startUrl.
     */
    private fun startAppMarketWithUrl(url: String, forceUseGoogle: Boolean) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!forceUseGoogle) {
                if (hasActivity(context, intent, "com.android.vending")) {
                    intent.setPackage("com.android.vending")
                }
            } else {
                intent.setPackage("com.android.vending")
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                startUrl(context, url, true)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    @Throws(Exception::class)
    private fun handleIntent(
        uri: Uri
    ): Boolean {
        val intent = parseBrowsableIntent(uri.toString()) ?: return false
        val packageManager = ArenTry.getContext().packageManager
        val info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return if (info == null) {
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                ?: return false
            if (fallbackUrl.startsWith("market://") || URLUtil.isNetworkUrl(fallbackUrl)) {
                if (fallbackUrl.startsWith("market://")) {
                    startAppMarketWithUrl(fallbackUrl, false)
                } else {
                    dTag(TAG, "handleIntent package ${intent.getPackage()} ")
                    loadUrl(fallbackUrl)
                }
                true
            } else {
                false
            }
        } else {
            context.startActivity(intent)
            true
        }
    }

    /**
     * Does nothing for a null context or an empty URL. With isNewTask the flags are replaced, not
     * added to, and start failures are caught and only printed here.
     */
    private fun startUrl(
        context: Context?,
        url: String,
        isNewTask: Boolean
    ) {
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (isNewTask) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * True only if an activity in exactly that package resolves the intent with
     * MATCH_DEFAULT_ONLY. The context must not be null because of the !! below.
     */
    private fun hasActivity(
        context: Context?,
        intent: Intent,
        packageName: String
    ): Boolean {
        val packageManager = context!!.packageManager
        val infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        var found = false
        for (info in infos) {
            if (info.activityInfo.packageName == packageName) {
                found = true
                break
            }
        }
        return found
    }


    /**
     * Every outcome path ends here: the host activity gets result code 55 with the boolean extra
     * and is finished.
     */
    private fun setResult(payRes: Boolean) {
        val mActivity = context as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", payRes)
        mActivity.setResult(55, intent)
        mActivity.finish()
    }

    /**
     * Checks exact equality with any entry, or substring containment when isLike is set; an empty
     * array gives false. Example: "x.alipayhk/pay" against alipayEx is true with isLike and false
     * without it.
     */
    private fun matchesAny(
        mStr: String,
        strings: Array<String>,
        isLike: Boolean = false
    ): Boolean {
        strings.forEach {
            if ((isLike && mStr.contains(it)) || mStr == it) {
                return true
            }
        }
        return false
    }

    /**
     * intent: URIs start only if an activity resolves them and otherwise show no_that_app. Other
     * schemes go straight to ACTION_VIEW, which throws when nothing can handle them, so the
     * callers' catch blocks apply. A null scheme becomes the string "null" here.
     */
    private fun handleIntent(url: String) {
        val uri = Uri.parse(url)
        if (matchesAny(uri.scheme.toString(), schemeIntent)) {
            val intent = parseBrowsableIntent(uri.toString()) ?: return
            val pm = ArenTry.getContext().packageManager
            val info = pm.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            if (info != null) {
                context.startActivity(intent)
            } else {
                ToastView.toastInfo(
                    context,
                    ArenTry.getContext().getString(R.string.no_that_app)
                )
            }
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Limits the parsed intent to browsable activities and drops any explicit component and
     * selector, so the target is picked only by resolving action, data and categories.
     * Intent.parseUri throws URISyntaxException on malformed input.
     */
    private fun parseBrowsableIntent(uriString: String): Intent? {
        val intent: Intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME) ?: return null
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * webview加载完成
     *
     * @param webView   webView
     * @param mCurrentUrl 当前webView加载的url
     */
    override fun onPageFinished(webView: WebView?, mCurrentUrl: String?) {
        // For visacard, results are decided here on load, using the same pay_success/pay_fail and
        // frontCallBackUrl rules that PayerMax uses on override. Every other pay type finishes
        // only on a success page path. Example: .../pay_success.html?status=2 gives success for
        // paypal but failure for payermax.
        val url = mCurrentUrl ?: ""
        if (matchesAny(mPayType, visaCard)) {
            if (url.contains("pay_success.html") && !url.contains("frontCallBackUrl")) {
                setResult(true)
            } else if (url.contains("pay_fail.html") && !url.contains("frontCallBackUrl")) {
                setResult(false)
            }
        } else {
            if (url.substringBefore("?").contains("pay_success.html")) {
                setResult(!(matchesAny(mPayType, PAYER_MAX) && url.contains("status=2")))
            }
        }
    }


    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

    }

    /**
     * 当前页面自身加载出错时返回上一页，无法返回则以支付失败结束
     **/
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Returns early when the view has no URL. Failures of subresources, whose request URL
        // differs from the page URL, are ignored.
        val pageUrl = view?.url ?: return
        val requestUrl = request?.url?.toString() ?: ""
        dTag(TAG, "onReceivedError requestUrl = $requestUrl")
        dTag(TAG, "onReceivedError pageUrl = $pageUrl")
        if (pageUrl == requestUrl) {
            if (canGoBack()) {
                goBack()
            } else {
                setResult(false)
            }
        }
    }

    /**
     * Passes the chooser intent through unchanged and packs the result code and data into a map.
     * It uses an empty Intent for null data, so the callback can cast both entries without null
     * checks.
     */
    private val fileChooserContract =
        object : ActivityResultContract<Intent, Map<String, Any>>() {
            override fun createIntent(context: Context, input: Intent): Intent = input
            override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> =
                mapOf("resultCode" to resultCode, "intent" to (intent ?: Intent()))
        }

    /**
     * Registers on the activity's registry under the key "PayWebView" without a lifecycle owner,
     * so the registration lasts until unregister in onDestroy. Returning true means the WebView
     * waits for the callback.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val mActivity = context as AppCompatActivity
        mFilePathCallback = filePathCallback
        if (mFileChooserLauncher == null) {
            mFileChooserLauncher =
                mActivity.activityResultRegistry.register("PayWebView", fileChooserContract) {
                    if (mFilePathCallback != null) {
                        val resultCode = it["resultCode"] as Int
                        val intent = it["intent"] as Intent
                        mFilePathCallback?.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(
                                resultCode, intent
                            )
                        )
                    }
                }
        }
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Network URLs go to an external viewer with the reported MIME type, with a toast if none
        // exists. data: URLs are written out by DownloadUtil and the file is opened. Any other URL
        // is ignored.
        if (url == null) return
        dTag(TAG, "onDownloadStart mUri ${Uri.parse(url)}")
        dTag(TAG, "onDownloadStart mimetype $mimetype")
        if (URLUtil.isNetworkUrl(url)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(Uri.parse(url), mimetype)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastView.toastInfo(
                    context,
                    ArenTry.getContext().getString(R.string.not_support_down)
                )
            }
        } else if (URLUtil.isDataUrl(url)) {
            // Progress and failure callbacks do nothing. onDestroy deletes the target file through
            // the same DownloadUtil.instance.
            DownloadUtil.instance.setUrl(url).setListener(object : OnDownloadListener {
                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadSuccess(file: File?) {
                    if (file == null) {
                        ToastView.toastInfo(
                            context,
                            ArenTry.getContext()
                                .getString(R.string.not_support_down)
                        )
                        return
                    }
                    dTag(TAG, "file.path ${file.path}")
                    GFileUtils.openFile(file)

                }

                override fun onDownloadFailed() {
                }
            }).download()
        }
    }


    /**
     * The view is hidden and its children removed before destroy. No WebView method should be
     * called on it afterwards. Unregistering the launcher makes the registry drop its callback.
     */
    fun onDestroy() {
        visibility = GONE
        DownloadUtil.instance.deleteTargetFile()
        removeAllViews()
        destroy()
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }

    /**
     * 通过反射清空 BrowserFrame 的静态配置回调
     */
    private fun releaseAllWebViewCallback() {
        // If the class or field is missing on the running platform, the lookup throws and only a
        // log entry is written.
        try {
            val browserFrame = Class.forName("android.webkit.BrowserFrame")
            val sConfigCallbackField: Field = browserFrame.getDeclaredField("sConfigCallback")
            if (sConfigCallbackField != null) {
                sConfigCallbackField.isAccessible = true
                sConfigCallbackField[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivityPanelJin", "ActivityWebView.class::$e")
        }
    }

    companion object {
        private const val TAG = "PayWebView"
        /**
         * HTTP_SCHEMES marks URLs that stay inside the WebView, and schemeIntent marks intent:
         * URIs that are parsed into Intents.
         */
        private val HTTP_SCHEMES = arrayOf("http", "https")
        private val schemeIntent = arrayOf("intent")
    }
}
