/*
 * Carries a user's info block as Gson reads it: a message, a user id, a numeric time and a sign.
 */
package cn.seltazo.assis.basic.data_clzz

import com.google.gson.annotations.SerializedName

data class InfoConfig constructor(
    @SerializedName("msg")
    var msg: String,
    @SerializedName("userid")
    var userid: String,
    @SerializedName("time")
    var time: Long,
    @SerializedName("sign")
    var sign: String
)
