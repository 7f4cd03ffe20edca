/*
 * Hosts a PayWebViewViewPanel in an activity that receives a referer, pay type, URL and half-width
 * flag as intent extras. entry and createIntent build the intent. onCreate inflates the layout,
 * finds the root container and passes the extras to a new panel, which adds itself there. Requests
 * to remove panels finish the activity. Leaving through the back key or through pageBack sets
 * result code 55 with PAY_WEB_VIEW_BACK set to true.
 */
package cn.seltazo.assis.utils.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import cn.seltazo.assis.utils.trade.PayWebViewActivityIdeal

class PayWebViewActivityPanelJin : JinBaseActivityJin(), ViewPanelProxy, PayWebViewActivityIdeal {

    private var mRootContainer: ViewPanelRootView? = null

    companion object {

        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf:Boolean = false
        ) {
            mContext.startActivity(createIntent(mContext, mReferer, mPayType, mUrl,isHalf))
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf:Boolean = false
        ): Intent {
            // These extra keys must match the ones read in onCreate; a missing extra falls back to
            // an empty string or false.
            return Intent(mContext, PayWebViewActivityPanelJin::class.java).also {
                it.putExtra("mReferer", mReferer)
                it.putExtra("mPayType", mPayType)
                it.putExtra("mUrl", mUrl)
                it.putExtra("isHalf", isHalf)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        // If the layout has no mRootContainer, no panel is created and the activity stays empty.
        mRootContainer?.also {
            PayWebViewViewPanel(this, it)
                .setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .setHalf(intent.getBooleanExtra("isHalf",false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }

    }

    override fun onBackPressedSupport() {
        // When the last view holder's content view has a non-null mPreView, back does nothing
        // here.
        if (null != mRootContainer?.getLastViewHolderContentView()?.mPreView) {
            //当前页面是内部
            return
        }
        // The result is set before super handles back, so it is in place when the activity closes.
        pageBack()
        super.onBackPressedSupport()
    }

    /**
     * A request to remove all panels ends the whole activity, and so does the removal of its only
     * panel (the page's back button).
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun removeFromParent() = finish()

    override fun pageBack() {
        // Result code 55 carries PAY_WEB_VIEW_BACK here. The panel's setOnResult uses the same
        // code with the key PayWebViewResult instead.
        setResult(55, Intent().also {
            it.putExtra("PAY_WEB_VIEW_BACK", true)
        })
    }

}
