/*
 * Builds the body of signed, encrypted API requests and the keys attached to them. onEncrypt
 * merges caller parameters, device and app details, session credentials and role info into one
 * sorted map. It signs the values joined in that order, removes a few entries, and encrypts the
 * rest as JSON. Only game, data and sign are returned. generateKey appends to the game id a short
 * random string that carries a tag, followed by the tag's position.
 */
package cn.seltazo.assis.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.AppInfo
import cn.seltazo.assis.basic.utils.DeviceUtil
import cn.seltazo.assis.basic.utils.JinParamDecrypt
import cn.seltazo.assis.basic.utils.MD5Util
import cn.seltazo.assis.bchart.GamePartDelegate
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import java.util.TreeMap
import java.util.WeakHashMap

class GameParamDecrypt : JinParamDecrypt() {

    override fun onEncrypt(url: String, param: Map<String, Any?>): MutableMap<String, Any?> {
        val gson = Gson()

        val params: MutableMap<String, Any?> = mutableMapOf()
        params.putAll(param)


        // random is 0 to 9. Its parity picks ascending key order when even and descending when
        // odd, and the value is also sent as rand.
        val random = (Math.random() * 10).toInt()
        val finalParam = TreeMap<String, String>(Comparator { o1, o2 ->
            when (random % 2) {
                0 -> (o1 ?: "").compareTo(o2 ?: "")
                else -> (o2 ?: "").compareTo(o1 ?: "")
            }
        })
        finalParam["rand"] = "$random"
        finalParam["aps"] = AppInfo.gameChannel(JinContext.getContext())
        finalParam["device"] = DeviceUtil.getUUID(JinContext.getContext())
        finalParam["idfa"] = DeviceUtils.getUniqueDeviceId()
        // Only the /auth and /authorize actions get onlyident, and it goes into the caller map, so
        // it is copied into finalParam below.
        if (url=="/auth" || url=="/authorize"){
            params["onlyident"] = DeviceUtils.getUniqueDeviceId()!!
        }
        finalParam["game"] = ArenTry.getConfigurator().gameId ?: ""
        finalParam["isPhone"] = (if (PhoneUtils.isPhone()) 1 else 0).toString()
        finalParam["imei"] = DeviceUtil.getUUID(JinContext.getContext())

        var phoneModel = ""
        if (!TextUtils.isEmpty(Build.BRAND)){
            phoneModel=Build.BRAND
        }
        finalParam["phoneModel"] = phoneModel

        var model = ""
        if (!TextUtils.isEmpty(Build.MODEL)){
            model=Build.MODEL
        }

        finalParam["model"] = model
        finalParam["androidVersion"] = "${Build.VERSION.SDK_INT}"
        finalParam["sdkVersion"] = AppInfo.gameVersion(JinContext.getContext())
        finalParam["key"] = ArenTry.getConfigurator().gameKey

        finalParam["action"] = url


        finalParam["encrypt"] = "1"
        finalParam["uid"] = AuthInfo.getUserid()
        finalParam["token"] = AuthInfo.getToken()

        // Caller entries are added after the fixed fields, and role info is added after them, so a
        // later key such as uid or token replaces the earlier value. A null value becomes the text
        // null.
        params.forEach {
            finalParam.put(it.key, "${it.value}")
        }
        GamePartDelegate.getInstance().roleInfo().forEach {
            finalParam.put(it.key, "${it.value}")
        }
        finalParam["time"] = "${System.currentTimeMillis() / 1000}"

        val sb = StringBuilder()

        // The sign source is every value, without keys, joined in the map's order. For example,
        // rand=4 joins in ascending key order and rand=7 in descending, so the same data gives
        // different signatures.
        finalParam.values.forEach {
            sb.append(it)
        }
        var signSource = Base64.encodeToString(sb.toString().toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        // Base64.DEFAULT inserts line breaks, which are stripped before hashing.
        signSource = signSource.replace("\n", "")

        // action, key and game count toward the sign but are left out of the encrypted JSON. game
        // is sent in the clear in the result instead.
        finalParam.remove("action")
        finalParam.remove("key")
        finalParam.remove("game")
        var jsonParam = gson.toJson(finalParam)
        var encryptParam = ""
        try {
            val gameIdMd5 = MD5Util.toMd5(ArenTry.getConfigurator().gameId)
            Log.d(TAG, "onEncrypt: gameIdMd5 $gameIdMd5")
            // Encryption runs only when the digest is longer than 24 characters, because the IV
            // takes the 16 characters at indices 8 through 23. Otherwise, or if anything throws,
            // data stays empty.
            if (gameIdMd5.length>24) {
                val key = MD5Util.toMd5(ArenTry.getConfigurator().gameKey)
                val ivParams = gameIdMd5.substring(8, 24)
                encryptParam = ApiCrypter.encrypt(jsonParam, key, ivParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: dataSign $encryptParam")
        val resultMap = WeakHashMap<String, Any?>()
        resultMap.putAll(
            mutableMapOf(
                "game" to ArenTry.getConfigurator().gameId,
                "data" to encryptParam,
                "sign" to MD5Util.toMd5(signSource)
            )
        )

        return resultMap

    }

    /**
     * Takes ran characters from a shuffle of source and replaces the one at ranPos, counted from
     * the end, with tag. For example, with ran=3, picked abc and ranPos=0, the reversed cba
     * becomes Tba, which reverses back to abT, giving gameId + abT0. source needs at least ran
     * characters for subList, and gameId must be non-null.
     */
    override fun generateKey(tag: String): String {
        val key = StringBuilder(ArenTry.getConfigurator().gameId!!)
        val ran = (2..8).random()
        val randomStr = source.toCharArray()
        val list = randomStr.map { it.toString() }.toMutableList()
        var randomKey = list.shuffled().subList(0, ran).joinToString("")
        val ranPos = (0 until ran).random()
        randomKey = randomKey.reversed()
        val strTag = randomKey.map { it.toString() }.toMutableList()
        strTag[ranPos] = tag
        randomKey = strTag.joinToString("")
        randomKey = randomKey.reversed()
        return key.append(randomKey).append(ranPos).toString()
    }

    companion object {
        private const val TAG = "GameParamDecrypt"
    }
}
