/*
 * Gson fills one history entry from the JSON keys named in @SerializedName; onReadNum turns the
 * raw noReadNum into display text that is empty when nothing should show.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ordernum")
    val orderNum: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("noReadNum")
    var noReadNum: String? = null,

    @SerializedName("isLast")
    var isLast: Boolean = false,

    ) {
    /**
     * Kept as strings to match the String-typed state field they are compared with.
     */
    companion object {
        /**
         * 前端常量-未处理
         */
        const val state_unhanding = "0"

        /**
         * 前端常量-处理中
         */
        const val state_handing = "1"

        /**
         * 前端常量-已处理
         */
        const val state_handed = "2"
    }


    /**
     * Keeps only the digits of noReadNum and parses them, so "007" gives "7"; null, empty,
     * digit-free or zero input all return an empty string.
     */
    fun onReadNum(): String {
        if (!noReadNum.isNullOrEmpty()) {
            val n = Pattern.compile("[^0-9]").matcher(noReadNum ?: "").replaceAll("").trim()
            if (n.isEmpty()) return ""
            return Integer.parseInt(n).let { if (it == 0) "" else it.toString() }
        }
        return ""
    }

}
