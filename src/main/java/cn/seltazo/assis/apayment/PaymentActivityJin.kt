/*
 * Hosts a payment panel in its own activity, taking the PlayingParam that entry stores in the
 * intent under "mParam". The panel is built inside the root container. Tapping the outer zone or
 * calling removeAllFromParent finishes the activity, and destruction ends the pay flow.
 */
package cn.seltazo.assis.apayment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.view_panel.PaymentViewPanel
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseActivityJin
import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView

import kotlin.jvm.JvmStatic

class PaymentActivityJin : JinBaseActivityJin(), ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_july_pay_activity_frame)
        val mParam: PlayingParam? = intent.getSerializableExtra("mParam") as PlayingParam
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            PaymentViewPanel(this, it).also { view ->
                view.setParam(mParam)
                view.addToParent(this)
            }
        }

        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            finish()
        }

    }

    override fun onBackPressedSupport() {
        // Back does nothing while the container's last content view has a non-null mPreView; only
        // otherwise does the default back handling run.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
        } else {
            super.onBackPressedSupport()
        }
    }


    override fun removeAllFromParent() {
        finish()
    }

    /**
     * Runs whenever the activity is destroyed, so the pay flow ends after back, an outer tap or
     * removeAllFromParent alike.
     */
    override fun onDestroy() {
        super.onDestroy()
        //关闭Pay流程
        ArenTry.onPaying().payingEnd()
    }

    companion object {
        @JvmStatic
         fun entry(mActivity: Activity, mParam: PlayingParam) {
            val mIntent = Intent(mActivity, PaymentActivityJin::class.java)
            mIntent.putExtra("mParam", mParam)
            mActivity.startActivity(mIntent)
        }
    }
}
