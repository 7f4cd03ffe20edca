// Stand-in for the SDK's server: a plain in-memory HTTP server on loopback (JDK
// com.sun.net.httpserver). It takes the SDK's encrypted form posts (`game`, `data`, `sign`, see
// utils/GameParamDecrypt.kt), decrypts and sign-checks them, hands the params to the handler of
// the request path and answers the JSON frame basic/http_helper/ParseExt.kt reads:
// {"code":200,"message":"...","success":true,"extend":"","data":...}, or another code with a message.
package standin.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Usage:
 * ```
 * val server = StandInServer.create().start()   // GameID/GameKey/port from StandInDefaults
 * server.baseUrl                                // "http://127.0.0.1:18765"
 * server.route("/login") { req -> ...; mapOf("uid" to ...) }   // add a path
 * server.close()
 * ```
 * A handler ([Route]) gets the decrypted [ApiRequest] and returns the frame's data, or throws
 * [ApiError]. GET requests are answered by [page] handlers chosen by path prefix (pictures,
 * uploaded files, web pages); a GET carrying the SDK's encrypted `game`/`data`/`sign` in its
 * query (HttpHelper.get) to a path that has a route is answered by the route, like a post.
 */
class StandInServer @JvmOverloads constructor(
    val gameId: String = StandInDefaults.GAME_ID,
    val gameKey: String = StandInDefaults.GAME_KEY,
    /** 0 = any free port. */
    private val requestedPort: Int = StandInDefaults.port()
) : AutoCloseable {

    /** A GET answer: content type and bytes. */
    class Content(val contentType: String, val bytes: ByteArray) {
        companion object {
            @JvmStatic
            fun html(text: String) = Content("text/html; charset=utf-8", text.toByteArray(Charsets.UTF_8))
        }
    }

    /** What a [RawPage] gets: the path, the query as sent and decoded, and the headers (lower-case names). */
    class PageRequest(val path: String, val rawQuery: String, val query: Map<String, String>, val headers: Map<String, String>)

    /** Like [Page], for pages that read the query as sent (e.g. a query that is not a url-encoded form). */
    fun interface RawPage {
        fun get(request: PageRequest): Content?
    }

    /** Answers a GET whose path starts with its prefix; null = not found. */
    fun interface Page {
        fun get(path: String, query: Map<String, String>): Content?
    }

    /** One handled post, for hosts and tests to look at. */
    class Call(val path: String, val params: Map<String, String>, val code: Int, val message: String) {
        override fun toString() = "$path -> $code $message"
    }

    val wire = SdkWire(gameId, gameKey)
    val state = ServerState()
    val calls: MutableList<Call> = CopyOnWriteArrayList()

    private val routes = ConcurrentHashMap<String, Route>()
    private val pages = ConcurrentHashMap<String, RawPage>()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Adds (or replaces) the handler of a post path, e.g. "/login". */
    fun route(path: String, route: Route): StandInServer {
        routes[path] = route
        return this
    }

    /** Adds (or replaces) the GET handler for paths starting with [prefix], e.g. "/static/". */
    fun page(prefix: String, page: Page): StandInServer {
        pages[prefix] = RawPage { page.get(it.path, it.query) }
        return this
    }

    /** Adds (or replaces) a GET handler that reads the raw query, for paths starting with [prefix]. */
    fun rawPage(prefix: String, page: RawPage): StandInServer {
        pages[prefix] = page
        return this
    }

    fun paths(): Set<String> = routes.keys.toSortedSet()

    @Synchronized
    fun start(): StandInServer {
        check(http == null) { "already started" }
        val server = try {
            HttpServer.create(InetSocketAddress(StandInDefaults.loopback(), requestedPort), 0)
        } catch (e: java.io.IOException) {
            throw IllegalStateException("cannot listen on loopback port $requestedPort (set -D${StandInDefaults.PORT_PROPERTY}=<port>)", e)
        }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "standin-server").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        executor = pool
        return this
    }

    /** The port listened on (the real one when started with 0). */
    val port: Int
        get() = http?.address?.port ?: error("not started")

    /** `http://<loopback>:<port>`, no trailing slash. */
    val baseUrl: String
        get() = StandInDefaults.baseUrl(port)

    @Synchronized
    override fun close() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        try {
            when (exchange.requestMethod.uppercase()) {
                "POST" -> post(exchange, path)
                "GET", "HEAD" -> get(exchange, path)
                else -> respond(exchange, 405, "text/plain", "method not allowed".toByteArray())
            }
        } catch (e: Exception) {
            System.err.println("[standin-server] $path: $e")
            respond(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun get(exchange: HttpExchange, path: String) {
        val rawQuery = exchange.requestURI.rawQuery.orEmpty()
        val query = try {
            FormBody.urlEncoded(rawQuery)
        } catch (e: IllegalArgumentException) {
            emptyMap()
        }
        if (routes.containsKey(path) && query.containsKey("data") && query.containsKey("game")) {
            answer(exchange, path, FormBody(query, emptyMap()))
            return
        }
        val page = pages.entries.filter { path.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
        val content = page?.get(PageRequest(path, rawQuery, query, headers(exchange)))
        if (content == null) {
            respond(exchange, 404, "text/plain", "not found: $path".toByteArray())
        } else {
            respond(exchange, 200, content.contentType, content.bytes)
        }
    }

    private fun post(exchange: HttpExchange, path: String) {
        val body = try {
            FormBody.parse(exchange.requestHeaders.getFirst("Content-Type"), exchange.requestBody.readBytes())
        } catch (e: ApiError) {
            respondFrame(exchange, Call(path, emptyMap(), e.code, e.message ?: ""), frame(e.code, e.message ?: "", null))
            return
        }
        answer(exchange, path, body)
    }

    private fun headers(exchange: HttpExchange): Map<String, String> =
        exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }

    /** Decodes the SDK's request (a post body or a GET query), runs the route and answers the frame. */
    private fun answer(exchange: HttpExchange, path: String, body: FormBody) {
        var params: Map<String, String> = emptyMap()
        val headers = headers(exchange)
        val frame: Map<String, Any?> = try {
            params = decode(body, path, headers["host"].orEmpty())
            val route = routes[path] ?: throw ApiError(ApiError.NOT_FOUND, "no such path: $path")
            when (val result = route.handle(ApiRequest(this, path, params, body.files, headers))) {
                is Reply -> frame(ApiError.OK, result.message, result.data)
                else -> frame(ApiError.OK, ApiError.OK_MESSAGE, result)
            }
        } catch (e: ApiError) {
            frame(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            System.err.println("[standin-server] $path failed: $e")
            e.printStackTrace()
            frame(ApiError.SERVER_ERROR, e.toString(), null)
        }
        respondFrame(exchange, Call(path, params, frame["code"] as Int, frame["message"] as String), frame)
    }

    private fun respondFrame(exchange: HttpExchange, call: Call, frame: Map<String, Any?>) {
        calls += call
        respond(exchange, 200, "application/json; charset=utf-8", gson.toJson(frame).toByteArray(Charsets.UTF_8))
    }

    /**
     * The decrypted params of a request whose `game` is ours and whose `sign` matches. The SDK
     * signs the address it was given: a path ("/login"), or a whole URL for calls made to an
     * absolute address (UserInfoQuery's TikTok calls), so both forms are tried.
     */
    private fun decode(body: FormBody, path: String, host: String): Map<String, String> {
        val game = body.fields["game"].orEmpty()
        val data = body.fields["data"].orEmpty()
        if (game != gameId) throw ApiError.fail("unknown game: $game")
        if (data.isEmpty()) throw ApiError.fail("no data")
        val json = wire.decryptData(data) ?: throw ApiError.fail("data does not decrypt")
        val params = LinkedHashMap<String, String>()
        JsonParser.parseString(json).asJsonObject.entrySet().forEach { (key, value) ->
            params[key] = when {
                value.isJsonNull -> "null"
                value.isJsonPrimitive -> value.asString
                else -> value.toString()
            }
        }
        val actions = linkedSetOf(path, baseUrl + path)
        if (host.isNotEmpty()) {
            actions += "http://$host$path"
            actions += "https://$host$path"
        }
        val sign = body.fields["sign"].orEmpty()
        if (actions.none { wire.sign(params, game, it).equals(sign, ignoreCase = true) }) {
            throw ApiError(ApiError.BAD_SIGN, "sign mismatch")
        }
        return params
    }

    private fun frame(code: Int, message: String, data: Any?): Map<String, Any?> = linkedMapOf(
        "code" to code,
        "message" to message,
        "success" to (code == ApiError.OK),
        "extend" to "",
        "data" to data
    )

    private fun respond(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        if (exchange.requestMethod.equals("HEAD", ignoreCase = true)) {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** A server with every path implemented so far (not started). */
        @JvmStatic
        @JvmOverloads
        fun create(
            gameId: String = StandInDefaults.GAME_ID,
            gameKey: String = StandInDefaults.GAME_KEY,
            port: Int = StandInDefaults.port()
        ): StandInServer = StandInServer(gameId, gameKey, port).also {
            StartupRoutes.install(it)
            AuthRoutes.install(it)
            PayRoutes.install(it)
            CentreRoutes.install(it)
            ChargeRoutes.install(it)
            ProfileRoutes.install(it)
            ServiceRoutes.install(it)
            TikTokRoutes.install(it)
            WebPages.install(it)
        }
    }
}
