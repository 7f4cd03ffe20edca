/*
 * Gson-mapped question record whose id, title and description are read from snake_case JSON keys.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBean(@SerializedName("question_id") val question_id: String
                     ,@SerializedName("title") val title: String
                     ,@SerializedName("description") val description: String
)
