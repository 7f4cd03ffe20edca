/*
 * Gson model of one contact entry, read from the "images", "name" and "description" keys.
 */
package cn.seltazo.assis.auth.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(

    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String
)
