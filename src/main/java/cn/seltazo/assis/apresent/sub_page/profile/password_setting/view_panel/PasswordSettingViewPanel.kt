/*
 * Shows a password-change form with an account label and original, new and confirm password
 * fields, in a panel as wide as its parent. Set the account text and reset mode first, because
 * initView copies both into the views once; the three getters then read back what was typed.
 */
package cn.seltazo.assis.apresent.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup): AbsViewPanel(context, mParentView) {
    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null
    private var mPrimaryPwFrame : View? = null
    private var mAccountTxt: String = ""
    /**
     * When false, initView hides the whole original-password frame. It starts true, so that field
     * shows unless a caller turns it off.
     */
    private var isResetPw = true

    override fun getLayoutId(): Int = R.layout.main_password_setting_view_holder




    /**
     * Each getter returns an empty string while its field is null, as before initView runs or if
     * the layout lacks that id.
     */
    fun getPrimaryPw():String = mPrimaryPw?.textString ?: ""

    fun getNewPw() :String = mNewPw?.textString ?: ""

    fun getConfirmPw(): String = mConfirmPw?.textString ?: ""



    fun setOnResetPw(isResetPw:Boolean){
        this.isResetPw = isResetPw
    }


    fun setOnAccountTxt(mAccountTxt:String){
        this.mAccountTxt = mAccountTxt
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)
        mAccount?.setText(mAccountTxt)
        if(!isResetPw){
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    /**
     * Keeps the base class's parameters and only widens them to match the parent.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

}
