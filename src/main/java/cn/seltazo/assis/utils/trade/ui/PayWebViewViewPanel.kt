/*
 * Builds a full-screen or half-width panel that shows the app's icon and name above a PayWebView
 * loading a payment page. The setters only store values and return the panel for chaining.
 * initView passes referer, pay type and URL to withLoad once, so changing them afterwards does not
 * reload the page. The back button first lets a host that implements PayWebViewActivityIdeal
 * record its back result, then removes the panel. Both removal paths destroy the WebView after the
 * parent class's removal has run.
 */
package cn.seltazo.assis.utils.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.utils.trade.PayWebViewActivityIdeal
import cn.seltazo.assis.utils.trade.ui.widgets.PayWebView

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mPayWebView: PayWebView? = null
    private var mReferer: String = ""
    private var mPayType: String = ""
    private var mUrl: String = ""
    private var isHalf: Boolean = false

    fun setUrl(
        mUrl: String
    ): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }

    fun setReferer(
        mReferer: String
    ): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setPayType(
        mPayType: String
    ): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun setHalf(
        isHalf: Boolean
    ): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_seven_play_pay_web_view
    }

    override fun initView() {
        //设置标题
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)
            ?.setImageResource(AppUtils.getAppIconId())
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.setText(AppUtils.getAppName())

        //设置WebView
        val container = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        // The WebView is created in code and kept in mPayWebView so that the removal methods can
        // destroy it.
        val webView = PayWebView(mContext)
        mPayWebView = webView
        container?.also {
            it.addView(
                webView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        // withLoad receives the referer, pay type and URL as they were set before initView ran.
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)
        mContentView?.findViewById<View>(R.id.img_web_view_back)?.setOnClickListener(this)

    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    /**
     * Half mode pins the panel to the start edge at full app screen height and half the width; for
     * example, a width of 1080 px gives 540. Otherwise the panel fills the app screen.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            if (isHalf) {
                it.gravity = Gravity.START
                it.height = ScreenUtils.getAppScreenHeight()
                it.width=(ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
            } else {
                it.height = ScreenUtils.getAppScreenHeight()
                it.width = ScreenUtils.getAppScreenWidth()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {

                // Only a host implementing PayWebViewActivityIdeal records the back result, and it
                // does so before the panel is removed.
                if(mContext is PayWebViewActivityIdeal){
                    mContext.pageBack()
                }

                removeFromParent()
            }
        }

    }

    private fun setOnResult(flag: Boolean) {
        (mContext as Activity).also {
            val resultIntent = Intent()
            resultIntent.putExtra("PayWebViewResult", flag)
            it.setResult(55, resultIntent)
        }
    }


    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The parent removal runs first. mPayWebView is not cleared, so a second removal calls
        // onDestroy again.
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }


}
