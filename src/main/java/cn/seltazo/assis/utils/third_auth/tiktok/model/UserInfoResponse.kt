/*
 * Gson model for the user-info reply, with the profile under the "user" key.
 */
package cn.seltazo.assis.utils.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("error") val error: Map<String, String>,
    @SerializedName("data") val data: Map<String, UserInfoTiktok>
){
    fun getUserInfoData(): UserInfoTiktok? {
        // Null when the reply has no "user" entry.
        return data["user"]
    }
}
