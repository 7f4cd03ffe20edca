/*
 * Opens third-party chat apps from the application context, or shows a toast when the app is not
 * installed. The WeChat package name is read from a string resource once, when the object is first
 * used. LINE uses a fixed package name.
 */
package cn.seltazo.assis.utils

import android.content.ComponentName
import android.content.Intent
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.AppUtils

object JumpToThirdApp {

    private val wechatPackage = ArenTry.getContext().getString(R.string.service_wechat_package)

    /**
     * Holds the id passed to the latest onJumpToWechat call that found WeChat installed. No other
     * method sets it.
     */
    var mWechatId = ""



    fun onJumpToWechat(mWechatId: String){
        //如果安装微信
        if (AppUtils.isAppInstalled(wechatPackage)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Targets the launcher activity by explicit component name instead of asking the
            // package manager, unlike the two methods below.
            val cmp = ComponentName(wechatPackage, "$wechatPackage.ui.LauncherUI")
            intent.component = cmp
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            ArenTry.getContext().startActivity(intent)
            this.mWechatId=mWechatId
        } else {
            ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.no_wei_chat_app))
        }

    }

    fun onJumpToWechatAdd(mWechatId: String){
        //如果安装微信
        if (AppUtils.isAppInstalled(wechatPackage)) {
            // Assigning flags replaces any flags already on the launch intent instead of adding to
            // them.
            val intent = ArenTry.getContext().packageManager.getLaunchIntentForPackage(wechatPackage)
            intent?.apply {
                flags=Intent.FLAG_ACTIVITY_NEW_TASK
            }

            ArenTry.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.no_wei_chat_app))
        }

    }


    fun onJumpToLineAdd(mLineId: String){
        // The same launch pattern as onJumpToWechatAdd, with the package fixed here and its own
        // missing-app message.
        val lineAppPack = "jp.naver.line.android"
        //如果安装LINE
        if (AppUtils.isAppInstalled(lineAppPack)) {


            val intent = ArenTry.getContext().packageManager.getLaunchIntentForPackage(lineAppPack)
            intent?.apply {
                flags=Intent.FLAG_ACTIVITY_NEW_TASK
            }

            ArenTry.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.no_line_app))
        }

    }


}
