/*
 * Shows an update prompt when the logged-in user's server version is newer than the number built
 * into the app. The single instance is made on the first getInstance call and reused after that.
 * showDialog returns silently if there is no top activity, no logged-in user, or the built-in
 * number is not plain digits. Otherwise a confirm popup asks the user to update, and confirming
 * opens the download link with a view intent. The user's force flag controls whether the prompt
 * can be dismissed.
 */
package cn.seltazo.assis.vers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.utils.AppInfo
import com.blankj.utilcode.util.ActivityUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.impl.ConfirmPopupView

class Vers private constructor() {
    companion object {
        private var mInstance: Vers? = null

        @JvmStatic
        fun getInstance(): Vers {
            // Created on the first call and kept in mInstance for every later call.
            var instance = mInstance
            if (instance == null) {
                instance = Vers()
                mInstance = instance
            }
            return instance
        }
    }

    fun showDialog() {
        val topActivity: Activity = ActivityUtils.getTopActivity() ?: return
        val info: AuthUser = AuthInfo.getLogInUser() ?: return

        // A string resource holds this build's update number, which is then read as an integer.
        val verInfo = topActivity.getString(R.string.july_sdk_update_num)
        if (!TextUtils.isDigitsOnly(verInfo)) {
            return
        }
        val appVers = verInfo.toInt()

        // Prompts only when the server is strictly newer: version 12 against a built-in 10 shows
        // the popup, while 10 against 10 does not.
        if (info.version > appVers) {
            // A force of 1 hides the cancel ("not now") button and blocks dismissal by back, outside
            // touch or confirm. Any other value shows cancel and allows all three.
            val force = info.force == 1
            val download = info.download
            val context: Context = topActivity
            val appName = AppInfo.getAppVersionName(context)
            // The message shows the installed version name next to the server's edition text.
            val serVers = info.edition
            val builder: ConfirmPopupView = XPopup.Builder(context).apply {
                dismissOnBackPressed(info.force != 1)
                dismissOnTouchOutside(info.force != 1)
                autoDismiss(info.force != 1)
            }.asConfirm(topActivity.getString(R.string.str_app_update),
                    topActivity.getString(R.string.str_app_update_message, appName, serVers)
                ) {
                    // A view intent on the download URL lets the system choose which app opens the
                    // link.
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(download)
                    }
                    topActivity.startActivity(intent)
                }
                .setConfirmText(topActivity.getString(R.string.str_immediately_update))
                .setCancelText(topActivity.getString(R.string.str_not_update))
            // Set on the built popup before show, so it takes effect when the popup first appears.
            builder.isHideCancel = force
            builder.show()
        }
    }
}
