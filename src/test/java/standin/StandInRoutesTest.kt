package standin

import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.MD5Util
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import java.util.TreeMap

/** A few of the server's paths, called as utils/GameParamDecrypt.kt encodes requests. */
class StandInRoutesTest {
    private val server = StandInServer.create(port = 0).start()
    private var uid = ""
    private var token = ""

    @After
    fun stop() = server.close()

    private fun post(path: String, params: Map<String, String> = emptyMap()): JsonObject {
        val map = TreeMap<String, String>(mapOf("rand" to "4", "idfa" to "dev-1", "game" to server.gameId,
            "key" to server.gameKey, "action" to path, "uid" to uid, "token" to token) + params)
        val sign = MD5Util.toMd5(Base64.getEncoder().encodeToString(map.values.joinToString("").toByteArray()))
        listOf("action", "key", "game").forEach { map.remove(it) }
        val data = ApiCrypter.encrypt(Gson().toJson(map), MD5Util.toMd5(server.gameKey), MD5Util.toMd5(server.gameId).substring(8, 24))
        val conn = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write("game=${server.gameId}&data=$data&sign=$sign".toByteArray()) }
        return JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
    }

    private fun signIn(answer: JsonObject) {
        assertEquals(200, answer["code"].asInt)
        uid = answer["data"].asJsonObject["uid"].asString
        token = server.wire.decryptToken(answer["data"].asJsonObject["token"].asString, "dev-1")!!
    }

    private fun code(path: String, params: Map<String, String> = emptyMap()) = post(path, params)["code"].asInt

    @Test
    fun signInGiftAndChat() {
        signIn(post("/register", mapOf("user" to "carol", "pass" to "secret1", "verify" to "secret1")))
        assertEquals(201, code("/login", mapOf("user" to "carol", "pass" to "nope")))
        assertEquals(201, code("/register", mapOf("user" to "carol", "pass" to "secret1", "verify" to "secret1")))
        post("/sms", mapOf("user" to "13800001234", "type" to "login"))
        signIn(post("/mobile", mapOf("user" to "13800001234", "code" to server.state.lastSmsCode("13800001234", "login")!!)))

        assertEquals(200, code("/gift", mapOf("id" to "1")))
        assertEquals(201, code("/gift", mapOf("id" to "1")))

        val work = post("/serviceWorkOrderAdd", mapOf("content" to "help", "media" to ""))["data"].asJsonObject["info"].asJsonObject["work_id"].asString
        server.state.staffReply(work, "On it")
        val next = post("/serviceWorkOrderChatListNext", mapOf("work_id" to work, "chat_id" to "", "noreadList" to ""))
        assertEquals("On it", next["data"].asJsonObject["list"].asJsonArray[0].asJsonObject["content"].asString)

        assertEquals(200, code("/tiktok/v2/oauth/token/", mapOf("code" to "test-tiktok-code-1", "client_key" to "k",
            "grant_type" to "authorization_code", "code_verifier" to "v")))
        server.state.expireSessions(uid)
        assertEquals(400, code("/userMainCenter"))
    }
}
