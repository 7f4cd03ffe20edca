package cn.seltazo.assis.apresent.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * 转账充值订单
 *
 * One transfer top-up order of /transferPayList (one row of the history table). status: 0 under
 * review, 1 credited, 2 refused; statusName is the server's text for it.
 */
data class StoreExChangeBean(
    // 订单号
    @SerializedName("order")
    val order: String? = null,
    // 提交时间
    @SerializedName("createTime")
    val createTime: String? = null,
    // 转账方式 (the account type's name)
    @SerializedName("transferName")
    val transferName: String? = null,
    // 金额 (local currency)
    @SerializedName("money")
    val money: String? = null,
    // 币种
    @SerializedName("currency")
    val currency: String? = null,
    // 订单状态
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("statusName")
    val statusName: String? = null,
)
