/*
 * Builds and sends HTTP requests through xUtils. A caller takes a fresh HttpHelper from
 * newInstance, chains url, addParam, addHeader, addQuery and file to fill its request state, and
 * then calls one of get, post, postString or upLoad. Each sender first goes through
 * createRequestParams, which wraps the url and encrypts the body params. It then shows a loading
 * dialog when given an Activity and routes the xUtils callbacks through parseResponse into a
 * ResultCall lambda or a JavaResultHandler. Each sender's onFinished hides the dialog and sets
 * isHideLoading, so the dismissal is not reported as a user cancel. webUrl and urlString only
 * build URL strings and send nothing.
 */
package cn.seltazo.assis.basic.http_helper

import android.app.Activity
import android.content.Context
import android.util.Log
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.refresh.JinLoading
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x
import java.io.File
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/**
 * The private constructor means instances come only from newInstance. Each instance keeps its own
 * maps, so reusing one carries its earlier params, headers and query entries into the next
 * request.
 */
class HttpHelper private constructor() {

    companion object {
        private const val TAG = "HttpHelper"

        @JvmStatic
        fun newInstance(): HttpHelper {
            return HttpHelper()
        }
    }

    /**
     * Set to true by hideLoading once a request finishes, and back to false when the next request
     * shows its loading dialog.
     */
    internal var isHideLoading = false
    /**
     * Holds the body params before encryption. createRequestParams and webUrl both pass this map
     * through paramDecrypt.onEncrypt rather than using it directly.
     */
    private val param = mutableMapOf<String, Any>()
    private val mHeader = mutableMapOf<String, Any>()
    /**
     * Holds the query-string entries. createRequestParams and urlString use them, but webUrl
     * ignores them.
     */
    private val mQuery = mutableMapOf<String, Any>()
    /**
     * This is the relative url that urlWrapperV2 wraps. While it is empty, createRequestParams
     * returns null, and every sender returns without calling its handler.
     */
    private var url = ""
    /**
     * Holds a local file path that only upLoad reads. An empty path makes upLoad return before
     * sending.
     */
    private var mFile = ""
    /**
     * This is the fallback message for cancel and error results that carry no message. It is read
     * from resources when the instance is built, so JinContext must already hold a context by
     * then.
     */
    internal val defMsg: String = JinContext.getContext().getString(R.string.g_base_not_network)


    /**
     * When a key is added twice, the later value replaces the earlier one. The same holds for the
     * header and query maps.
     */
    fun addParam(key: String, value: Any): HttpHelper {
        param[key] = value
        return this
    }

    fun addHeader(key: String, value: Any): HttpHelper {
        mHeader[key] = value
        return this
    }

    fun addQuery(key: String, value: Any): HttpHelper {
        mQuery[key] = value
        return this
    }

    /**
     * A null map is ignored and leaves the existing entries in place.
     */
    fun addQuery(parse: Map<String, Any>?): HttpHelper {
        parse?.forEach { mQuery[it.key] = it.value }
        return this
    }

    fun addParam(parse: Map<String, Any>?): HttpHelper {
        parse?.forEach { param[it.key] = it.value }
        return this
    }

    fun url(url: String): HttpHelper {
        this.url = url
        return this
    }

    fun file(mFile: String): HttpHelper {
        this.mFile = mFile
        return this
    }

    ///拼接完整链接，参数经过加密和URL编码
    fun webUrl(): String {
        // Joins the encrypted params as key=value pairs, each value URL-encoded. The counter i
        // adds "&" between pairs but not after the last one. For example, {a=1, b="x y"} gives
        // "a=1&b=x+y", assuming the encrypter passes them unchanged.
        var builder = StringBuilder()
        val mUrl = JinSettings.getInstance().urlWrapperV2(url)
        val mParam = JinSettings.getInstance().paramDecrypt.onEncrypt(url, param)
        var i = 0
        mParam.forEach {
            builder.append(it.key).append("=").append(toURLEncoded(it.value.toString()))
            if (i < mParam.size - 1) {
                builder.append("&")
            }
            i++
        }
        // With no params, the result still ends in a bare "?".
        return "$mUrl?${builder}"
    }


