/*
 * Gson wrapper for a list of IssueBean, where list is nullable so callers must handle its absence.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList(@SerializedName("list") val list: List<IssueBean>?)
