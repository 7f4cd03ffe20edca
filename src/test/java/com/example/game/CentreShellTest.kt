/*
 * Opens the user centre from the floating icon and checks its shell: tabs built from the /config
 * menu, red dots from /menuRed, switching pages, closing by button or by background taps, and the
 * forced sign-out on an expired session. Each test calls hideTopUp after startGame and before
 * openCentre: the server settings are changed, then /config is fetched again. Only then are the
 * centre's tabs built from them. The third test swaps the /menuRed route and restores the startup
 * routes once the centre is open.
 */
package com.example.game

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.workground.wuYiConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.StartupRoutes

/** Job 20: the user centre's shell: tabs from the /config menu, red dots from /menuRed, pages, closing, session expiry. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class CentreShellTest {

    private val host = HostDriver()
    /**
     * A getter, so each access reads the server's current settings object.
     */
    private val settings get() = host.server.state.settings

    /** The /config menu hides the top-up tab: the SDK fetched /config at its start, so it is fetched again. */
    private fun hideTopUp() {
        settings.hiddenMenu = setOf(3)
        wuYiConfig()
        // The wait passes only once the configurator holds menu id 3 with status -1, the hidden
        // top-up tab.
        assertTrue(host.waitUntil { ArenTry.getConfigurator().gameConfig?.menuConfigLs?.any { it.id == 3 && it.status == -1 } == true })
    }

    @Test
    fun tabsFromTheMenuDotsFromMenuRedSwitchingAndClosing() {
        val game = host.startGame()
        hideTopUp()
        // Three unread items under menu id 2 for the new user, which shows as the dot on Service.
        host.server.state.users.create("shell-amy", "secret1").unread[2] = 3
        val centre = host.openCentre(game, "shell-amy")
        // Three tabs remain once top-up is hidden; only Service carries a dot.
        assertEquals(mapOf("Gifts" to false, "Service" to true, "Me" to false), tabs(centre))
        host.assertShows("Pick a gift pack and copy its code into the game.")

        tab(centre, "Me")
        host.assertShows("shell-amy")
        tab(centre, "Service")
        // The Service page fetches its list from /serviceMainList when shown.
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/serviceMainList" } })

        centre.findButton("Close").performClick()
        assertTrue(host.waitUntil { host.top() === game })
    }

    @Test
    fun anExpiredSessionClosesTheCentreAndOpensSignIn() {
        val game = host.startGame()
        hideTopUp()
        val centre = host.openCentre(game, "shell-bob")
        host.server.state.expireSessions(host.server.state.users.byAccount("shell-bob")!!.uid)
        // The event count is taken here so the check below sees only events after the expiry.
        val events = game.agent.events.size

        // Switching to Me sends a request; the expired session answers it, which closes the
        // centre, opens sign-in, shows the toast and sends one logout event.
        tab(centre, "Me")
        host.waitFor(AuthActivityJin::class.java)
        assertTrue(centre.isFinishing || centre.isDestroyed)
        assertEquals("Your login has expired, please log in again", host.lastToast())
        assertEquals("logout", game.agent.events.drop(events).single().name)

        // the sign-out took the floating icon away from the game screen
        host.top().pressBack()
        assertTrue(host.waitUntil { host.top() === game })
        host.settle(300)
        assertNull(floatIcon(game))
    }

    @Test
    fun onlyTabsMenuRedMarksUnreadGetDotsAndOneBackgroundTapKeepsItOpen() {
        val game = host.startGame()
        hideTopUp()
        // /menuRed names the service tab only: the tabs it leaves out get no dot
        host.server.route("/menuRed") { mapOf("list" to listOf(mapOf("id" to 2, "status" to "1"))) }
        // The finally block reinstalls the startup routes, so the swapped /menuRed answer doesn't
        // outlive opening the centre, even if that fails.
        val centre = try {
            host.openCentre(game, "shell-cat")
        } finally {
            StartupRoutes.install(host.server)
        }
        // Values in tab order Gifts, Service, Me: only the id /menuRed named gets a dot.
        assertEquals(listOf(false, true, false), tabs(centre).values.toList())

        centre.findViewById<android.view.View>(R.id.emptyLayout).performClick()
        host.settle(600)
        // One tap on the empty background leaves the centre open; a second tap closes it.
        assertFalse(centre.isFinishing)
        centre.findViewById<android.view.View>(R.id.emptyLayout).performClick()
        assertTrue(host.waitUntil { host.top() === game })
    }
}
