// Stand-in for TikTok's login API as the SDK calls it: UserInfoQuery (utils/third_auth/tiktok/model)
// sends its token, user-info and revoke calls through HttpHelper, so they arrive encrypted like
// every SDK request and read the SDK's answer frame. This server answers them on open.tiktokapis.com's
// paths, POST /v2/oauth/token/, GET /v2/user/info/, POST /v2/oauth/revoke/, both at its root and
// under /tiktok (UserInfoQuery's base address, the manifest meta-data TiktokApiBaseUrl, set to
// "/tiktok" = a path on this server, or to this server's baseUrl). Every code the TikTok SDK
// stand-in grants (AuthApi.TEST_AUTH_CODE_PREFIX + random) belongs to one test TikTok user.
package standin.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The test TikTok user, and the codes and access tokens handed out. */
class TikTokAccounts {
    @Volatile
    var openId: String = "tiktok-test-open-id-0001"

    @Volatile
    var displayName: String = "TikTok Tester"

    /** The prefix of the codes the TikTok SDK stand-in grants. */
    @Volatile
    var codePrefix: String = "test-tiktok-code-"

    private val usedCodes = ConcurrentHashMap.newKeySet<String>()
    private val tokens = ConcurrentHashMap<String, String>()

    /** An access token for a granted code (once per code); null when the code is unknown or used. */
    fun exchange(code: String): String? {
        if (!code.startsWith(codePrefix) || code.length <= codePrefix.length || !usedCodes.add(code)) return null
        val token = "act." + UUID.randomUUID().toString().replace("-", "")
        tokens[token] = openId
        return token
    }

    fun openIdOf(accessToken: String): String? = tokens[accessToken]

    fun revoke(accessToken: String): Boolean = tokens.remove(accessToken) != null
}

object TikTokRoutes {

    const val TOKEN_PATH = "/v2/oauth/token/"
    const val USER_INFO_PATH = "/v2/user/info/"
    const val REVOKE_PATH = "/v2/oauth/revoke/"

    /** The base paths the routes are served under: the root, and the manifest's TiktokApiBaseUrl "/tiktok". */
    val BASES = listOf("", "/tiktok")

    @JvmStatic
    fun install(server: StandInServer) {
        for (base in BASES) {
            server.route(base + TOKEN_PATH, ::token)
            server.route(base + USER_INFO_PATH, ::userInfo)
            server.route(base + REVOKE_PATH, ::revoke)
        }
    }

    /** {code, client_key, client_secret, grant_type, redirect_uri, code_verifier}: TiktokAccessTokenResponse. */
    private fun token(req: ApiRequest): Any {
        if (req.param("grant_type") != "authorization_code") throw ApiError.fail("unsupported_grant_type: ${req.param("grant_type")}")
        if (req.param("client_key").isEmpty()) throw ApiError.fail("invalid_client: client_key is missing")
        if (req.param("code_verifier").isEmpty()) throw ApiError.fail("invalid_request: code_verifier is missing")
        val accessToken = req.state.tiktok.exchange(req.param("code").trim())
            ?: throw ApiError.fail("invalid_grant: the authorization code is invalid or was already used")
        return linkedMapOf(
            "open_id" to req.state.tiktok.openId,
            "scope" to "user.info.basic",
            "access_token" to accessToken,
            "expires_in" to 86400,
            "refresh_token" to "rft." + UUID.randomUUID().toString().replace("-", ""),
            "refresh_expires_in" to 31536000,
            "token_type" to "Bearer"
        )
    }

    /** GET with header "Authorization: Bearer <access token>": UserInfoResponse {error, data{user{open_id, union_id, avatar_url, display_name}}}. */
    private fun userInfo(req: ApiRequest): Any {
        val accessToken = req.headers["authorization"].orEmpty().trim().removePrefix("Bearer").trim()
        val openId = req.state.tiktok.openIdOf(accessToken)
            ?: throw ApiError.fail("access_token_invalid: the access token is invalid or has expired")
        return mapOf(
            "error" to mapOf("code" to "ok", "message" to "", "log_id" to UUID.randomUUID().toString()),
            "data" to mapOf("user" to mapOf(
                "open_id" to openId,
                "union_id" to "union-$openId",
                "avatar_url" to StartupRoutes.picture(req, "avatar_tiktok"),
                "display_name" to req.state.tiktok.displayName
            ))
        )
    }

    /** {token, client_key, client_secret}: ends the access token. */
    private fun revoke(req: ApiRequest): Any {
        req.state.tiktok.revoke(req.param("token"))
        return Reply(null, "revoked")
    }
}
