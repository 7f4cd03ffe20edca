/*
 * Shows a full-screen panel with an app icon, a title and a web view that loads a given URL over a
 * dimmed backdrop. The setWebUrl and setTitleTxt builders only store values that initView reads,
 * so they must be called before initView runs. After loading, initView polls until the page has
 * finished, then hides the progress bar and injects script that gives the page a black background
 * and white text. The back button and the backdrop remove the panel. The right-hand text clears
 * the user and finishes the activity. Removal destroys the web view.
 */
package cn.seltazo.assis.auth.view_panel

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthAnim
import cn.seltazo.assis.aweb.widget.KKWebView
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class KKWebViewViewUserDealPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    init {
        // The content view starts hidden when the panel is built.
        mContentView?.visibility = View.GONE
    }

    private var url: String = ""
    fun setWebUrl(url: String): KKWebViewViewUserDealPanel {
        this.url = url
        return this
    }

    private var leftTitle: String = ""

    fun setTitleTxt(leftTitle: String): KKWebViewViewUserDealPanel {
        this.leftTitle = leftTitle
        return this
    }

    /**
     * No setter is shown for this field, so setUi reads it as empty unless it is assigned
     * elsewhere.
     */
    private var rightTitle: String = ""
    override fun getLayoutId(): Int {
        return R.layout.main_web_view_2_user
    }

    override fun exitAnim() {
        // exit animation is played in onRemove
    }

    private var mProgressBar: ProgressBar? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mWebView: KKWebView? = null
    private var mZone: View? = null


    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)
        // The dim backdrop colour is applied 500 ms after initView rather than at once.
        mZone?.postDelayed({
            (mZone?.setBackgroundColor(
                ContextCompat.getColor(
                    ArenTry.context,
                    R.color.blackAlpha55
                )
            ))
        }, 500)

        mContentView?.findViewById<View>(R.id.mUserContent)?.let { userPolicy ->
            userPolicy.layoutParams = userPolicy.layoutParams?.apply {
                // The box is sized from the screen, so on a 2000x1000 screen it becomes 1200 high
                // and 500 wide.
                height = (ScreenUtils.getScreenHeight() * 0.6F).toInt()
                width = (ScreenUtils.getScreenWidth() * 0.5F).toInt()
            }
        }

        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        // The drawable's alpha is also cleared, so no web view background shows through the dim
        // zone.
        mWebView?.background?.alpha = 0
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw,
            R.id.mZone
        ).forEach {
            // All three views route their clicks to onClick.
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // This covers only the first call; later polls posted by onWebViewStyle run outside this
        // try.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onWebViewStyle() {
        // Re-posts itself every 500 ms until the page reports finished. A null web view goes
        // straight to the else branch.
        if (mWebView != null && !mWebView!!.isPageFinished) {
            mWebView?.postDelayed({ onWebViewStyle() }, 500)
        } else {
            mProgressBar?.goneAlphaAnimation()
            injectJs()
        }

    }

    private fun injectJs() {
        // Runs only after the page has finished, so the loaded body receives these styles.
        val jsCode = "document.body.style.backgroundColor=\"black\";" +
                "document.body.style.color=\"white\";"
        mWebView?.evaluateJavascript(jsCode, null)
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // The right-hand text is hidden when it is empty.
        if (rightTitle.isEmpty())
            mWebViewSw?.visibility = View.GONE
        else
            mWebViewSw?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back ->
                removeFromParent()
            R.id.tv_web_view_sw -> {
                (mContext as Activity).let {
                    ArenTry.userEvent().userClear(it)
                    it.finish()
                }
            }
            R.id.mZone -> {
                removeFromParent()
            }

        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    override fun onRemove() {
        // super.onRemove is deferred until the exit animation calls back.
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }


    override fun removeFromParent() {
        super.removeFromParent()
        // The web view is destroyed after the panel has been detached.
        mWebView?.onDestroy()

    }


    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()

    }
}
