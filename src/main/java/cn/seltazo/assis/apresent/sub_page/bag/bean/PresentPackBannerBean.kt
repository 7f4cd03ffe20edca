/*
 * Holds one banner entry that Gson fills from the JSON fields named in its annotations. It can
 * also turn itself back into a plain key-value map by a JSON round trip.
 */
package cn.seltazo.assis.apresent.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class PresentPackBannerBean(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("packageName")
    val packageName: String
) {
    companion object {
        const val web = "web"

        const val app = "app"

        const val web_view = "webview"
    }

    /**
     * Serializes this bean with GsonUtils and parses the result back as a generic Map. The keys
     * are the serialized names, and the values are whatever Gson's untyped parsing yields.
     */
    fun toMap(): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }

}
