/*
 * Runs payments as a single shared instance: getPayListChannel loads the payment channels, and
 * toPay stores the PlayingParam and then either opens the custom web page or posts an order to
 * /pay. The /pay response is kept in payingToOrder, and onParsePay picks a native pay activity, an
 * in-app web view or the external browser by its "mode" field. Screens opened through the launcher
 * report back to the ActivityResultLauncher that registerPayResult creates once, and its callback
 * passes the outcome to mPlayResultListener. onDestroy clears the stored param and order and
 * unregisters the launcher, so the next payment registers it again.
 */
package cn.seltazo.assis.utils.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.trade.OnTradeResultListener
import cn.seltazo.assis.basic.trade.TradeHelperIdeal
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.utils.AnalyticsEventUtil
import cn.seltazo.assis.utils.extra.ByAndroidPayingActivityJin
import cn.seltazo.assis.utils.trade.model.AndroidTradeBeanListItem
import cn.seltazo.assis.utils.trade.model.PayBeanList
import cn.seltazo.assis.utils.trade.ui.PayWebViewActivityPanelJin
import org.json.JSONObject
import java.util.HashMap

/**
 * 支付帮助类
 */
class TradeHelper private constructor() : TradeHelperIdeal<PayBeanList> {
    companion object {
        private const val TAG = "PayingViewHolderPayHelper"

        @JvmStatic
        fun getInstance(): TradeHelper {
            // The first call creates the instance and stores it in mPayHelper; later calls return
            // that same object.
            return mPayHelper ?: TradeHelper().apply {
                mPayHelper = this
            }
        }

        private var mPayHelper: TradeHelper? = null
        /**
         * Extra key under which PayResultContract adds the activity's result code to the returned
         * intent.
         */
        private const val RESULT_CODE_EXTRA = "PayIngContactResultCode"
    }


    /**
     * Raw JSON response of /pay, set by onPay and read by onParsePay; its text is what the native
     * pay activity receives.
     */
    internal var payingToOrder: JSONObject? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    /**
     * Param of the latest toPay call; each later step reads its pay type, money and map from here.
     */
    private var mParam: PlayingParam? = null

    internal var mPlayResultListener: OnTradeResultListener? = null

    override fun init(activity: Activity?) {
    }

    override fun onDestroy() {
        this.mParam = null
        this.payingToOrder = null
        // The launcher is registered straight on the activity's registry under the fixed TAG key,
        // so it is unregistered here and set to null so a later payment registers it anew.
        mPayResult?.let {
            it.unregister()
            mPayResult = null
        }
    }

