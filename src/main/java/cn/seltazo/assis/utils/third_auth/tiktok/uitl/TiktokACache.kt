package cn.seltazo.assis.utils.third_auth.tiktok.uitl

import android.content.Context
import android.content.SharedPreferences
import cn.seltazo.assis.arentry.ArenTry

/**
 * A small expiring string cache on SharedPreferences (file "TiktokACache"), used for the TikTok
 * access token. Each value is kept with the time it expires; an expired value reads as "" and is
 * removed.
 */
class TiktokACache private constructor(context: Context) {

    private val mPreferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "TiktokACache"
        private const val EXPIRE_SUFFIX = "_expire_time"

        private var mInstance: TiktokACache? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TiktokACache {
            var instance = mInstance
            if (instance == null) {
                instance = TiktokACache(ArenTry.getContext())
                mInstance = instance
            }
            return instance
        }
    }

    /**
     * Keeps value under key for saveTime seconds (0 or less: no expiry).
     */
    fun put(key: String, value: String, saveTime: Int) {
        val expireAt = if (saveTime > 0) System.currentTimeMillis() + saveTime * 1000L else 0L
        mPreferences.edit()
            .putString(key, value)
            .putLong(key + EXPIRE_SUFFIX, expireAt)
            .apply()
    }

    /**
     * The value kept under key, or "" when there is none or it has expired.
     */
    fun getAsString(key: String): String {
        val value = mPreferences.getString(key, null) ?: return ""
        val expireAt = mPreferences.getLong(key + EXPIRE_SUFFIX, 0L)
        if (expireAt > 0L && System.currentTimeMillis() > expireAt) {
            mPreferences.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply()
            return ""
        }
        return value
    }
}
