package com.example.game

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.des.vanniktech.emoji.EmojiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.WorkOrder

/** Job 28: a work order's online chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class ChatTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    /** A work order of a new user [account] with [userLines] messages "Line n" from the user and a staff answer. */
    private fun order(account: String, content: String, userLines: Int): WorkOrder {
        val state = host.server.state
        val user = state.users.create(account, "secret1")
        val order = state.workOrders.create(user.uid, content, listOf())
        for (i in 1..userLines) state.workOrders.addMessage(order, true, "0", "Line $i", "", "0", "", "", account, "/static/avatar_user.png")
        state.staffReply(order.id.toString(), "How can I help?")
        return order
    }

    /** Opens the chat of the user's work order [content] from the service tab. */
    private fun openChat(account: String, content: String) {
        host.openService(account)
        ui.press("My work orders")
        ui.press(content.replace(" ", ""))
    }

    private fun list() = host.shownAll(R.id.mRecyclerView).last() as RecyclerView

    @Test
    fun historyPollingTextEmojiEndContinueAndTheCache() {
        val order = order("chat1", "Cannot log in", 22)
        openChat("chat1", "Cannot log in")
        // the order's text heads the chat; the latest 20 messages show, the list at the bottom
        ui.see("Cannot log in", "How can I help?", "Line 22", "End service")
        // pulling down at the top brings the older ones
        list().scrollToPosition(0)
        host.pump()
        host.pullToRefresh(ui.view { it is SwipeRefreshLayout } as SwipeRefreshLayout)
        assertTrue(host.waitUntil { list().adapter!!.itemCount == 1 + 23 })
        list().scrollToPosition(1)
        ui.see("Line 1")

        // a staff answer comes with the polling
        host.server.state.staffReply(order.id.toString(), "Which device do you use?")
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        ui.see("Which device do you use?")
        // text, then an emoji from the emoji panel
        ui.type(R.id.mInputEd, "A tablet")
        ui.pressId(R.id.sendMsg)
        ui.see("A tablet")
        ui.pressId(R.id.emj_icon)
        val emoji = find(ui.view { it is EmojiView }!!) { it is TextView && it.parent is RecyclerView } as TextView
        emoji.performClick()
        assertEquals(emoji.text.toString(), (ui.view { it.id == R.id.mInputEd } as EditText).text.toString())
        ui.pressId(R.id.sendMsg)
        ui.see(emoji.text.toString())
        assertEquals(listOf("A tablet", emoji.text.toString()), order.messages.filter { it.fromUser }.takeLast(2).map { it.content })

        // end the service: the input goes; continue brings it back
        ui.pressId(R.id.july_end_up_service)
        ui.see("This service has ended", "Continue service")
        assertEquals("2", order.state)
        assertEquals(View.GONE, ui.view { it.id == R.id.sendMsg }?.visibility ?: View.GONE)
        ui.pressId(R.id.july_service_go_on)
        ui.see("End service", "Send")
        assertEquals("1", order.state)

        // leaving saves the messages; with the server's gone, they show again from the local cache
        ui.pressId(R.id.mNavBack)
        order.messages.clear()
        ui.press("Cannotlogin")
        ui.see("Cannot log in", "A tablet")
        assertEquals(1 + 26, list().adapter!!.itemCount)
    }
}
