/*
 * Runs one payment described by a JSON string in the "data" extra and reports the outcome to the
 * caller through setResult. onCreate parses the payload, and parseData reads "payType" into
 * mPayType and dispatches on dataJson's "mode": Alipay starts with orderInfo, and a WeChat mini
 * program is launched through WXAPIFactory. Any exception thrown while parsing lands in onCreate's
 * catch and reports false. Results go out as RESULT_OK with a boolean "PayWebViewResult" extra, so
 * callers must read the extra, not the result code, to tell success from failure.
 */
package cn.seltazo.assis.utils.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.utils.alipay.Alipay
import cn.seltazo.assis.utils.trade.model.AndroidTradeBeanListItem
import cn.seltazo.assis.utils.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject

class ByAndroidPayingActivityJin : JinBaseActivityJin() {

    /**
     * Set from "payType" in parseData before the mode dispatch, and read only by
     * startHeePayServiceJar.
     */
    private var mPayType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringExtra("data")
        try {
            // A missing extra becomes an empty string, which JSONObject rejects with
            // JSONException, so it reaches the catch and reports failure.
            parseData(data ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            onResult(false)
        }
    }

    @Throws(JSONException::class)
    private fun parseData(mParameter: String) {
        val jsonObject = JSONObject(mParameter)
        mPayType = jsonObject.optString("payType")
        // Unlike the opt reads below, getString throws when dataJson is absent, sending control to
        // onCreate's catch.
        val dataJson = JSONObject(jsonObject.getString("dataJson"))
        when (dataJson.optString("mode")) {
            // 支付宝
            AndroidTradeBeanListItem.MODEL_PAY_A_LI_PAY -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
                return
            }
            // 微信小程序支付
            AndroidTradeBeanListItem.MODEL_PAY_MINI_PROGRAM -> {
                val appId = dataJson.optString("appId")
                // Assigned on WXPayEntryActivity before the request is sent; the same appId also
                // creates and registers the API.
                WXPayEntryActivity.appId = appId
                val api = WXAPIFactory.createWXAPI(this, appId)
                api.registerApp(appId)
                val miniProgramReq = WXLaunchMiniProgram.Req().also {
                    it.userName = dataJson.optString("userName")
                    it.path = dataJson.optString("path")
                    it.miniprogramType = dataJson.optInt("miniprogramType")
                }
                // sendReq returns false when the request could not be handed to WeChat, so failure
                // is reported and the activity finishes.
                if (!api.sendReq(miniProgramReq)) onResult(false)
                // Once the request is sent, the activity is left open, because finish() below is skipped.
                return
            }
            AndroidTradeBeanListItem.MODEL_PAY_Z_F_Y_PAY -> {
                val signature = dataJson.optString("signature")
                val orderNum = dataJson.optString("order")
                val info = JSONObject(dataJson.optString("info"))
                val appID = info.optString("appid")
                val client = info.optString("clientIp")
                val subject = info.optString("subject")
                val totalFee = info.optInt("amount")
                val body = info.optString("body")
                val notification = info.optString("notifyUrl")
                val appinfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")
                return
            }
            // 汇付宝
            AndroidTradeBeanListItem.MODEL_PAY_HEE_PAY -> {
                val paymentInfo = PaymentInfo().also {
                    it.tokenID = dataJson.optString("tokenId")
                    it.agentId = dataJson.optString("agentId")
                    it.billNo = dataJson.optString("order")
                }
                startHeePayServiceJar(paymentInfo)
                return
            }
        }
        // Reached only when mode matches no branch; the activity closes without calling setResult,
        // so the caller sees RESULT_CANCELED with no data.
        finish()
    }

    private fun startHeePayServiceJar(mPaymentInfo: PaymentInfo) {
        val tokenID = mPaymentInfo.tokenID
        val agentId = mPaymentInfo.agentId
        val billNo = mPaymentInfo.billNo

        when (mPayType) {
            "alipay" -> return
            "weixin" -> return
        }
    }

    /**
     * The success, error and cancel callbacks each show a toast and call onResult; onDealing only
     * shows a toast and leaves the activity open.
     */
    private fun doAlipay(payParam: String) {
        Alipay(this, payParam, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_success_hint, Toast.LENGTH_SHORT).show()
                onResult(true)
            }

            override fun onDealing() {
                Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_handling_hint, Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int) {
                // Three known Alipay error codes get specific messages, any other code gets the
                // generic hint, and every case reports false.
                when (errorCode) {
                    Alipay.ERROR_RESULT -> Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_fail_result_parse_error_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_PAY -> Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_error_pay_code_fail_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_NETWORK -> Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_fail_network_connect_error_hint, Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_error_hint, Toast.LENGTH_SHORT).show()
                }
                onResult(false)
            }

            override fun onCancel() {
                Toast.makeText(this@ByAndroidPayingActivityJin, R.string.str_pay_cancel_hint, Toast.LENGTH_SHORT).show()
                onResult(false)
            }
        }).doPay()
    }

    /**
     * The result is set before finish so it is delivered when the activity closes.
     */
    private fun onResult(flag: Boolean) {
        setResult(Activity.RESULT_OK, Intent().also {
            it.putExtra("PayWebViewResult", flag)
        })
        finish()
    }

    /**
     * Forwards whatever Intent a launched activity returned, possibly null, as RESULT_OK and
     * closes, discarding the original resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {

        private const val TAG = "ByAndroidPayingActivityJin"

        /**
         * The payload must be JSON with "payType" and a "dataJson" object (or its JSON text) whose "mode" selects the
         * payment branch.
         */
        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            // The string goes under "data", the key onCreate reads.
            return Intent(context, ByAndroidPayingActivityJin::class.java).also {
                it.putExtra("data", string)
            }
        }
    }
}
