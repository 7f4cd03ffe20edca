/*
 * Gson model pairing one banner string with a list of service item entries.
 */
package cn.seltazo.assis.apresent.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
@SerializedName("banner") val banner : String,
@SerializedName("list") val list : List<GiftFloatServiceItemList>)
