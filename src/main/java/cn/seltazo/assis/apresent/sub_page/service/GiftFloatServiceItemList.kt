/*
 * Holds one service entry that Gson fills from the JSON keys id, images, name, description and
 * isMessage, plus fixed id constants.
 */
package cn.seltazo.assis.apresent.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(
    @SerializedName("id")       val id : String,
    @SerializedName("images")   val images : String,
    @SerializedName("name")     val name : String,
    @SerializedName("description")  val description : String,
    @SerializedName("isMessage")    var isMessage : String){


    companion object {
        const val ISSUE_ID : String = "2"
        const val ON_LINE_ID = "1"
        const val LINE_ID = "3"
        const val EMAIL_ID =  "4"
        const val WE_CHAT_ID = "5"
    }

    /**
     * Every isMessage value except the exact string "0" counts as on, so "1", "" or "true" all
     * give true.
     */
    val isOnMessage : Boolean
        get() {
            return isMessage != "0"
        }

}
