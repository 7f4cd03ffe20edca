/*
 * Gson wrapper for search hits, where list defaults to null.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchListBean(@SerializedName("list") val list: List<IssueSearchBean>? = null)
