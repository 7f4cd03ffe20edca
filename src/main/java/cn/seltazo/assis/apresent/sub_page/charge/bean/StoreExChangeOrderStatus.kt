package cn.seltazo.assis.apresent.sub_page.charge.bean

import androidx.annotation.ColorInt

/**
 * The status cell of an order row: its text, and the colour OrderStatusDrawFormat draws it in.
 */
data class StoreExChangeOrderStatus(
    val orderStatus: String,
    @ColorInt val orderStatusTextColor: Int,
) {
    // A plain text format shows the status text.
    override fun toString(): String = orderStatus
}
