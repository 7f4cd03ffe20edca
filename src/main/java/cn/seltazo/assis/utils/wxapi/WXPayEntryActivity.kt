/*
 * Handles the WeChat payment result that comes back to this activity and turns it into a toast and
 * an activity result. Both onCreate and onNewIntent pass the incoming intent to the SDK object
 * with this activity as the handler, so the SDK calls onResp. Only pay-type responses with a known
 * error code lead to a toast, a RESULT_OK result carrying a Boolean, and finish.
 */
package cn.seltazo.assis.utils.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    companion object {
        /**
         * Shared app id, read in onCreate when the SDK object is created, so it must be set before
         * this activity starts.
         */
        var appId = ""
    }

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        this.api = WXAPIFactory.createWXAPI(this, appId)
        this.api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replacing the stored intent makes later getIntent calls see this newest intent.
        setIntent(intent)

        this.api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) return

        var isSuc = false
        var result = ""
        // Any response that is not a pay response returns here, with no toast and no finish.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                // Codes other than 0, -1 and -2 leave result empty; for example -3 gives no toast
                // and no result.
                0 -> {
                    result = "支付成功"
                    isSuc = true
                }
                -1 -> result = "支付失败,请稍后重试"
                -2 -> result = "支付取消"
                else -> {}
            }
        } else {
            return
        }

        if (resp.errCode == 0) {
            isSuc = true
        }

        // Toast and finish run on the main thread; an empty result skips both, so the activity
        // stays open.
        ArchTaskExecutor.getMainThreadExecutor().execute {
            if (result.isNotEmpty()) {
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                onResult(isSuc)
            }
        }
    }

    private fun onResult(result: Boolean) {
        val intent = Intent()
        // The caller reads this Boolean extra, true only for error code 0.
        intent.putExtra("PayWebViewResult", result)
        setResult(RESULT_OK, intent)
        finish()
    }
}
