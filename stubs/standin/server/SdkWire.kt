// Stand-in for the SDK's server: the server's side of the SDK's wire protocol (see
// utils/GameParamDecrypt.kt, basic/data_clzz/AuthUser.kt, basic/jin_setting/JinSettings.kt),
// built on the SDK's own ApiCrypter and MD5Util.
package standin.server

import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.MD5Util
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SdkWire(val gameId: String, val gameKey: String) {

    // request data: key md5hex(GameKey), iv md5hex(GameID)[8:24]
    private val dataKey = MD5Util.toMd5(gameKey)
    private val dataIv = MD5Util.toMd5(gameId).substring(8, 24)

    // token and BaseUrl: iv reverse(md5hex(GameKey))[12:28]
    private val reversedIv = MD5Util.toMd5(gameKey).reversed().substring(12, 28)

    /**
     * The JSON text of a request's `data` field, or null when it does not decrypt. ApiCrypter
     * encrypts UTF-8 but its decrypt uses the platform charset, so this decodes as UTF-8 itself.
     */
    fun decryptData(hex: String): String? = try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(dataKey.toByteArray(), "AES"), IvParameterSpec(dataIv.toByteArray()))
        String(cipher.doFinal(ApiCrypter.hexToBytes(hex)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    /** The client's side of [decryptData]. */
    fun encryptData(json: String): String = ApiCrypter.encrypt(json, dataKey, dataIv)

    /**
     * The `sign` the SDK computes for these decrypted params: every value, in key order (ascending
     * when `rand` is even, descending when odd), of the params plus `game`, `key` (GameKey) and
     * `action` (the request path); concatenated, Base64-encoded without line breaks, then md5hex.
     */
    fun sign(params: Map<String, String>, game: String, action: String): String {
        val all = HashMap(params)
        all["game"] = game
        all["key"] = gameKey
        all["action"] = action
        val rand = params["rand"]?.toIntOrNull() ?: 0
        val keys = all.keys.sorted().let { if (rand % 2 == 0) it else it.reversed() }
        val joined = keys.joinToString("") { all.getValue(it) }
        return MD5Util.toMd5(Base64.getEncoder().encodeToString(joined.toByteArray(Charsets.UTF_8)))
    }

    /** A login token as AuthUser.refreshToken decrypts it on the device whose `idfa` this is. */
    fun encryptToken(token: String, idfa: String): String =
        ApiCrypter.encrypt(token, MD5Util.toMd5(gameId + idfa).reversed(), reversedIv)

    fun decryptToken(hex: String, idfa: String): String? =
        ApiCrypter.decrypt(hex, MD5Util.toMd5(gameId + idfa).reversed(), reversedIv)

    /** The manifest `BaseUrl` value for [url], as JinSettings.getBaseUrl decrypts it. */
    fun encryptBaseUrl(url: String): String = ApiCrypter.encrypt(url, MD5Util.toMd5(gameId).reversed(), reversedIv)

    fun decryptBaseUrl(hex: String): String? = ApiCrypter.decrypt(hex, MD5Util.toMd5(gameId).reversed(), reversedIv)
}
