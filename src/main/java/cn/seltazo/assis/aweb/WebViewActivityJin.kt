/*
 * Shows one web page panel on a full-screen frame and closes itself when that panel goes away.
 * onCreate inflates the frame and builds a KKWebViewViewPanel on the root container. It copies the
 * intent extras into the panel before adding it, so they are set when the panel shows. The
 * companion helpers write the same extra keys that onCreate reads.
 */
package cn.seltazo.assis.aweb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.aweb.view_holder.KKWebViewViewPanel
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView

class WebViewActivityJin : JinBaseActivityJin() , ViewPanelProxy{


    private var mRootContainer : ViewPanelRootView? = null
    private var mWebViewPanel : KKWebViewViewPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_july_web_view_frame)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        mRootContainer?.let{
            // The panel exists only if the root container was found; otherwise every ?. call below
            // does nothing and the screen stays empty.
            mWebViewPanel = KKWebViewViewPanel( this , it)
        }
        // Missing extras fall back to "" or false; an empty rightTitle hides the right-hand button
        // in the panel's setUi.
        mWebViewPanel?.url = intent.getStringExtra("url") ?: ""
        mWebViewPanel?.rightTitle = intent.getStringExtra("rightTitle") ?: ""
        mWebViewPanel?.leftTitle = intent.getStringExtra("leftTitle") ?: ""
        mWebViewPanel?.isHalfWidth = intent.getBooleanExtra("isHalfWidth" , false)

        mWebViewPanel?.addToParent(this)

        // Any tap that reaches mFrame closes the whole screen.
        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // Back is swallowed while the last panel's content view still has a mPreView; only when it
        // is null does default back handling run.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * Proxy callback: removing every panel leaves nothing to show, so the activity finishes.
     */
    override fun removeAllFromParent() {
        this.finish()
    }

    // Its only panel is gone (the page's back button): the screen closes.
    override fun removeFromParent() = finish()

    companion object {

        @JvmStatic
        fun createIntent(mContext :Context, leftTitle : String = "" , rightTitle : String? = "" ,isHalfWidth :Boolean = false, url : String = ""): Intent
            = Intent(mContext, WebViewActivityJin::class.java).apply {
            putExtra("leftTitle", leftTitle)
            putExtra("rightTitle", rightTitle)
            putExtra("url", url)
            putExtra("isHalfWidth", isHalfWidth)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        @JvmStatic
        fun entry(mContext :Context, leftTitle : String = "" , rightTitle : String? = "" ,url : String = ""){
            // Always starts the screen at full width.
            mContext.startActivity(createIntent(mContext , leftTitle , rightTitle , false ,url))
        }

        @JvmStatic
        fun entryForResult(mActivity :Activity, leftTitle : String = "" , rightTitle : String = "" ,isHalfWidth : Boolean = false, url : String = "" , requestCode : Int){
            createIntent(mActivity, leftTitle , rightTitle , isHalfWidth ,url).also{
                it.putExtra("isHalfWidth" ,isHalfWidth)
                // Clears the NEW_TASK flag that createIntent added, so the result comes back to
                // the calling activity's task.
                it.flags = it.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
                mActivity.startActivityForResult(it,requestCode)
            }

        }
    }


}
