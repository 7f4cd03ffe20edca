/*
 * Centered popup that loads one gift's details for the id set through setGiftId, shows them, and
 * copies the gift code on tap. onCreate wires views and starts the request, so setGiftId must come
 * first. StateLayout shows loading, then content or an error depending on the response. code stays
 * empty until parsing reaches it, which keeps the copy button inert before then. Dismissing hides
 * system UI again.
 */
package cn.seltazo.assis.apresent.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView
import org.json.JSONException
import org.json.JSONObject

class PresentPackPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    internal var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    /**
     * Sent as the "id" parameter. It is still an empty string if setGiftId was never called.
     */
    private var mGiftId = ""
    private var code = ""

    /**
     * Returns this for chaining and must run before the popup is shown, since onCreate sends the
     * id right away.
     */
    fun setGiftId(mGiftId: String): PresentPackPop {
        this.mGiftId = mGiftId
        return this
    }

    /**
     * Caps width at half the app screen width, e.g. 1080 px gives 540.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.5F).toInt()

    override fun getImplLayoutId(): Int = R.layout.main_gift_bag_pop

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)

        // Same view as copy. Clicks are routed to onClick below.
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    private fun getGift() {
        // Three outcomes: raw success is parsed, any parse exception shows a generic error,
        // failure shows the server message, and cancel shows the no-network text.
        mStateLayout?.showLoading()
        HttpHelper.newInstance().url("/gift").addParam("id", mGiftId).postString { res ->
            res.successRaw {
                try {
                    parseGift(it)
                    // Reached only when parseGift threw nothing, so content is never shown
                    // half-filled.
                    mStateLayout?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mStateLayout?.showError()
                }
            }
            res.failure {
                mStateLayout?.setErrorTextEx(it.msg)
                mStateLayout?.showError()
            }
            res.cancel {
                mStateLayout?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
                mStateLayout?.showError()
            }
        }
    }

    /**
     * Throws JSONException on bad JSON or a missing explain or code key, and getGift turns that
     * into the error state.
     */
    @Throws(JSONException::class)
    internal fun parseGift(response: String) {
        val obj = JSONObject(response)
        // optString yields an empty string when content is absent, whereas explain and code are
        // required via getString.
        val content = obj.optString("content")
        val explain = obj.getString("explain")
        // Set only after explain was read, so a response missing explain leaves code empty.
        code = obj.getString("code")

        // The button label embeds the code through a format string resource.
        copy?.text = ArenTry.getContext().getString(R.string.str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_gb_item_get -> {
                // Ignores taps before a successful parse, after a failed request, or when the
                // server sent an empty code.
                if (code.isEmpty()) return
                ClipboardUtils.copyText(code)
                ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.july_copy))
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Re-hides system UI, which the popup may have shown again.
        context.hideSysUI()
    }
}
