package cn.seltazo.assis.utils.af_support

import android.util.Log
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.AppInfo

/**
 * AppsFlyer (归因统计) hook. The AppsFlyer SDK is not part of this build, so onInit only records
 * that analytics started, for this app and channel, in the log.
 */
object KKLibUtil {

    private const val TAG = "KKLibUtil"

    private var isInit = false

    @JvmStatic
    fun onInit() {
        if (isInit) return
        isInit = true
        val context = ArenTry.getContext()
        Log.d(
            TAG,
            "onInit: analytics for ${context.packageName}, channel ${AppInfo.gameChannel(context)}" +
                    " (AppsFlyer not included: nothing is sent)"
        )
    }
}
