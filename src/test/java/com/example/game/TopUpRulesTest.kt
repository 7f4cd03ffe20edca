/*
 * Checks the rules beneath the top-up form and history directly, without a server. A transfer
 * method totals the amount items chosen on it, and a custom amount replaces every fixed one.
 * MoneyInputFilter shapes what is typed into an EditText. Each order status maps to a text colour,
 * which OrderStatusDrawFormat uses when it draws the cell.
 */
package com.example.game

import android.graphics.Color
import android.graphics.Rect
import android.widget.EditText
import cn.seltazo.assis.apresent.sub_page.charge.MoneyInputFilter
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeBeanFrameAccountType
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeItem
import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeBean
import cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeTab
import cn.seltazo.assis.apresent.sub_page.charge.view.OrderStatusDrawFormat
import cn.seltazo.assis.des.form.core.TableConfig
import cn.seltazo.assis.des.form.data.CellInfo
import cn.seltazo.assis.des.form.data.column.Column
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the top-up form and history rest on: totals and the custom amount, the money input, the status colours. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class TopUpRulesTest {

    /**
     * Two fixed amounts and a custom one (pay_id "-1", money "0"), in CNY.
     */
    private fun method(): ChargeBeanFrameAccountType {
        val items = listOf(ChargeItem(pay_id = "11", money = "6", usdMoney = "0.83"), ChargeItem(pay_id = "12", money = "30", usdMoney = "4.17"),
            ChargeItem(pay_id = "-1", money = "0"))
        // Each item is built before the method, so each is pointed back to it afterwards.
        return ChargeBeanFrameAccountType(transfer_id = "1", currency = "CNY", moneyList = items).also { t -> items.forEach { it.parent = t } }
    }

    @Test
    fun totalsCountEachChosenAmountAndACustomAmountStandsAlone() {
        val type = method()
        val (six, thirty, custom) = type.moneyList!!
        // With nothing chosen the dollar total is an empty string while the money total still
        // shows 0.00CNY.
        assertEquals("", type.toAccountNum())
        assertEquals("0.00CNY", type.toMoney())
        type.addItem(six)
        thirty.goods_num = 3
        type.addItem(thirty)
        // 0.83 + 3 × 4.17 = 13.34 dollars, and 6 + 3 × 30 = 96.00 CNY.
        assertEquals("13.34$", type.toAccountNum())
        assertEquals("96.00CNY", type.toMoney())
        // a count below one counts as one
        six.goods_num = 0
        // six now counts 0, treated as 1, so the total stays 0.83 + 12.51 = 13.34.
        assertEquals("13.34$", type.toAccountNum())

        custom.mCusMoney = "100"
        custom.mCusMoneyRate = "13.89"
        type.addItem(custom)
        // Choosing the custom amount drops both fixed items, and its totals come from
        // mCusMoneyRate and mCusMoney alone.
        assertEquals(listOf(custom), type.getChargeItemSelectedList())
        assertEquals("13.89$", type.toAccountNum())
        assertEquals("100.00CNY", type.toMoney())
        // a fixed amount drops the custom one again
        type.addItem(six)
        // Only the new fixed item is chosen; the 30 item dropped for the custom amount does not
        // come back.
        assertEquals(listOf("11"), type.getChargeItemSelectedList().map { it.payId() })
        // no pay_id is the custom amount too
        assertEquals(true, ChargeItem(pay_id = "").isCus())
    }

    @Test
    fun moneyInputKeepsTwoDecimalsUnderTheCap() {
        // The cap is 1000.0, and typed() appends key by key so that the filter judges each
        // character.
        val input = EditText(RuntimeEnvironment.getApplication()).apply { filters = arrayOf(MoneyInputFilter(maxInput = 1000.0)) }
        fun typed(keys: String): String {
            input.setText("")
            keys.forEach { input.text.append(it) }
            return input.text.toString()
        }
        // A leading point gets a 0 before it, and "05" becomes "0.5".
        assertEquals("0.", typed("."))
        assertEquals("0.5", typed("05"))
        // A third decimal, a second point and a letter are each refused, while the other keys
        // stay.
        assertEquals("12.34", typed("12.345"))
        assertEquals("1.25", typed("1.2.5"))
        assertEquals("12", typed("1a2"))
        // The last 1 would make 10001, above the cap, so it is refused.
        assertEquals("1000", typed("10001"))
        assertEquals("0.0", typed("0.00"))
        assertEquals("999.99", typed("999.99"))
        // a pasted amount that would make a second point is refused
        assertEquals("1.5", input.text.apply { clear(); append("1.5"); append("2.3") }.toString())
    }

    @Test
    fun eachOrderStatusIsDrawnInItsColour() {
        // statusName is "s" plus the status code, so the drawn text shows which status was used.
        fun statusOf(status: String?) = StoreExChangeTab.create(StoreExChangeBean(order = "T1", status = status, statusName = "s$status")).orderStatus
        // Status "0" is orange, "1" green and "2" red; "9" and null both fall to grey #999999.
        assertEquals(listOf("#FFA800", "#2BBF6A", "#FF0000", "#999999", "#999999").map { Color.parseColor(it) },
            listOf("0", "1", "2", "9", null).map { statusOf(it).orderStatusTextColor })
        // the format draws the row's own colour over the table's content style
        val config = TableConfig(RuntimeEnvironment.getApplication())
        val status = statusOf("2")
        val cell = CellInfo<cn.seltazo.assis.apresent.sub_page.charge.bean.StoreExChangeOrderStatus>()
        cell.set(Column(5, "Status", null), status, status.toString(), 4, 0)
        val drawn = ArrayList<Pair<String, Int>>()
        // The Canvas subclass records each drawText call instead of painting, so the test sees the
        // text and its paint colour.
        OrderStatusDrawFormat().draw(object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 40, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) { drawn += text to paint.color }
        }, Rect(0, 0, 100, 40), cell, config)
        // Exactly one text is drawn: the row's name in status 2's red.
        assertEquals(listOf("s2" to Color.parseColor("#FF0000")), drawn)
    }
}
