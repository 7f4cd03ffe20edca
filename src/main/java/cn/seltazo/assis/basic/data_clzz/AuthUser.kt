/*
 * Models a logged-in user as Gson reads it, with the server token kept encrypted in tk. The plain
 * token lives in mTokenPri, which refreshToken fills and the token getter fills lazily on first
 * read. Identity rests entirely on userid: toString, equals, hashCode and the companion's dedup
 * all use it. The companion lists users by id, newest login first.
 */
package cn.seltazo.assis.basic.data_clzz

import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.MD5Util
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.HashSet

data class AuthUser constructor(
    @SerializedName("token")
    val tk: String? = null,
    @SerializedName("uid")
    val userid: String? = null,
    @SerializedName("nick")
    val user: String? = null,
    @SerializedName("notice")
    val notice: String? = null,
    @SerializedName("tips")
    val tips: String? = null,
    @SerializedName("vip")
    val vipIndex: Int = 0,
    @SerializedName("yz")
    val mYz: Int = 0,
    @SerializedName("yztime")
    val yzTime: String? = null,
    @SerializedName("edition")
    val edition: String? = null,
    @SerializedName("version")
    val version: Int = 0,
    @SerializedName("force")
    val force: Int = 0,
    @SerializedName("download")
    val download: String? = null,
    @SerializedName("auth")
    val auth: Int = 0,
    @SerializedName("openpay")
    val openPay: Int = 0,
    @SerializedName("info")
    var infoConfig: InfoConfig? = null,
    @SerializedName("lastLogInTime")
    var lastLogInTime: Long = 0L,
    @SerializedName("mLogInType")
    var mLogInType: String = "",
    @SerializedName("mTokenPri")
    private var mTokenPri: String = ""
) {

    val token: String
        get() {
            // An empty cached value triggers a decrypt on first read. Later reads return the
            // cached value without decrypting again.
            return if (mTokenPri.isEmpty()) {
                refreshToken();
                mTokenPri
            } else mTokenPri
        }

    override fun equals(other: Any?): Boolean {
        // Two users with the same userid are equal even if every other field differs. Users whose
        // userid is null both compare as "null".
        if (other is AuthUser) return toString() == other.toString()
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String {
        return userid.toString()
    }

    // Decrypts the server token with keys derived from the game id, device id and game key
    fun refreshToken() {
        val tokenIv = MD5Util.toMd5(JinSettings.getInstance().gameId + DeviceUtils.getUniqueDeviceId()).reversed()
        // Takes 16 characters, from 12 up to 28, of the reversed MD5 string.
        val decodePwd = MD5Util.toMd5(JinSettings.getInstance().gameKey).reversed().substring(12, 28)
        mTokenPri = ApiCrypter.decrypt(tk, tokenIv, decodePwd)
    }

    companion object {
        @JvmStatic
        fun distinctById(ls: List<AuthUser>): List<AuthUser> {
            // Keeps the first user seen for each id and drops later ones, keeping input order.
            val has = HashSet<String>()
            val back: MutableList<AuthUser> = ArrayList()
            for (i in ls) {
                if (has.add(i.toString())) {
                    back.add(i)
                }
            }
            return back
        }

        @JvmStatic
        fun order(ls: List<AuthUser>): List<AuthUser> {
            // Dedup runs before the sort, so the surviving duplicate is the first in the input,
            // not the newest. For [A(5), A(9), B(7)] this gives [B(7), A(5)].
            return distinctById(ls).sortedByDescending { it.lastLogInTime }
        }
    }
}
