/*
 * Holds one online service work item read from JSON through Gson, with helpers that read its
 * string state code, its serviced flag, its nullable media list and its loop interval.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("media")
    val media: List<String>? = null,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("queueContent")
    val queueContent: String,
    @SerializedName("loopTime")
    val loopTime: String,
    @SerializedName("isServering")
    val isService: Int,
    @SerializedName("isServered")
    val isServiced: Int,
) {

    companion object {
        /**
         * state is compared with these codes by onWaiting, isHanding and isHandOver, so any other
         * value makes all three false.
         */
        const val state_unhanding = "0"    //未处理
        const val state_handing = "1" //处理中
        const val state_handed = "2" //已处理
    }

    fun onWaiting() = state == state_unhanding
    fun isHanding() = (state == state_handing)
    fun isHandOver() = (state == state_handed)

    /**
     * True only when isServiced equals 1.
     */
    fun isAvailableService() = serviceEndUp()
    fun serviceEndUp() = (isServiced == 1)

    /**
     * A missing media list becomes an empty list, so callers need no null check.
     */
    fun mediaLs(): List<String> = media ?: listOf()

    /**
     * Reads loopTime as a Long, for example "5" gives 5; non-numeric text prints the stack trace
     * and gives 2.
     */
    fun onLoopTime(): Long = try {
        loopTime.toLong()
    } catch (e: Exception) {
        e.printStackTrace()
        2L
    }
}
