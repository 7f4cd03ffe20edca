/*
 * Shows a centered popup with a title and an HTML-formatted description, both taken from
 * mChargeBean's info. It is capped at half the screen width and 80% of its height. mChargeBean
 * must be set before onCreate, because the views are filled only there. Every dismissal hides the
 * system UI again.
 */
package cn.seltazo.assis.apresent.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeBean
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatter
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatterBuilder
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlHttpImageGetter
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    /**
     * 是否读完
     */
    var readOver = false

    var mChargeBean: ChargeBean? = null

    override fun getImplLayoutId() = R.layout.main_charge_fragment_des_pop

    override fun getMaxWidth() = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()

    override fun getMaxHeight() = (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()

    override fun onCreate() {
        super.onCreate()

        // This is the only place readOver becomes true. Any other way of dismissing leaves it
        // false.
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }

        findViewById<TextView>(R.id.mTitle).text = mChargeBean?.info?.payDescriptionTitle

        val mDesTv = findViewById<TextView>(R.id.mDesTv)
        // Images inside the description HTML are loaded by an HtmlHttpImageGetter bound to this
        // same TextView.
        mDesTv.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(mChargeBean?.info?.payDescription)
                .setImageGetter(HtmlHttpImageGetter(mDesTv, true))
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}
