/*
 * These Robolectric tests rebuild the SDK's keys from JinSettings' gameId and gameKey. A key is
 * the reversed MD5 hex of its input. The IV is the 16 characters at indices 12 to 27 of the
 * reversed MD5 of gameKey. ApiCrypter output built this way is then compared with the manifest's
 * stored URL and with AuthUser's decrypted token.
 */
package cn.seltazo.assis.basic

import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.AppInfo
import cn.seltazo.assis.basic.utils.MD5Util
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keys the SDK derives from GameID and GameKey (manifest meta-data): base URL and session token. */
@RunWith(RobolectricTestRunner::class)
class SdkCryptoTest {

    private val settings = JinSettings.getInstance()
    private fun reversedMd5(text: String) = MD5Util.toMd5(text).reversed()

    @Test
    fun baseUrlIsTheManifestValueDecryptedWithTheGamesKeys() {
        val key = reversedMd5(settings.gameId)
        val iv = reversedMd5(settings.gameKey).substring(12, 28)
        val encrypted = ApiCrypter.encrypt("http://127.0.0.1:18765", key, iv)
        // Encrypting the known plain URL must reproduce the manifest's ciphertext exactly, which
        // holds only if encryption gives the same output for the same key and IV.
        assertEquals(encrypted, AppInfo.baseUrlCrypt(JinContext.getContext()))
        // before /api answers, every path goes to the decrypted base URL
        assertEquals("http://127.0.0.1:18765/login", settings.urlWrapperV2("/login"))
        // An absolute URL passes through urlWrapperV2 untouched; only paths get the base URL
        // prepended.
        assertEquals("https://other/x", settings.urlWrapperV2("https://other/x"))
    }

    @Test
    fun sessionTokenOpensOnlyWithThisDevicesKey() {
        val iv = reversedMd5(settings.gameKey).substring(12, 28)
        // The session key appends this device's unique id to gameId before hashing, so the same
        // token encrypts differently on each device.
        val mine = ApiCrypter.encrypt("token-123", reversedMd5(settings.gameId + DeviceUtils.getUniqueDeviceId()), iv)
        val user = Gson().fromJson("""{"token":"$mine","uid":"1"}""", AuthUser::class.java)
        // refreshToken replaces token in place with its decrypted text.
        user.refreshToken()
        assertEquals("token-123", user.token)

        // a token the server made for another device does not open here
        val another = ApiCrypter.encrypt("token-123", reversedMd5(settings.gameId + "another-device"), iv)
        // Only inequality is checked, so a different device id need not give an error; any other
        // result passes.
        assertNotEquals("token-123", ApiCrypter.decrypt(another, reversedMd5(settings.gameId + DeviceUtils.getUniqueDeviceId()), iv))
    }
}
