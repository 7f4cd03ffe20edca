/*
 * Describes one profile menu entry, with its icon, name, description and an optional type and URL,
 * plus named string constants for entry codes and type values.
 */
package cn.seltazo.assis.apresent.sub_page.profile

import com.blankj.utilcode.util.GsonUtils

import com.google.gson.annotations.SerializedName

data class UserProfileFun(
    @SerializedName("id")
    val id: String, // 唯一标识
    @SerializedName("images")
    val images: String,  // 图标请求地址
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("type")  // 跳转类型
    val type: String? = "",
    @SerializedName("url")   // H5 地址
    val url: String? = ""
){
    /**
     * Serializes this entry to JSON and parses it back as a Map, so its keys are the serialized
     * names; the unchecked cast assumes String keys.
     */
    fun toMap(): Map<String, Any> {
        return  GsonUtils.fromJson(GsonUtils.toJson(this),Map::class.java) as Map<String, Any>
    }
companion object{
    const val ACCOUNT_SETTING = "1"       // 账户设置
    const val PASSWORD_SETTING = "2"      // 修改密码
    const val ACCOUNT_BAND_SETTING = "3"  // 账号绑定
    const val CONTACT_SERVICE_SETTING = "4"  // 联系客服
    const val CLEAR_CACHE_SETTING = "5"        // 清除缓存
    const val app = "app"
    const val web_view = "webview"
    const val web = "web"
}
}
