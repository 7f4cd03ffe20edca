/*
 * These Robolectric tests drive the user centre's gift screen through HostDriver and its
 * in-process server state. Each test seeds gift packs, opens the centre as a named account, then
 * taps packs or banner pages. It then checks the requests made (/package, /gift), the texts on
 * screen, the clipboard, and which activity or external intent was launched.
 */
package com.example.game

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.seltazo.assis.R
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.des.swiper.Banner
import com.blankj.utilcode.util.ClipboardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.GiftPack

/** Job 21: gift packs (/package), their banner (/packageGameBanner) and a gift code (/gift) copied. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class CentreGiftTest {

    private val host = HostDriver()

    /** Scrolls the pack list to [pack] and taps its "Get"; returns the pop's texts once answered. */
    private fun get(centre: android.app.Activity, pack: String): List<String> {
        val list = centre.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Counting /gift calls first lets the wait below detect this tap's request instead of one
        // from an earlier tap.
        val before = host.server.calls.count { it.path == "/gift" }
        var row: View? = null
        // RecyclerView lays out only rows near the visible area, so the list is scrolled one
        // position at a time until the pack's title view exists.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            host.settle(100)
            row = find(list) { it is TextView && it.text == pack }
            // Climbs from the title TextView to the row that is a direct child of the list, so the
            // Get button is searched only inside that row.
            while (row != null && row.parent !== list) row = row.parent as View
            if (row != null) break
        }
        // row!! fails the test if no position ever showed the pack's title.
        find(row!!) { it.id == R.id.cs_gb_item_get }!!.performClick()
        assertTrue(host.waitUntil { host.server.calls.count { it.path == "/gift" } > before })
        host.settle(300)
        return host.screenText()
    }

    private fun closePop(centre: android.app.Activity) {
        // Back closes the gift pop while the centre activity stays open.
        centre.pressBack()
        host.settle(300)
    }

    @Test
    fun aGiftCodeIsShownOnceAndCopied() {
        val game = host.startGame()
        host.server.state.settings.giftPacks = GiftPack.defaults()
        val centre = host.openCentre(game, "gift-ann")
        val uid = host.server.state.users.byAccount("gift-ann")!!.uid
        host.assertShows("Gifts", "Pick a gift pack and copy its code into the game.")
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/package" && it.params["uid"] == uid } })
        assertEquals(listOf("Starter pack", "200 gems and 5 speed-ups for new players", "Get", "Weekly pack", "100 gems, claim once", "VIP pack", "For VIP 1 and above"),
            host.giftList(centre))

        val pop = get(centre, "Starter pack")
        // The code is read from server state after the request, so the test follows whatever code
        // the server issued for pack "1".
        val code = host.server.state.gifts.codeOf(uid, "1")!!
        assertTrue(pop.containsAll(listOf("Contains: 200 gems, 5 speed-ups (1 h).", "Gift code: $code (tap to copy)")))
        centre.findButton("Gift code: $code (tap to copy)").performClick()
        assertEquals(code, ClipboardUtils.getText().toString())
        assertEquals("Copied to clipboard", host.lastToast())
        closePop(centre)

        assertTrue(get(centre, "Weekly pack").contains("Gift code: ${host.server.state.gifts.codeOf(uid, "2")} (tap to copy)"))
        closePop(centre)
        // a pack already taken: the server's message, and the code stays the first one
        assertTrue(get(centre, "Starter pack").contains("You have already received Starter pack"))
        assertEquals(code, host.server.state.gifts.codeOf(uid, "1"))
    }

    @Test
    fun aRefusedPackShowsTheServerMessageAndNoPacksShowTheEmptyText() {
        val game = host.startGame()
        host.server.state.settings.giftPacks = GiftPack.defaults()
        var centre = host.openCentre(game, "gift-bob")
        // The server refuses the VIP pack for this account, and its message appears in the pop
        // instead of a code.
        assertTrue(get(centre, "VIP pack").contains("VIP pack is for VIP 1 and above"))
        closePop(centre)
        centre.finish()
        host.settle(300)

        host.server.state.settings.giftPacks = emptyList()
        centre = host.openCentre(game, "gift-cat")
        // The list fills only after /package answers, so the placeholder text is awaited instead
        // of read at once.
        assertTrue(host.waitUntil { host.giftList(centre) == listOf("No gift packs yet") })
    }

    @Test
    fun bannerLinksOpenTheBrowserOrTheWebPageScreen() {
        val game = host.startGame()
        val centre = host.openCentre(game, "gift-dan")
        val banner = find(centre.window.decorView) { it is Banner<*, *> } as Banner<*, *>
        assertTrue(host.waitUntil { banner.isShown })
        // Each call looks up the image that is currently shown, because the visible banner page
        // changes during the test.
        fun page() = find(banner) { it.id == R.id.mImage && it.isShown }!!

        // no browser on the device: the code's own message
        page().performClick()
        // With no app able to open the link, the click ends in this toast instead of an external
        // intent.
        assertEquals("The link is invalid, please try again later", host.lastToast())

        installBrowser()
        page().performClick()
        host.pump()
        val web = host.external.single().data.toString()
        // The recorded intent must point at the event page under the server's base URL and carry a
        // sign parameter in its query.
        assertTrue(web, web.startsWith(host.server.baseUrl + "/pages/event/1?") && web.contains("&sign="))

        (find(banner) { it is ViewPager2 } as ViewPager2).setCurrentItem(1, false)
        host.settle(300)
        page().performClick()
        val screen = host.waitFor(WebViewActivityJin::class.java)
        assertTrue(screen.intent.getStringExtra("url")!!.startsWith(host.server.baseUrl + "/pages/event/2?"))
    }
}
