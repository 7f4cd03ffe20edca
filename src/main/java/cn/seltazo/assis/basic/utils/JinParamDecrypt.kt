/*
 * Builds the encrypted parameter set for a request to the given action path. onEncrypt merges the
 * caller's parameters with device, build, app and session fields in a TreeMap whose sort direction
 * is picked at random. It signs the joined values with Base64 and then MD5, and encrypts the JSON
 * of the remaining fields with keys derived from the game settings. The three outputs are stored
 * under names from generateKey, which appends random characters from source, a tag and its
 * position to the game ID.
 */
package cn.seltazo.assis.basic.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64

import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.jin_setting.JinSettings
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils

import com.google.gson.Gson

import java.util.TreeMap

open class JinParamDecrypt {

    open fun onEncrypt(
        url: String,
        param: Map<String, Any?>
    ): MutableMap<String, Any?> {
        val gson = Gson()
        val params = LinkedHashMap<String, Any?>()
        params.putAll(param)
        // i is 0 to 9; its parity sets the key order (for example, 7 gives descending), and it is
        // sent as rand. A null key compares as an empty string.
        val i = (10 * Math.random()).toInt()
        // rand 为偶数时升序，奇数时降序
        val bMap: MutableMap<String, String?> =
            TreeMap(Comparator { obj: String?, anotherString: String? ->
                (if (i % 2 == 0) if (obj == null) "" else obj
                else if (anotherString == null) "" else anotherString).compareTo(
                    (if (i % 2 == 0) if (anotherString == null) "" else anotherString else if (obj == null) "" else obj)
                )
            })
        bMap["rand"] = i.toString()
        bMap["aps"] = JinSettings.getInstance().gameId
        val uUID: String = DeviceUtil.getUUID(JinContext.getContext())
        bMap["device"] = uUID
        val mUniqueDeviceId = DeviceUtils.getUniqueDeviceId()
        bMap["idfa"] = mUniqueDeviceId
        // Only for these two paths, onlyident is added to the caller's parameters, so it enters
        // the map together with them.
        if ("/auth" == url || "/authorize" == url) {
            params["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }

        bMap["game"] = JinSettings.getInstance().gameId ?: ""

        bMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        bMap["imei"] = DeviceUtil.getUUID(JinContext.getContext())
        bMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        bMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        bMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        bMap["sdkVersion"] = AppInfo.gameVersion(JinContext.getContext())

        bMap["key"] = JinSettings.getInstance().gameKey
        bMap["action"] = url
        bMap["encrypt"] = "1"

        bMap["uid"] = AuthInfo.getUserid()
        bMap["token"] = AuthInfo.getToken()
        // Caller values overwrite any field of the same name set above and are stored through
        // toString, so a null value becomes the text "null".
        for ((key, value) in params) {
            bMap[key] = value.toString()
        }
        // time is written after the caller's parameters, so a caller-supplied time is replaced.
        bMap["time"] = (System.currentTimeMillis() / 1000).toString()
        val buffer = StringBuilder()
        // Only the values are joined, in TreeMap order, so the same data gives a different
        // signature in ascending and descending order.
        for (v in bMap.values) {
            buffer.append(v)
        }
        val b = buffer.toString().toByteArray()
        // Flag 0 is Base64.DEFAULT, which inserts line breaks; these are stripped on the next
        // line.
        val s = Base64.encodeToString(b, 0)//Base64编码
        val signSource = s.replace("\n", "")
        // action, key and game count toward the signature but are removed before the JSON is
        // built, so gameKey is not part of the encrypted payload.
        bMap.remove("action")
        bMap.remove("key")
        bMap.remove("game")
        val js = gson.toJson(bMap)
        var encrypted = ""
        // If the digest is 24 characters or shorter, or encryption throws, encrypted stays empty
        // and is sent that way.
        try {
            val gameIdMd5 = MD5Util.toMd5(JinSettings.getInstance().gameId)
            if (gameIdMd5.length > 24) {
                val key =
                    MD5Util.toMd5(JinSettings.getInstance().gameKey)

                // The IV is characters 5 through 23 of the game ID digest, which is 19 characters.
                val iv = gameIdMd5.substring(5, 24)

                encrypted = ApiCrypter.encrypt(js, key, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The key names are random on every call, so the same request gets different keys each
        // time.
        val result = HashMap<String, Any?>()
        result.putAll(
            mapOf(
                generateKey("g") to JinSettings.getInstance().gameId,
                generateKey("s") to MD5Util.toMd5(signSource),
                generateKey("d") to encrypted
            )
        )
        return result
    }


    // 游戏ID + 随机字符（在随机位置插入 tag）+ 插入位置
    protected open fun generateKey(tag: String): String {
        // Throws NullPointerException when gameId is null.
        val keyStr = StringBuilder(JinSettings.getInstance().gameId!!)
        val randomLength = (2..8).random()
        // The shuffle takes randomLength distinct characters, because source has no repeated
        // characters.
        val randomChars = source.toCharArray().map { it.toString() }.shuffled()
            .subList(0, randomLength).joinToString("")

        val insertIndex = (0 until randomLength).random()
        val insertChar = tag

        // The tag replaces the character at insertIndex, counted from the end. Example: "aBc7"
        // with index 1 reverses to "7cBa", becomes "7gBa" with tag g, and reverses back to "aBg7".
        val randomReversed =
            randomChars.reversed().toCharArray().map { it.toString() }.toMutableList()
                .also { it[insertIndex] = insertChar }
                .joinToString("").reversed()

        // Continuing the example, the key becomes the gameId followed by "aBg71".
        return keyStr.append(randomReversed).append(insertIndex).toString()
    }

    // 密钥字符池
    protected open val source = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

}
