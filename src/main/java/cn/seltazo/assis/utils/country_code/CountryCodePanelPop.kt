/*
 * A side drawer popup that hosts the country code picker panel and takes half the app screen width
 * and the full app screen height. Before the popup is shown, a caller sets anchorHeight,
 * mCurrentCountryCode and callback. onCreate copies these into a new CountryCodePanelViewPanel
 * once, so later changes don't reach a panel that already exists. A pick runs the outer callback
 * first and then dismisses the popup. onShow gives the panel the status bar height, and onDismiss
 * calls hideSysUI on the context.
 */
package cn.seltazo.assis.utils.country_code

import android.content.Context
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import cn.seltazo.assis.des.xpopup.core.DrawerPopupView
import cn.seltazo.assis.des.xpopup.util.XPopupUtils

class CountryCodePanelPop(context: Context) : DrawerPopupView(context), ViewPanelProxy {


    private val panelHeight = SizeUtils.dp2px(180f)

    var w = SizeUtils.dp2px(80f)

    /**
     * Receives the entry the user picks, just before the popup dismisses itself.
     */
    var callback: ((CountryCodingV2) -> Unit)? = null

    private var mCountryCodePanel: CountryCodePanelViewPanel? = null

    var anchorHeight = 0


    var mCurrentCountryCode: CountryCodingV2? = null

    override fun getImplLayoutId(): Int {

        return R.layout.main_dialog_country_picker_pop
    }

    override fun getMaxWidth(): Int {
        // Half the app screen width, truncated to an Int: a 1080 px wide screen gives 540.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }


    override fun getPopupHeight(): Int {

        return ScreenUtils.getAppScreenHeight()

    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ViewPanelRootView>(R.id.mPopContainer).let { mPopContainer ->
            mCountryCodePanel = CountryCodePanelViewPanel(this.context, mPopContainer)
            mCountryCodePanel!!.anchorHeight = anchorHeight
            mCountryCodePanel!!.mCurrentCountryCode = mCurrentCountryCode
            mPopContainer.addViewHolder(this, mCountryCodePanel!!)
            // Turned off so that a click doesn't remove the panel from its parent; the wrapped
            // callback below closes the whole popup through dismiss instead.
            mCountryCodePanel!!.isAutoDismiss = false
            mCountryCodePanel!!.callback = {
                callback?.invoke(it)
                this.dismiss()
            }
        }
    }


    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    override fun onShow() {
        super.onShow()
        // Falls back to 0 when there is no host window, so the anchor collapses to zero height.
        val mStatusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.onStatusBar(mStatusBarHeight)
    }
}
