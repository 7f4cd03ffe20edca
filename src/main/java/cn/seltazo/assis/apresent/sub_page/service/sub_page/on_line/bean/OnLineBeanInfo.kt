/*
 * Wraps one OnLineBean under the JSON key "info"; the field is nullable.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info")
    var info: OnLineBean? = null
)
