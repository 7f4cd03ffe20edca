/*
 * Wraps the banner entries that Gson reads from a JSON field named list.
 */
package cn.seltazo.assis.apresent.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class PresentPackBannerBeanLs(
    @SerializedName("list")
    val list: List<PresentPackBannerBean>,
)
