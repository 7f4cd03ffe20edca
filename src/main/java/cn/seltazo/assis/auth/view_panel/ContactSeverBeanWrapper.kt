/*
 * Gson model with text content and an optional list of contact entries.
 */
package cn.seltazo.assis.auth.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(

    @SerializedName("content")
    var content: String = "",

    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
