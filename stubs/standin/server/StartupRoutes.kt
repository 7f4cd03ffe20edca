// Stand-in for the SDK's server: the paths the SDK calls when it starts (WorkGroundKt: /api,
// /config, /menuRed, /error), the picture upload (/imagesUpload, UploadImgUtil) and the GET
// pages that serve the pictures these answers point at.
package standin.server

import java.net.URLConnection
import java.net.URLEncoder

object StartupRoutes {

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/api", ::api)
        server.route("/config", ::config)
        server.route("/menuRed", ::menuRed)
        server.route("/error", ::crashLog)
        server.route("/imagesUpload", ::imagesUpload)
        server.page("/static/") { path, _ -> staticPicture(path) }
        server.page("/files/") { path, _ -> uploadedFile(server, path) }
    }

    /** ApiEntity: the server's own address as `url` (every later call goes there), contacts, consent text. */
    private fun api(req: ApiRequest): Any {
        val s = req.state.settings
        return mapOf(
            "url" to req.server.baseUrl,
            "email" to s.emails,
            "line" to s.lines,
            "WeChat" to s.weChats,
            "time" to System.currentTimeMillis() / 1000,
            "protocol" to s.protocol
        )
    }

    /**
     * GameConfigBean. `menu` holds the user-centre tabs as {"id": pageId, "status": 1 shown | -1 hidden}
     * (read through GameConfigBean.buttonConfigLs: MenuButtonConfig.id / status).
     */
    private fun config(req: ApiRequest): Any {
        val s = req.state.settings
        val base = req.server.baseUrl
        return mapOf(
            "gameBackground" to "$base/static/game_bg.png",
            "companyInformation" to s.companyInformation,
            "sdkBackGround" to "$base/static/sdk_bg.png",
            "gamePackageDes" to s.gamePackageDes,
            "googlePayNews" to s.googlePayNews,
            "isTourist" to s.isTourist,
            "menu" to s.menu.map { mapOf("id" to it, "status" to if (it in s.hiddenMenu) -1 else 1) }
        )
    }

    /**
     * MenuButtonReadStatusWrapper: the signed-in user's unread count per tab, as
     * {"list": [{"id": pageId, "status": count}]} (its toMap() gives pageId -> count, "0" = no red dot):
     * see ServerState.unreadCount.
     */
    private fun menuRed(req: ApiRequest): Any {
        val user = req.requireUser()
        val s = req.state.settings
        return mapOf("list" to s.menu.map { mapOf("id" to it, "status" to req.state.unreadCount(user, it).toString()) })
    }

    /** Stores the crash log the SDK saved on its last crash. */
    private fun crashLog(req: ApiRequest): Any {
        req.state.crashLogs += CrashLog(req.param("uid"), req.param("device"), req.required("error"), System.currentTimeMillis())
        return Reply(null, "received")
    }

    /** Keeps the file part "name"; answers {"info": {"file_id", "file_name": its URL on this server}}. */
    private fun imagesUpload(req: ApiRequest): Any {
        val file = req.files["name"] ?: throw ApiError.fail("no file uploaded")
        val contentType = if (file.contentType == "application/octet-stream")
            URLConnection.guessContentTypeFromName(file.fileName) ?: file.contentType else file.contentType
        val stored = req.state.uploads.put(UploadedFile(file.fileName, contentType, file.bytes), req.user()?.uid)
        val name = URLEncoder.encode(stored.fileName, "UTF-8").replace("+", "%20")
        return mapOf("info" to mapOf("file_id" to stored.id, "file_name" to "${req.server.baseUrl}/files/${stored.id}/$name"))
    }

    private val pictures = mapOf(
        "/static/game_bg.png" to lazy { Png.gradient(360, 640, 0x1E3C72, 0x2A5298) },
        "/static/sdk_bg.png" to lazy { Png.gradient(360, 640, 0x232526, 0x414345) }
    )
    private val drawn = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    /**
     * The two backgrounds above, and any other /static/<name>.png the answers point at (icons,
     * banners, avatars), drawn in colours taken from the name: a banner_* is 640x240, a *_bg
     * 360x640, anything else a 96x96 icon.
     */
    private fun staticPicture(path: String): StandInServer.Content? {
        pictures[path]?.let { return StandInServer.Content("image/png", it.value) }
        val name = path.removePrefix("/static/")
        if (!name.endsWith(".png") || name.length <= 4 || !name.dropLast(4).all { it.isLetterOrDigit() || it == '_' || it == '-' }) return null
        val bytes = drawn.getOrPut(name) {
            val h = name.hashCode()
            val top = h and 0xFFFFFF
            val bottom = (h * 31 + 0x55AA33) and 0xFFFFFF
            when {
                name.startsWith("banner") -> Png.gradient(640, 240, top, bottom)
                name.dropLast(4).endsWith("_bg") -> Png.gradient(360, 640, top, bottom)
                else -> Png.gradient(96, 96, top, bottom)
            }
        }
        return StandInServer.Content("image/png", bytes)
    }

    /** The URL of a picture [staticPicture] serves, e.g. picture(req, "pay_alipay"). */
    internal fun picture(req: ApiRequest, name: String): String = "${req.server.baseUrl}/static/$name.png"

    /** /files/<id>/<name> */
    private fun uploadedFile(server: StandInServer, path: String): StandInServer.Content? {
        val id = path.removePrefix("/files/").substringBefore('/')
        val file = server.state.uploads.get(id) ?: return null
        return StandInServer.Content(file.contentType, file.bytes)
    }
}
