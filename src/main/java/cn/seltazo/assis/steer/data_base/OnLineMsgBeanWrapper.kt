/*
 * Row type for the OnLineMsgBean table, holding one JSON string per indexId primary key; the
 * setters return the same instance so they can be chained.
 */
package cn.seltazo.assis.steer.data_base

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

import com.google.gson.annotations.SerializedName

@Table(
    name = "OnLineMsgBean",
    onCreated = "CREATE UNIQUE INDEX index_indexId ON OnLineMsgBean(indexId,mData)"
)
data class OnLineMsgBeanWrapper(

    @Column(name = "indexId", isId = true)
    @SerializedName("indexId")
    private var indexId: String? = "",

    @Column(name = "mData")
    @SerializedName("mData")
    private var mData: String? = ""

) {
    /**
     * Stored null data reads back as an empty string.
     */
    fun getData() = mData ?: ""

    fun setIndexId(indexId: String) = also { it.indexId = indexId }

    fun setData(mData: String) = also { it.mData = mData }

}
