/*
 * Models the server's outer response frame, which is read before any payload. Parsing checks
 * isSuccess, then takes the payload from the key that onInnerDataKey returns.
 */
package cn.seltazo.assis.basic.http_helper

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext

import com.google.gson.annotations.SerializedName

/**
 * 以下定义你自己的后台协议
 */
data class DataFrameEntity(
    @SerializedName("code") var code: Int,
    @SerializedName("extend") val extend: String,
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = JinContext.getContext()
        .getString(R.string.g_base_not_network)
) {

    companion object {
        /**
         * 成功的状态值
         */
        const val SUCCESS = 200
    }

    /**
     * @return 具体内容最外层的key
     * */
    fun onInnerDataKey(): String {
        return "data"
    }

    /**
     * @return 判断成功的标准
     */
    fun isSuccess(): Boolean {
        // Success depends only on code being 200. The success field is not consulted, so code 200
        // with success false still counts as success.
        return SUCCESS == code
    }

    /**
     * 返回的信息描述
     */
    fun onMessage(): String {
        // A null message gets the same no-network string resource that the constructor uses as its
        // default.
        return message ?: JinContext.getContext().getString(
            R.string.g_base_not_network
        )
    }

    /**
     * 若服务器返回的状态碼超出入参范围可用于网络监听
     */
    fun onStatusCode(): Int = code

}
