package cn.seltazo.assis.apresent.sub_page.charge.bean

import android.graphics.Color
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.des.form.annotation.SmartColumn

/**
 * One row of the transfer-order table (SmartTableFrame). Columns by id: 1 order number, 2 time,
 * 3 transfer method, 4 amount with currency, 5 status (drawn by OrderStatusDrawFormat in the
 * row's colour; it is the last column, so its separator spans the row).
 */
class StoreExChangeTab(
    @SmartColumn(id = 1)
    val order: String,
    @SmartColumn(id = 2)
    val time: String,
    @SmartColumn(id = 3)
    val transferName: String,
    @SmartColumn(id = 4)
    val money: String,
    @SmartColumn(id = 5)
    val orderStatus: StoreExChangeOrderStatus,
) {

    companion object {
        const val STATUS_REVIEW = "0"   // 审核中
        const val STATUS_SUCCESS = "1"  // 已到账
        const val STATUS_FAIL = "2"     // 已拒绝

        private val COLOR_REVIEW = Color.parseColor("#FFA800")
        private val COLOR_SUCCESS = Color.parseColor("#2BBF6A")
        private val COLOR_FAIL = Color.parseColor("#FF0000")
        private val COLOR_OTHER = Color.parseColor("#999999")

        /**
         * The title of column id; "" for an unknown id.
         */
        @JvmStatic
        fun getColumnTitle(id: Int): String {
            val res = when (id) {
                1 -> R.string.store_exchange_order
                2 -> R.string.store_exchange_time
                3 -> R.string.store_exchange_transfer
                4 -> R.string.store_exchange_money
                5 -> R.string.store_exchange_status
                else -> return ""
            }
            return ArenTry.getContext().getString(res)
        }

        @JvmStatic
        fun create(bean: StoreExChangeBean): StoreExChangeTab {
            val color = when (bean.status) {
                STATUS_REVIEW -> COLOR_REVIEW
                STATUS_SUCCESS -> COLOR_SUCCESS
                STATUS_FAIL -> COLOR_FAIL
                else -> COLOR_OTHER
            }
            return StoreExChangeTab(
                bean.order.orEmpty(),
                bean.createTime.orEmpty(),
                bean.transferName.orEmpty(),
                "${bean.money.orEmpty()}${bean.currency.orEmpty()}",
                StoreExChangeOrderStatus(bean.statusName.orEmpty(), color)
            )
        }
    }
}
