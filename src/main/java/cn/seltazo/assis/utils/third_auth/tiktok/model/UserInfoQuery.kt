/*
 * Wraps three TikTok OAuth web calls in callback functions: trading an authorization code for a
 * token, fetching the user's profile, and revoking a token. Each method builds a new HttpHelper
 * request against baseUrl and adds the app's client key and secret from TiktokManager where the
 * endpoint needs them. It then maps the request outcome onto a two-argument callback. Error
 * branches pass a null result and a message, and success passes a null error, so callers should
 * test the error argument first.
 */
package cn.seltazo.assis.utils.third_auth.tiktok.model

import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.utils.third_auth.tiktok.TiktokAccessTokenResponse as AccessTokenResponse
import cn.seltazo.assis.utils.third_auth.tiktok.TiktokManager
import com.blankj.utilcode.util.MetaDataUtils

/**
 * Keeps no state: baseUrl is a getter and TiktokManager is queried inside each method, so the
 * address and credentials are looked up again on every request.
 */
object UserInfoQuery {


    // TikTok's API address; the manifest meta-data TiktokApiBaseUrl replaces it when set (e.g. a
    // TikTok stand-in on loopback; a value without http is a path on the SDK's own server), and
    // the paths below are kept under it.
    private val baseUrl: String
        get() = MetaDataUtils.getMetaDataInApp("TiktokApiBaseUrl").takeUnless { it.isEmpty() || it == "null" }
            ?: "https://open.tiktokapis.com"

    /**
     * Access Token 是用户的唯一身份标识
     */
    fun getAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        callback: (response: AccessTokenResponse?, error: String?) -> Unit
    ) {
        // The code, redirect URI and verifier go as POST parameters; under PKCE the server checks
        // codeVerifier against the challenge sent when the code was issued, so it must come from
        // the same sign-in attempt.
        HttpHelper.newInstance()
            .url("${baseUrl}/v2/oauth/token/")
            .addParam("code", authCode)
            .addParam("client_key", TiktokManager.getInstance().tiktokClientKey())
            .addParam("client_secret", TiktokManager.getInstance().tiktokClientSecret())
            .addParam("grant_type", "authorization_code")
            .addParam("redirect_uri", redirectUri)
            .addParam("code_verifier", codeVerifier)
            .post(
                parse = ClazzParse(AccessTokenResponse::class.java),
                callback = {
                    // 请求成功或失败后的回调
                    it.successRaw {
                        // A raw success outcome is reported here as an error with a fixed message;
                        // only the parsed success branch yields a token.
                        callback(null, "Fetching access token failed. Please try again later.")
                    }
                    it.success { result ->
                        callback(result, null)
                    }
                    it.cancel {
                        // Cancellation also reports the fixed message, so the caller hears back on
                        // cancel too.
                        callback(null, "Fetching access token failed. Please try again later.")
                    }
                    it.failure { error ->
                        callback(null, error.msg)
                    }
                }
            )
    }


    /**
     * Tiktok为用户留存标识，用于在用户许可范围内、查询用户信息的凭证参数。
     */
    fun getUserInfo(
        accessToken: String,
        callback: (response: UserInfoTiktok?, error: String?) -> Unit
    ) {
        // The token is sent unchanged as the Authorization header, and only the four listed fields
        // are requested; success unwraps data["user"], which can be null, so the callback may then
        // get null for both arguments.
        HttpHelper.newInstance()
            .url("${baseUrl}/v2/user/info/")
            .addHeader("Authorization", accessToken)
            .addQuery("fields", "open_id,union_id,avatar_url,display_name")
            .get(
                parse = ClazzParse(UserInfoResponse::class.java),
                callback = {
                    // 请求成功或失败后的回调
                    it.successRaw {
                        callback(null, "Fetching access token failed. Please try again later.")
                    }
                    it.success { result ->
                        callback(result.getUserInfoData(), null)
                    }
                    it.cancel {
                        callback(null, "Fetching access token failed. Please try again later.")
                    }
                    it.failure { error ->
                        callback(null, error.msg)
                    }
                }
            )
    }

    fun revokeAccess(
        accessToken: String,
        callback: (response: String?, error: String?) -> Unit
    ) {
        // Uses postString with no parser, so only the raw-success branch carries a result; unlike
        // the other two methods, there is no parsed success handler.
        HttpHelper.newInstance()
            .url("${baseUrl}/v2/oauth/revoke/")
            .addParam("token", accessToken) // Access token 唯一身份标识
            .addParam("client_key", TiktokManager.getInstance().tiktokClientKey()) // Client Key tiktok Tiktok 分配给应用的唯一标识 AppKey。
            .addParam("client_secret", TiktokManager.getInstance().tiktokClientSecret()) // Client Secret tiktok Tiktok 分配给应用的唯一密钥 AppSecret。
            .postString(
                callback = {
                    it.successRaw {
                        // Success is signalled by an empty, non-null response with a null error.
                        callback("", null) // 没有返回值
                    }
                    it.cancel {
                        callback(null, "Getting failed. Please try again later.")
                    }
                    it.failure {
                        // Here `it` is the failure object, shadowing the outcome `it` of the
                        // enclosing lambda.
                        callback(null, it.msg)
                    }
                }
            )
    }

}
