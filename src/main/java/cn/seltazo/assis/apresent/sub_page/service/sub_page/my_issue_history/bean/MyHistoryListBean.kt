/*
 * Gson reads the "list" array into history entries; TO_REFRESH is a shared string constant.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>
) {
    companion object{
        const val TO_REFRESH ="To_Refresh"
    }
}