    override fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean) {

    }

    override fun setPlayResultListener(playResultListener: OnTradeResultListener?) {
        mPlayResultListener = playResultListener
    }

    override fun getPlayResListener(): OnTradeResultListener? {
        return mPlayResultListener
    }

    override fun toPay(mContext: Context?, mParam: PlayingParam?) {
        // A null param returns without any callback; a null context still stores the param but
        // starts nothing.
        if (mParam == null) return
        this.mParam = mParam
        when (mParam.payType) {
            AndroidTradeBeanListItem.customPay -> {
                mContext?.let {
                    onCustomPay(it)
                }
            }

            else -> {
                mContext?.let {
                    onPay(it)
                }
            }
        }
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    override fun getPayListChannel(
        mParam: PlayingParam?,
        mISuccess: ((PayBeanList) -> Unit),
        mIError: ((statusCode: Int, error: String) -> Unit)
    ) {
        val mHttpHelper = HttpHelper.newInstance().url("/payments")
        // Money is sent as an empty string when the param or its money is null; a cancelled
        // request reaches mIError as code -1 with an empty message.
        mHttpHelper.addParam("money", mParam?.money ?: "").post(
            deserializable = ClazzParse(PayBeanList::class.java)
        ) {
            success {
                mISuccess(it)
            }
            failure {
                mIError(it.code, it.msg)
            }
            cancel {
                mIError(-1, "")
            }
        }
    }

    private fun onPay(mContext: Context) {
        val mHttpHelper = HttpHelper.newInstance().url("/pay")
        // A body that is not valid JSON ends in onResult(false, data_exception), while request
        // failure or cancel only hides the dialog and shows a toast, without calling onResult.
        mHttpHelper.addParam(mParam?.toMap()).postString {
            successRaw {
                try {
                    payingToOrder = JSONObject(it)
                    onParsePay(mContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                    mPlayResultListener?.onResult(
                        false,
                        mContext.getString(R.string.data_exception)
                    )
                }
            }
            failure {
                mPlayResultListener?.onShowDialog(false)
                ToastView.toastInfo(mContext, it.msg)
            }
            cancel {
                mPlayResultListener?.onShowDialog(false)
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_network_connection_exception)
                )
            }
        }
    }

    internal fun onParsePay(mContext: Context) {
        payingToOrder ?: return
        // This pay type is reported to analytics and marked successful as soon as the response
        // parses as JSON; its fields are not read.
        if ("yxpay" == mParam?.payType) {
            // yxpay 无需页面跳转，直接上报并回调成功
            AnalyticsEventUtil.getInstance().appsFlyerAnalyticsOrder(
                mParam?.payId,
                mParam?.money,
                mParam?.payType,
                mParam?.uId
            )
            mPlayResultListener?.onResult(
                true,
                ArenTry.getContext().getString(R.string.str_pay_success_hint)
            )
            return
        }
        // Missing keys read as empty strings; a mode that matches none of the branches below ends
        // the method with no callback.
        val mode = payingToOrder?.optString("mode", "") ?: ""
        val url = payingToOrder?.optString("url", "") ?: ""
        val mReferer = payingToOrder?.optString("referer", "") ?: ""

        // Native modes receive the whole response JSON, not just the url.
        if (isNativePayMode(mode)) {
            entryAndroidPay(mContext, payingToOrder.toString())
        } else if (AndroidTradeBeanListItem.MODEL_PAY_WEB_VIEW == mode) {
            // Registration must come before launch; the null check keeps launch from running if no
            // launcher exists.
            registerPayResult(mContext)
            mPayResult?.let {
                val mPayType = mParam?.payType ?: ""
                it.launch(
                    PayWebViewActivityPanelJin.createIntent(
                        mContext,
                        mReferer,
                        mPayType,
                        url,
                        false
                    )
                )
            }
        } else if (AndroidTradeBeanListItem.MODEL_PAY_BROWSER == mode) {
            // Browser mode is started with startActivity, not the launcher, so no result reaches
            // the listener from this path.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Without a matching app, startActivity would throw, so a retry hint is shown instead.
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                ToastView.toastInfo(
                    ArenTry.getContext(),
                    ArenTry.getContext().getString(R.string.str_url_error_and_retry_hint)
                )
            }
        }
    }

    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        registerPayResult(mContext)
        val map = HashMap<String, String>()
        map["payType"] = mParam?.payType ?: ""
        map["dataJson"] = dataJson
        // The pay activity gets one JSON string holding two keys, payType and dataJson, where
        // dataJson is the /pay response text.
        mPayResult?.launch(
            ByAndroidPayingActivityJin.createIntent(
                mContext,
                GsonUtils.toJson(map)
            )
        )
    }

    private fun isNativePayMode(payMode: String): Boolean {
        // True only when payMode equals one of these four mode constants.
        return arrayOf(
            AndroidTradeBeanListItem.MODEL_PAY_Z_F_Y_PAY,
            AndroidTradeBeanListItem.MODEL_PAY_A_LI_PAY,
            AndroidTradeBeanListItem.MODEL_PAY_MINI_PROGRAM,
            AndroidTradeBeanListItem.MODEL_PAY_HEE_PAY
        ).contains(payMode)
    }

    private fun onCustomPay(mContext: Context) {
        registerPayResult(mContext)
        // The page query is built from the same map that onPay posts, as &key=value pairs after
        // urlString(), which adds nothing here since no query value is set. The referer is empty
        // and the pay type is fixed to "custom".
        val mUrl = HttpHelper.newInstance()
            .url("/conversion?/conversion.html")
        // The custom page reports back through the same launcher callback as the other in-app pay
        // screens.
        mPayResult?.launch(
            PayWebViewActivityPanelJin.createIntent(
                mContext,
                "",
                AndroidTradeBeanListItem.customPay,
                mUrl.urlString() + mParam?.toMap().orEmpty().map { "&${it.key}=${Uri.encode(it.value)}" }.joinToString(""),
                false
            )
        )
    }

    private fun registerPayResult(mContext: Context) {
        // The context must be an AppCompatActivity; any other Context fails this cast with
        // ClassCastException.
        val activity = (mContext as AppCompatActivity)
        // Only the first call registers, so the callback keeps the context from that call for
        // getString until onDestroy.
        if (mPayResult == null) {
            mPayResult =
                activity.activityResultRegistry
                    .register(TAG, PayResultContract()) { mIntent ->
                        val mResult =
                            mIntent.getBooleanExtra("PayWebViewResult", false)
                        // Leaving the web view with the back flag set calls onVanish and skips
                        // onResult.
                        if (mIntent.getBooleanExtra("PAY_WEB_VIEW_BACK", false)) {
                            mPlayResultListener?.onVanish()
                            return@register
                        }
                        // For example, PayWebViewResult true gives onResult(true, success hint); a
                        // missing extra counts as false and gives the failure hint.
                        val msg =
                            mContext.getString(if (mResult) R.string.str_pay_success_hint else R.string.str_pay_fail_hint)
                        mPlayResultListener?.onResult(mResult, msg)
                    }
        }
    }

    /**
     * Passes the caller's intent through unchanged and, on return, hands back a non-null intent,
     * empty if the screen set none, carrying the result code; the callback above reads only its
     * boolean extras.
     */
    class PayResultContract : ActivityResultContract<Intent, Intent>() {
        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            return (intent ?: Intent()).apply {
                putExtra(RESULT_CODE_EXTRA, resultCode)
            }
        }

        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }
    }

}
