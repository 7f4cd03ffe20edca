package com.example.game

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.PaymentActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam
import cn.seltazo.assis.basic.trade.TradeBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.PayMethod

/** Job 4: the game pays through MainAgent.pay with the price table it gave in reserveCallback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first starts signed out; the sign-in lasts for the class
class HostPayTest {

    private val host = HostDriver()

    /** The payment screen's order as MainAgent built it, or null when no payment screen opened. */
    private fun opened(): PlayingParam? {
        host.settle(300)
        val pay = host.top() as? PaymentActivityJin ?: return null
        pay.findViewById<View>(R.id.iv_close).performClick()
        host.waitUntil { host.top() is GameActivity }
        return pay.intent.getSerializableExtra("mParam") as PlayingParam
    }

    @Test
    fun hostPayOpensSignInFirstThenThePaymentScreenWithTheProductAndAmount() {
        val game = host.start()
        game.findButton("Initialize").performClick()
        game.findButton("Price table").performClick()
        // signed out: pay opens the SDK's sign-in and the payment is dropped
        game.findButton("Pay").performClick()
        val login = host.waitFor(AuthActivityJin::class.java)
        host.waitUntil { host.server.calls.any { it.path == "/config" } }
        host.server.state.users.create("hostpay1", "secret1")
        login.findViewById<EditText>(R.id.ext_account).setText("hostpay1")
        login.findViewById<EditText>(R.id.ext_pass).setText("secret1")
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(host.waitUntil { host.top() is GameActivity })
        assertTrue(host.server.calls.none { it.path == "/payments" })
        // the floating icon shows over the game and greets the user
        assertTrue(host.waitUntil { host.lastToast() == "Welcome, hostpay1" })

        // two purchases: 6 from the table, and 30 as a gift pack, paid at once by a method the test adds
        host.server.state.settings.payMethods += PayMethod("yxpay", "Instant pay", "yxpay", "pay_yxpay")
        for ((price, gift, product, amount) in listOf(
            listOf("6", false, "com.quasaria.fnthksyzxj.099", "0.99"),
            listOf("30", true, "com.quasaria.fnthksyzxj_lb.30", "4.99")
        )) {
            Thread.sleep(2_100) // ToastView drops a toast within 2 s of the last one
            game.price.setText(price as String)
            game.giftPack.isChecked = gift as Boolean
            game.findButton("Pay").performClick()
            val pay = host.waitFor(PaymentActivityJin::class.java)
            val list = pay.findViewById<ListView>(R.id.mListView)
            assertTrue(host.waitUntil { list.childCount > 0 })
            assertEquals(amount, host.server.calls.last { it.path == "/payments" }.params["money"])
            assertTrue(host.screenText().contains("Diamonds\t$$amount"))
            val instant = (0 until list.adapter.count).first { (list.adapter.getItem(it) as TradeBean).getPayTypeName() == "yxpay" }
            list.performItemClick(list.getChildAt(instant), instant, instant.toLong())
            pay.findViewById<View>(R.id.pay_btn).performClick()
            assertTrue(host.waitUntil { host.top() is GameActivity })
            assertEquals("Payment successful", host.lastToast())
            val sent = host.server.calls.last { it.path == "/pay" }.params
            assertEquals(listOf(product, amount, "Diamonds", "Hero", "role-1", "1", "1"),
                listOf("changeid", "money", "info", "rolename", "role_id", "server", "level").map { sent[it] })
            assertTrue(host.server.state.payOrders.isPaid(sent.getValue("order")))
        }
    }

    @Test
    fun productIdRulesOfMainAgentPay() {
        val game = host.start()
        if (ArenTry.userEvent().isLogOut()) host.signIn(game, "hostpay2")
        // no price table yet: the price has no amount and nothing opens
        game.findButton("Pay").performClick()
        assertEquals(null, opened())
        game.findButton("Price table").performClick()
        fun pay(price: Double, order: String = "G1|0|1|p", json: JSONObject = JSONObject(game.role())
            .put("ProductDesc", "Gems").put("ProductName", "Gems").put("Ratio", 10)): String? {
            game.agent.pay(json.toString(), order, "gems", price)
            return opened()?.payId
        }
        assertEquals("com.quasaria.fnthksyzxj.099", pay(6.99)) // the price is cut to 6
        assertEquals("com.quasaria.fnthksyzxj.1999", pay(128.0))
        assertEquals("com.quasaria.fnthksyzxj_lb.68", pay(68.5, "G2|1|1|p")) // gift pack: the integer price
        assertEquals("com.quasaria.fnthksyzxj.999", pay(68.0, "G3|1|0|y|z")) // the flag is the third field from the end
        assertEquals(null, pay(7.0)) // not in the table
        assertEquals(null, pay(6.0, "G4|0")) // fewer than three fields
        assertEquals(null, pay(6.0, json = JSONObject(game.role()).put("ProductDesc", "Gems").put("Ratio", 10))) // no ProductName
        // an empty description fails the order check: the code's message, no payment screen
        Thread.sleep(2_100)
        assertEquals(null, pay(6.0, json = JSONObject(game.role()).put("ProductDesc", "").put("ProductName", "Gems").put("Ratio", 10)))
        assertEquals("The order information is incomplete", host.lastToast())
    }
}
