// Stand-in for the SDK's server: what a path handler gets (the decrypted request) and gives back
// (data for a {"code":200,...} frame, or an ApiError).
package standin.server

/**
 * A path handler. It returns the frame's `data` (maps, lists, strings, numbers or null; Gson
 * writes them), or a [Reply] to set the frame's `message` too; it throws [ApiError] to answer
 * another code.
 */
fun interface Route {
    fun handle(request: ApiRequest): Any?
}

/** Success with a message of its own (StringClazzParse(ignore=true) hands the message on when data is empty). */
class Reply(val data: Any?, val message: String = ApiError.OK_MESSAGE)

/** A refused request: the frame's `code` and `message`. */
class ApiError(val code: Int, message: String) : Exception(message) {
    companion object {
        const val OK = 200
        const val OK_MESSAGE = "success"

        /** A request the server refuses (wrong password, missing field...). */
        const val FAIL = 201

        /** The SDK treats 400 as "session expired": it signs out and tells the game. */
        const val SESSION_EXPIRED = 400
        const val BAD_SIGN = 403
        const val NOT_FOUND = 404
        const val SERVER_ERROR = 500

        @JvmStatic
        fun fail(message: String) = ApiError(FAIL, message)
    }
}

/** A file part of a multipart post. */
class UploadedFile(val fileName: String, val contentType: String, val bytes: ByteArray)

/** One decrypted, sign-checked request. */
class ApiRequest(
    val server: StandInServer,
    /** The request path, e.g. "/api"; it is also the `action` the SDK signed. */
    val path: String,
    /** The decrypted params: the SDK's own (rand, device, idfa, uid, token, time...) and the caller's. */
    val params: Map<String, String>,
    /** Multipart file parts by field name (HttpHelper.upLoad sends its file as "name"). */
    val files: Map<String, UploadedFile> = emptyMap(),
    /** Request headers by lower-case name (first value). */
    val headers: Map<String, String> = emptyMap()
) {
    val state: ServerState get() = server.state

    /** The param, or "" when absent. */
    fun param(name: String): String = params[name].orEmpty()

    /** The param; a missing or empty one refuses the request. */
    fun required(name: String): String =
        params[name]?.takeIf { it.isNotEmpty() } ?: throw ApiError.fail("missing $name")

    /** The param as a page number (from 1); 1 when absent or not a number. */
    fun page(name: String = "page"): Int = param(name).trim().toIntOrNull()?.coerceAtLeast(1) ?: 1

    /** The device id the SDK sends (DeviceUtils.getUniqueDeviceId); login tokens are encrypted for it. */
    val idfa: String get() = param("idfa")

    /** The signed-in user named by `uid` and `token`, or null. */
    fun user(): User? {
        val uid = param("uid")
        if (uid.isEmpty() || !state.tokens.check(uid, param("token"))) return null
        return state.users.byUid(uid)
    }

    /** The signed-in user; without a valid token the answer is code 400 (session expired). */
    fun requireUser(): User = user() ?: throw ApiError(ApiError.SESSION_EXPIRED, "Your login has expired, please log in again")
}
