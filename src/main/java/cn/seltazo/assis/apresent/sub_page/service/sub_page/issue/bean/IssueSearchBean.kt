/*
 * Gson-mapped search hit that holds only a question id and a title.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchBean(@SerializedName("question_id") val question_id: String
                           ,@SerializedName("title") val title: String
){
    /**
     * String conversion yields only the title, leaving out the id.
     */
    override fun toString(): String = title
}
