/*
 * Wraps the system-message list found under the JSON key list, for Gson parsing.
 */
package cn.seltazo.assis.apresent.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
    @SerializedName("list")
    val list:List<SysMsgBean>
)