    private fun toURLEncoded(params: String?): String {
        // A null or empty value becomes "", so the pair is written as "key=".
        if (params.isNullOrEmpty()) {
            Log.d("LUO", "toURLEncoded error:${params}");
            return ""
        }
        try {
            // Converting to UTF-8 bytes and back returns the same string. The encoding itself is
            // done by URLEncoder with UTF-8, which turns spaces into "+".
            return URLEncoder.encode(String(params.toByteArray(Charsets.UTF_8), Charsets.UTF_8), "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace();
            return ""
        }
    }


    /**
     * The context is used only for the loading dialog, and only when it is an Activity. The
     * handler receives one ResultCall per outcome.
     */
    fun <T : Any> get(context: Context? = null,
                      mClazz: Deserializable<out T>,
                      mHandler: (result: ResultCall<T, Error>) -> Unit) {

        val params = createRequestParams() ?: return
        // The dialog is shown before the request starts. If the user dismisses it while the
        // request is still running, the handler gets a cancel carrying defMsg.
        context.withLoading { mHandler(ResultCall.cancel(defMsg)) }

        x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                // A null body is parsed as an empty string. The parsed result then passes through
                // the success, successRaw and failure blocks, each of which forwards to the
                // handler.
                parseResponse(mClazz, result ?: "").apply {
                    success(this) { mHandler(ResultCall.success(it)) }
                    successRaw(this) { mHandler(ResultCall.successRaw(it)) }
                    failure(this) { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                // The cancel uses the exception's message, or defMsg when the exception or its
                // message is null.
                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(msg = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                // Hiding the dialog here sets isHideLoading first, so a dismissal caused by
                // stopping the dialog is not passed on as a cancel.
                hideLoading()
            }

        })
    }

    /**
     * Works like get but sends a POST, and its handler takes the result both as receiver and as
     * parameter.
     */
    fun <T : Any> post(context: Context? = null,
                       deserializable: Deserializable<out T>,
                       handler: ResultCall<T, Error>.(result: ResultCall<T, Error>) -> Unit) {
        // The handler gets the result both as receiver and as parameter: success { } and
        // res.success { } both work.
        val mHandler: (ResultCall<T, Error>) -> Unit = { handler(it, it) }
        val params = createRequestParams() ?: return

        context.withLoading { mHandler(ResultCall.cancel(defMsg)) }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                parseResponse(deserializable, result ?: "").apply {
                    success(this) { mHandler(ResultCall.success(it)) }
                    successRaw(this) { mHandler(ResultCall.successRaw(it)) }
                    failure(this) { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(msg = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })

    }


    /**
     * Without a context (no loading dialog): post(parse = ..., callback = ...) or post(ClazzParse(..)) { }.
     */
    fun <T : Any> post(parse: Deserializable<out T>, callback: ResultCall<T, Error>.(result: ResultCall<T, Error>) -> Unit) =
        post(null, parse, callback)

    /**
     * Sends a GET without a context, so no loading dialog is shown.
     */
    fun <T : Any> get(parse: Deserializable<out T>, callback: (result: ResultCall<T, Error>) -> Unit) =
        get(null, parse, callback)

    /**
     * Sends a POST without a context, with ignore set to true, and hands the response to the
     * handler as a String.
     */
    fun postString(callback: ResultCall<String, Error>.(ResultCall<String, Error>) -> Unit) = postString(null, true, callback)

    //Handler返回结果为String
    fun postString(context: Context? = null,
                   ignore: Boolean = true,
                   handler: ResultCall<String, Error>.(ResultCall<String, Error>) -> Unit) {
        // As in post, the result is both receiver and parameter of the handler.
        val mHandler: (ResultCall<String, Error>) -> Unit = { handler(it, it) }
        val params = createRequestParams() ?: return
        context.withLoading { mHandler(ResultCall.cancel(defMsg)) }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                // The ignore flag is passed unchanged into StringClazzParse, which produces the
                // String result.
                parseResponse(StringClazzParse(ignore), result ?: "").apply {
                    success(this) { mHandler(ResultCall.success(it)) }
                    successRaw(this) { mHandler(ResultCall.successRaw(it)) }
                    failure(this) { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(msg = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })

    }

    /**
     * This overload is for Java callers. Outcomes arrive through the JavaResultHandler methods
     * instead of a ResultCall lambda, and a dismissed dialog calls cancel() with no message.
     */
    fun <T : Any> post(context: Context? = null,
                       mClazz: Deserializable<out T>,
                       mHandler: JavaResultHandler<T>) {
        val params = createRequestParams() ?: return

        context.withLoading { mHandler.cancel() }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                parseResponse(mClazz, result ?: "").apply {
                    success(this) { mHandler.onResult(it) }
                    successRaw(this) { mHandler.onResultRaw(it) }
                    failure(this) { mHandler.failure(it) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                mHandler.cancel()
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler.failure(Error(msg = ex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })

    }

    //加载本地文件，上传
    fun upLoad(context: Context? = null,
               ignore: Boolean = true,
               mHandler: (ResultCall<String, Error>) -> Unit) {

        // Returns silently when no file path is set, and the handler is not called.
        if (mFile.isEmpty()) {
            Log.d(TAG, "mFile is Empty")
            return
        }

        val params = createRequestParams() ?: return

        params.apply {
            // The request must be multipart so the file can be sent alongside the encrypted body
            // params added in createRequestParams.
            isMultipart = true
        }
        val file = File(mFile)
        // Sends the file under the field "name", using its own file name. Whether the file exists
        // is not checked here.
        params.addBodyParameter("name", file, null, file.name)

        context.withLoading { mHandler(ResultCall.cancel(defMsg)) }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                parseResponse(StringClazzParse(ignore), result ?: "").apply {
                    success(this) { mHandler(ResultCall.success(it)) }
                    successRaw(this) { mHandler(ResultCall.successRaw(it)) }
                    failure(this) { mHandler(ResultCall.error(it)) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                mHandler(ResultCall.cancel(cex?.message ?: defMsg))
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler(ResultCall.error(Error(msg = ex?.message ?: defMsg)))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }
        })

    }

    /**
     * Java-facing form of postString, using the same ignore handling as the lambda version.
     */
    fun postString(context: Context? = null,
                   ignore: Boolean = true,
                   mHandler: JavaResultHandler<String>) {
        val params = createRequestParams() ?: return

        context.withLoading { mHandler.cancel() }

        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                Log.d(TAG, "onSuccess: ${result}")
                parseResponse(StringClazzParse(ignore), result ?: "").apply {
                    success(this) { mHandler.onResult(it) }
                    successRaw(this) { mHandler.onResultRaw(it) }
                    failure(this) { mHandler.failure(it) }
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
                Log.d(TAG, "onCancelled: ${cex?.message}")
                mHandler.cancel()
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                Log.d(TAG, "onError: ${ex?.message}")
                mHandler.failure(Error(msg = ex?.message ?: defMsg))
            }

            override fun onFinished() {
                Log.d(TAG, "onFinished ")
                hideLoading()
            }

        })
    }


    /**
     * The dialog is shown only for Activity contexts. A null or non-Activity context sends the
     * request without one.
     */
    private inline fun Context?.withLoading(crossinline mOnCancelListener: () -> Unit) {
        if (this is Activity) {
            // The flag is reset before showing the dialog, so a true value left by an earlier
            // request on this instance does not swallow this request's cancel.
            isHideLoading = false
            JinLoading.showLoading(this, object : JinLoading.OnCancelListener {
                override fun onCanceled() {
                    // If the user dismisses the dialog first, the flag is still false and the
                    // cancel callback runs. If the dialog is closed by hideLoading, the flag is
                    // already true and the callback is skipped.
                    if (!isHideLoading) {
                        //请求结束后关闭的Loading不再执行cancel回调。
                        mOnCancelListener()
                    }
                }
            })
        }
    }

    /**
     * 请求结束，关闭Loading，并标记Loading已隐藏
     */
    internal fun hideLoading() {
        // The flag is set before stopLoading, so any onCanceled that stopping the dialog triggers
        // sees true.
        isHideLoading = true
        JinLoading.stopLoading()
    }

    /**
     * Builds the wrapped url plus only the query entries, URL-encoded and not encrypted. The "?"
     * prefix is added only when entries exist. For example, {page=2, q="a b"} gives
     * "<wrapped>?page=2&q=a+b".
     */
    fun urlString(): String {
        return StringBuilder(JinSettings.getInstance().urlWrapperV2(url))
                .append(mQuery.entries.joinToString("&", if (mQuery.isEmpty()) "" else "?") { "${it.key}=${toURLEncoded(it.value.toString())}" })
                .toString()
    }


    /**
     * 通过配置的加密类，创建请求参数
     * 加密层统一在此处理
     */
    private fun createRequestParams(): RequestParams? {
        if (url.isEmpty()) {
            Log.d(TAG, "url is Empty")
            return null
        }
        // The request uses the same wrapped url as webUrl and urlString.
        val params = RequestParams(JinSettings.getInstance().urlWrapperV2(url))
        params.apply {
            // Hostnames are checked with HttpsURLConnection's default verifier.
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            cacheDirName = JinContext.getContext().cacheDir.path
            // Encryption of the params happens here for every sender. Each returned entry becomes
            // a body parameter, and headers and query entries are added without encryption.
            JinSettings.getInstance().paramDecrypt.onEncrypt(url, param).forEach {
                addBodyParameter(it.key, it.value)
            }

            mHeader.forEach {
                // Header values are converted with toString because addHeader takes strings.
                addHeader(it.key, it.value.toString())
            }

            mQuery.forEach {
                addQueryStringParameter(it.key, it.value)
            }
        }
        return params
    }


}
