/*
 * Centered popup whose width is capped at 60% of the app screen width (1080 px gives 648). Both
 * buttons dismiss it, but only tips_pw sets toPwSetting first, and the owning fragment's dismiss
 * callback reads that flag to decide where to go next.
 */
package cn.seltazo.assis.apresent.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.hideSysUI
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView

class AccountSettingPop(context: Context) :
    CenterPopupView(
        context
    ) {

    var toPwSetting = false


    override fun getImplLayoutId(): Int {
        return R.layout.main_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .6f).toInt()
    }



    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            toPwSetting= true
            dismiss()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        // hideSysUI runs after every dismissal, whichever button caused it.
        hideSysUI(context)
    }
}
