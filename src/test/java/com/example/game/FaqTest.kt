package com.example.game

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.IssueFragmentListHeaderView
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.bean.IssueSearchBean
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.Question

/** Job 26: the FAQ list (pages, pull to refresh), search as you type with its history, the detail page and the vote. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class FaqTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun listPagesSearchDetailAndVote() {
        val faq = host.server.state.faq
        host.openService("faq1")
        ui.press("FAQ")
        ui.see("How do I create an account?", "I forgot my password")
        // the 12 questions come in pages of 10: the end of the list loads page 2
        val list = ui.view { it.id == R.id.mRecyclerView && it is RecyclerView } as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // header, 12 rows, the load-more footer
        assertTrue(host.waitUntil { list.adapter!!.itemCount == 14 })
        ui.press("Can I move my account to another device?")
        ui.see("Sign in on the new device with your password, mobile number or bound third-party account.")
        ui.pressId(R.id.mNavBack)
        // a question added on the server shows after a pull to refresh
        faq.questions.add(0, Question("99", "Where is my mail?", "In the game's mailbox.", "<p>Open the mailbox.</p>"))
        list.scrollToPosition(0)
        host.pump()
        host.pullToRefresh(ui.view { it is SwipeRefreshLayout } as SwipeRefreshLayout)
        ui.see("Where is my mail?")

        // search as you type: the matching titles; one is opened and kept in the search history
        ui.type(R.id.mSearchTv, "password")
        assertEquals(listOf("How do I create an account?", "I forgot my password", "How do I change my nickname?",
            "Can I move my account to another device?"), results())
        ui.type(R.id.mSearchTv, "forgot password")
        assertEquals(listOf("I forgot my password"), results())
        (ui.view { it.id == R.id.mListView } as ListView).performItemClick(null, 0, 0)
        ui.see("Tap Forgot password, enter the mobile number bound to your account, get a code and choose a new password.")
        // the vote is recorded; only the chosen answer stays, locked
        ui.pressId(R.id.mNoHelpful)
        assertEquals("2", faq.byId("2")!!.votes[host.server.state.users.byAccount("faq1")!!.uid])
        assertTrue(host.waitUntil { ui.view { it.id == R.id.main_helpful } == null })
        assertTrue(ui.view { it.id == R.id.mNoHelpful }!!.isSelected)
        ui.pressId(R.id.mNavBack)
        // the history chip opens the question again, with the vote shown
        ui.see("Search history", "I forgot my password")
        ui.press("I forgot my password")
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mNoHelpful }?.isSelected == true })
        assertNull(ui.view { it.id == R.id.main_helpful })
    }

    /**
     * The search history: newest first, a title once, kept for the user when the list goes
     * (detached) and read back when it comes; "Clear" empties and hides it and a cleared title can
     * come back; another user has their own.
     */
    @Test
    fun searchHistoryRules() {
        val game = host.openService("hist1")
        val centre = host.top()
        fun header() = IssueFragmentListHeaderView(centre)
        fun chips(v: View) = ArrayList<String>().also { out -> find(v) { if (it.id == R.id.mTextView) out += (it as TextView).text.toString(); false } }
        fun shown(v: View) = v.findViewById<View>(R.id.mContent).visibility == View.VISIBLE
        fun attachAndDetach(v: View) {
            val root = centre.findViewById<ViewGroup>(android.R.id.content)
            root.addView(v)
            root.removeView(v)
        }
        val forgot = IssueSearchBean("2", "I forgot my password")
        val gift = IssueSearchBean("5", "How do I use a gift code?")

        val first = header()
        assertFalse(shown(first))
        first.addTag(forgot)
        first.addTag(gift)
        first.addTag(forgot)
        assertEquals(listOf(gift.title, forgot.title), chips(first))
        assertTrue(shown(first))
        attachAndDetach(first)
        val again = header()
        assertEquals(listOf(gift.title, forgot.title), chips(again))
        again.findViewById<View>(R.id.mClear).performClick()
        assertEquals(emptyList<String>(), chips(again))
        assertFalse(shown(again))
        again.addTag(forgot)
        assertEquals(listOf(forgot.title), chips(again))
        attachAndDetach(again)
        assertEquals(listOf(forgot.title), chips(header()))

        host.signInAs(game, "hist2")
        assertEquals(emptyList<String>(), chips(header()))
        host.signInAs(game, "hist1")
        assertEquals(listOf(forgot.title), chips(header()))
    }

    /** The titles the search panel lists, once the server has answered. */
    private fun results(): List<String> {
        var titles = emptyList<String>()
        host.waitUntil {
            val panel = ui.view { it.id == R.id.mListView } as ListView?
            titles = (0 until (panel?.adapter?.count ?: 0)).map { panel!!.adapter.getItem(it).toString() }
            titles.isNotEmpty()
        }
        host.settle(300)
        return titles
    }
}
