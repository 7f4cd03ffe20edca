/*
 * Holds TikTok's access-token reply, which Gson fills from snake_case JSON keys through each
 * SerializedName, mapping open_id onto openid and carrying both token lifetimes as Long values.
 */
package cn.seltazo.assis.utils.third_auth.tiktok

import com.google.gson.annotations.SerializedName

data class TiktokAccessTokenResponse(
    // 用户在应用中的唯一标识
    @SerializedName("open_id")
    val openid: String,
    // 需要获得用户授权的授权范围
    @SerializedName("scope")
    val scope: String,
    // 可用于获取用户数据的调用凭证
    @SerializedName("access_token")
    val accessToken: String,
    // 调用凭证的有效时间
    @SerializedName("expires_in")
    val expiresIn: Long,
    // 用于从TikTok获取新访问令牌的刷新令牌
    @SerializedName("refresh_token")
    val refreshToken: String,
    // 刷新令牌的有效时间
    @SerializedName("refresh_expires_in")
    val refreshExpiresIn: Long,
    // access_token的类型
    @SerializedName("token_type")
    val tokenType: String
)
