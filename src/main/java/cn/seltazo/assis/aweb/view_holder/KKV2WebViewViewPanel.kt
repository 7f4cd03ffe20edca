/*
 * A web page panel with a progress bar that fades out once the page finishes loading. The panel is
 * hidden at construction, and initView binds its views, makes the web view transparent, fills the
 * titles, loads the url and wires both buttons. It then polls the page state until loading is
 * done. setWebUrl and setTitleTxt only store values, so they must be called before initView reads
 * them. Closing the panel detaches it and then destroys the web view.
 */
package cn.seltazo.assis.aweb.view_holder

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.widget.KKWebView
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleFromLeftAnimation
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class KKV2WebViewViewPanel(
        context: Context,
        mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    private var leftTitle: String = ""
    private var rightTitle: String = ""
    private var url: String = ""
    private var isHalfWidth = false
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null
    private var mProgressBar: ProgressBar? = null


    init {
        // The content stays hidden until enterInAnim slides it in.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.main_july_web_view_2

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        mWebView?.setBackgroundColor(0) //先设置透明颜色

        mWebView?.background?.alpha = 0 //这段代码透明background

        setUi()
        Log.d(TAG, "initView: $url")
        // Loads whatever url holds at this point, which is "" unless setWebUrl ran first.
        mWebView?.withLoad(url)

        intArrayOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        try {
            // Starts the polling loop; any exception from it is printed and does not stop the
            // panel from showing.
            hideProgressWhenLoaded()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        // Half width scales the screen width, e.g. 1080 px gives 540; otherwise MATCH_PARENT (-1)
        // stays -1 after toInt().
        layoutParams.width = (if (isHalfWidth) ScreenUtils.getScreenWidth() * 0.5f else FrameLayout.LayoutParams.MATCH_PARENT).toInt()
        return layoutParams
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel fades out while this one slides in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    /**
     * Returns this for chaining; it has no effect on the page once initView has loaded it.
     */
    fun setWebUrl(url: String) : KKV2WebViewViewPanel  {
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String) : KKV2WebViewViewPanel{
        this.leftTitle = leftTitle
        return this
    }

    private fun hideProgressWhenLoaded() {
        // A missing web view counts as loaded, so polling stops at once.
        val isLoaded = mWebView?.isPageFinished ?: true
        if (!isLoaded) {
            // Re-checks every 500 ms on the web view's queue, e.g. a page that finishes at 1.2 s
            // is noticed at the 1.5 s check, and the bar then fades.
            mWebView?.postDelayed({ hideProgressWhenLoaded() }, 500L)
        } else {
            mProgressBar?.goneAlphaAnimation()
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // With no right title the button is removed from the layout instead of showing an empty
        // label.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }

            R.id.tv_web_view_sw -> {
                // Calls userClear with the host activity and then closes it; both casts require
                // the panel to be built with an Activity context.
                ArenTry.userEvent().userClear(mContext as Activity)
                (mContext as Activity).finish()
            }
        }
    }

    override fun removeFromParent() {
        // The panel is detached first and the web view destroyed after; removeAllFromParent below
        // does the same.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

}
