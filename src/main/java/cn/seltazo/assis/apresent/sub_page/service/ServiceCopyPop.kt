/*
 * Shows a centered popup whose one text line offers to open another app named by mTitle, and
 * tapping that line sets onIntent and closes the popup. Set mTitle before the popup is created,
 * because onCreate reads it only once. Check onIntent after dismissal to learn whether the user
 * tapped.
 */
package cn.seltazo.assis.apresent.sub_page.service

import android.content.Context
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.hideSysUI
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.CenterPopupView

class ServiceCopyPop(context: Context) : CenterPopupView(context) {
    private var mCopyTxt : TextView? =null
    var onIntent = false
    var mTitle = ""
    override fun getImplLayoutId(): Int {
        return R.layout.main_july_service_copy_pop
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)
        mCopyTxt?.text = ArenTry.getContext().getString(R.string.july_third_app_intent_to,mTitle)

        mCopyTxt?.setOnClickListener {
            onIntent = true
            dismiss()
        }
    }

    /**
     * Limits the popup to 40% of the app screen width, so a width of 2400 px gives 960.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.4f).toInt()
    }

    /**
     * Hides the system UI again after every dismissal, whether or not the text was tapped.
     */
    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(getContext())
    }


}
