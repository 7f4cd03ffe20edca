package com.example.game

import android.widget.ListView
import cn.seltazo.assis.R
import cn.seltazo.assis.des.refresh.TwinklingRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 27: my work orders (pages, refreshed after a new one) and a new order with text and three pictures. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class WorkOrderTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun listPagesThenNewOrderWithThreePicturesOpensItsChat() {
        val gallery = Gallery.install()
        for ((i, color) in listOf(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00).withIndex()) gallery.picture("Camera", "shot$i.png", color)
        val state = host.server.state
        val user = state.users.create("wo1", "secret1")
        for (i in 1..11) state.workOrders.create(user.uid, "Order $i", listOf())
        host.openService("wo1")
        ui.press("My work orders")
        // newest first, ten a page: pulling up at the end brings the eleventh
        ui.see("Order11", "Order10")
        val refresh = ui.view { it is TwinklingRefreshLayout }!!
        val list = ui.view { it.id == R.id.mListView } as ListView
        list.setSelection(9)
        host.settle(300)
        drag(refresh, refresh.height - 20f, -300f)
        assertTrue(host.waitUntil { list.count == 11 })
        list.setSelection(10)
        ui.see("Order1")
        // ending an order's chat brings the list back to its first page
        ui.press("Order1")
        ui.see("End service")
        ui.pressId(R.id.july_end_up_service)
        ui.see("Continue service")
        ui.pressId(R.id.mNavBack)
        assertTrue(host.waitUntil { list.count == 10 })

        ui.press("New work order")
        // no text: the server's refusal shows
        ui.press("Submit")
        assertEquals("Please describe your problem", ui.toast())
        ui.type(R.id.mInputEd, "Gems missing after top-up")
        // each slot takes one picture: a second tick is refused with the picker's message
        host.shownAll(R.id.my_send_issue_pic)[0].performClick()
        host.waitUntil { host.shownAll(R.id.albumChecked).size == 4 }
        host.shownAll(R.id.albumChecked)[0].performClick()
        ShadowToast.reset()
        host.shownAll(R.id.albumChecked)[1].performClick()
        assertEquals("最多选1", ui.toast())
        ui.pressId(R.id.mCheckItemTextView)
        for (i in 1..2) {
            host.shownAll(R.id.my_send_issue_pic)[i].performClick()
            ui.pick(host, i)
        }
        assertEquals(3, host.shownAll(R.id.mPic).size)
        // all three slots full: a tap opens no picker
        ui.pressId(R.id.my_send_issue_pic)
        assertTrue(host.shownAll(R.id.albumChecked).isEmpty())

        ui.press("Submit")
        assertEquals(ui.string(R.string.send_success), ui.toast())
        val order = state.workOrders.of(user.uid).first()
        assertEquals("Gems missing after top-up", order.content)
        assertEquals(3, order.media.size)
        assertEquals(3, host.server.calls.count { it.path == "/imagesUpload" })
        // its chat opens; back, the list has the new order on top
        ui.see(ui.string(R.string.m_on_line_issue), "Gems missing after top-up")
        ui.pressId(R.id.mNavBack)
        assertTrue(host.waitUntil { list.count == 10 })
        list.setSelection(0)
        ui.see("Gemsmissingaftertop-up", "Order11")
    }
}
