package standin

import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.MD5Util
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.StandInDefaults
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import java.util.TreeMap

/** The server core against a client that encodes requests the way utils/GameParamDecrypt.kt does. */
class StandInServerTest {
    private val server = StandInServer.create(port = 0).start()

    @After
    fun stop() = server.close()

    /** GameParamDecrypt.onEncrypt: sign over all values in rand-parity key order, then encrypt without action/key/game. */
    private fun form(path: String, params: Map<String, String>, rand: Int = 3, game: String = server.gameId): Map<String, String> {
        val map = TreeMap<String, String>(if (rand % 2 == 0) naturalOrder<String>() else reverseOrder())
        map += mapOf("rand" to "$rand", "idfa" to "device-1", "game" to game, "key" to server.gameKey, "action" to path, "uid" to "", "token" to "")
        map += params
        val sign = MD5Util.toMd5(Base64.getEncoder().encodeToString(map.values.joinToString("").toByteArray()))
        listOf("action", "key", "game").forEach { map.remove(it) }
        val data = ApiCrypter.encrypt(Gson().toJson(map), MD5Util.toMd5(server.gameKey), MD5Util.toMd5(server.gameId).substring(8, 24))
        return mapOf("game" to game, "data" to data, "sign" to sign)
    }

    private fun post(path: String, fields: Map<String, String>): JsonObject {
        val body = fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val conn = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
        conn.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
    }

    @Test
    fun startupPaths() {
        for (rand in listOf(2, 7)) {
            val api = post("/api", form("/api", emptyMap(), rand))
            assertEquals(200, api["code"].asInt)
            assertEquals(server.baseUrl, api["data"].asJsonObject["url"].asString)
        }
        val config = post("/config", form("/config", emptyMap()))["data"].asJsonObject
        assertEquals(1, config["isTourist"].asInt)
        assertEquals(4, config["menu"].asJsonArray.size())

        assertEquals(200, post("/error", form("/error", mapOf("error" to "boom ✓")))["code"].asInt)
        assertEquals("boom ✓", server.state.crashLogs.single().text)

        // no valid token: session expired
        assertEquals(400, post("/menuRed", form("/menuRed", emptyMap()))["code"].asInt)
        val user = server.state.users.create("alice", "secret")
        user.unread[4] = 2
        val token = server.state.tokens.issue(user.uid)
        val red = post("/menuRed", form("/menuRed", mapOf("uid" to user.uid, "token" to token)))
        assertEquals(2, red["data"].asJsonObject["list"].asJsonArray[3].asJsonObject["num"].asInt)
    }

    @Test
    fun refusesBadRequests() {
        val tampered = form("/config", emptyMap()).toMutableMap().apply { put("sign", "0".repeat(32)) }
        assertEquals(403, post("/config", tampered)["code"].asInt)
        assertEquals(404, post("/nothing", form("/nothing", emptyMap()))["code"].asInt)
    }

    @Test
    fun tokenAndBaseUrlAsTheSdkDecryptsThem() {
        // AuthUser.refreshToken and JinSettings.getBaseUrl
        val key = MD5Util.toMd5(server.gameId + "device-1").reversed()
        val iv = MD5Util.toMd5(server.gameKey).reversed().substring(12, 28)
        assertEquals("tok", ApiCrypter.decrypt(server.wire.encryptToken("tok", "device-1"), key, iv))
        val meta = StandInDefaults.manifestBaseUrl(server.port, server.gameId, server.gameKey)
        assertEquals(server.baseUrl, ApiCrypter.decrypt(meta, MD5Util.toMd5(server.gameId).reversed(), iv))
        assertTrue(server.baseUrl.startsWith("http://127.0.0.1:"))
    }
}
