package cn.seltazo.assis.utils

import android.content.Context
import cn.seltazo.assis.basic.utils.AppInfo

/**
 * 渠道
 *
 * The channel this build was made for: the manifest meta-data july_CHANNEL (AppInfo), sent as
 * "inv" when an account is made or signed in; null when the manifest has none.
 */
object ChannelUtil {

    @JvmStatic
    fun getChannel(context: Context?): String? {
        if (context == null) return null
        val channel: String? = AppInfo.gameChannel(context)
        return if (channel.isNullOrEmpty()) null else channel
    }
}
