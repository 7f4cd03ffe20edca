/*
 * Covers the profile tab's remaining rows in a single test, in this order: clear cache, contact
 * service, the in-app news page, the external website, and switch account. A fake browser activity
 * is registered first, so the website row has something to resolve its view intent to. Server
 * calls, started activities and intents sent outside the app are read back from the host driver
 * after each tap.
 */
package com.example.game

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.format.Formatter
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.buffered.ACache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 23's other rows: clear cache, contact service, the two kinds of link, and switch account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileItemsTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun cacheServiceLinksAndSwitchAccount() {
        val base = host.server.baseUrl
        // the device has a browser
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        // A browser that answers VIEW intents for http URLs is registered, so the website link can
        // leave the app.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        }
        val game = host.start()
        host.signIn(game, "items1")
        // 3000 characters are stored so the cache has a nonzero size, formatted before clearing
        // for comparison.
        ACache.get().put("probe", "x".repeat(3000))
        val size = Formatter.formatFileSize(game, ACache.get().cacheSize())
        val centre = ui.open(game)
        ui.press("Clear cache")
        ui.see(Formatter.formatFileSize(game, 0))
        // This guards the check above: if the cache had already been empty, seeing the zero size
        // would prove nothing.
        assertTrue(size != Formatter.formatFileSize(game, 0))
        assertNull(ACache.get().getAsString("probe"))

        ui.press("Contact service")
        ui.see(ui.string(R.string.m_on_line_issue))
        // Opening the tab is expected to fetch the user's work-order list from the server.
        assertTrue(host.waitUntil { host.server.calls.last().path == "/serviceWorkOrderList" })
        // its title leads back
        ui.press(ui.string(R.string.m_on_line_issue))

        ui.press("Game news")
        val page = host.waitFor(WebViewActivityJin::class.java)
        // News opens inside the app, with a url extra under the server base and a query string.
        assertTrue(page.intent.getStringExtra("url"), page.intent.getStringExtra("url")!!.startsWith("$base/pages/profile/news?"))
        // Closing the page must bring back the user centre before the next row is tapped.
        page.finish()
        host.waitFor(PresentPackActivityJin::class.java)
        ui.press("Official website")
        assertTrue(host.waitUntil { host.external.isNotEmpty() })
        // The website leaves the app as a VIEW intent whose data sits under the server base.
        assertEquals(Intent.ACTION_VIEW, host.external.last().action)
        assertTrue(host.external.last().dataString!!.startsWith("$base/pages/profile/website?"))

        ui.press("Switch account")
        // Switching account closes the user centre.
        assertTrue(host.waitUntil { centre.isFinishing || centre.isDestroyed })
        // Only login and logout events are kept, and they must come in that order.
        assertEquals(listOf("login", "logout"), game.agent.events.map { it.name }.filter { it == "login" || it == "logout" })
        assertTrue(ArenTry.userEvent().isLogOut())
    }
}
