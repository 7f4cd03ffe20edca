/*
 * The web page panel used by WebViewActivityJin: a title bar with the app icon, a back button, an
 * optional right button and a web view. The host sets the public fields, then adds the panel, and
 * initView, setUi and layoutParams read those fields. Unlike the V2 panel it has no progress bar
 * and leaves the previous panel untouched when it enters.
 */
package cn.seltazo.assis.aweb.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.widget.KKWebView
import cn.seltazo.assis.basic.utils.visibleFromLeftAnimation
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class KKWebViewViewPanel(
        context: Context,
        mParentView: ViewGroup
) : AbsViewPanel(context, mParentView) ,
        View.OnClickListener {

    /**
     * These are read when the panel is built and laid out, so later changes do not reach the page
     * or the titles.
     */
    var leftTitle : String = ""
    var rightTitle : String = ""
    var url : String = ""
    var isHalfWidth = false

    private var mIcon: ImageView? = null
    private var mTitle : TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null

    init {
        // Hidden until enterInAnim slides it in.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.main_july_web_view_1

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        setUi()
        mWebView?.withLoad(url)

        intArrayOf(
                R.id.img_web_view_back,
                R.id.tv_web_view_sw
            ).forEach{
                mContentView?.findViewById<View>(it)?.setOnClickListener(this)
            }


    }

    private fun setUi(){
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty right title hides the button entirely.
        if(rightTitle.isEmpty()){
            mWebViewSw?.visibility = View.GONE
        }else{
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.img_web_view_back->{
                removeFromParent()

            }

            R.id.tv_web_view_sw->{
                // Calls userClear on the host activity and then finishes it; this requires
                // mContext to be an Activity.
                ArenTry.userEvent().userClear(mContext as Activity)
                (mContext as Activity).finish()
            }
        }

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        // When isHalfWidth is set, a 1080 px wide screen gives a 540 px panel; otherwise it fills
        // the parent.
        layoutParams.width = if(isHalfWidth) (ScreenUtils.getScreenWidth() * 0.5f).toInt() else FrameLayout.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel is left as it is; only this one animates.
        mContentView?.visibleFromLeftAnimation()
    }


    override fun removeFromParent() {
        super.removeFromParent()
        // The web view is destroyed after the panel is detached, whether it is removed alone or
        // with every panel.
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

}
