package cn.seltazo.assis.utils.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * The "user" entry of TikTok's /v2/user/info/ answer (fields asked: open_id, union_id, avatar_url,
 * display_name). The defaults give Gson a no-arg constructor, so a missing key stays "".
 */
data class UserInfoTiktok(
    // 用户在应用中的唯一标识
    @SerializedName("open_id")
    val openId: String = "",
    // 用户昵称
    @SerializedName("display_name")
    val nickName: String = "",
)
