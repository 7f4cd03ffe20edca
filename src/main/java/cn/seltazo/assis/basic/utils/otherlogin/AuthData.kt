/*
 * Java-Serializable data holder whose four fields map through Gson to JSON keys of the same names;
 * only mEvent can change, and it defaults to empty.
 */
package cn.seltazo.assis.basic.utils.otherlogin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AuthData(
    @SerializedName("mType")
    val mType: String,
    @SerializedName("mOpenID")
    val mOpenID: String,
    @SerializedName("mEvent")
    var mEvent: String? = "",
    @SerializedName("mNickName")
    val mNickName: String
) : Serializable
