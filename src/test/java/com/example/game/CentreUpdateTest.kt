/*
 * Checks the update prompt shown over the game screen after sign-in, driven by the server's latest
 * version, edition and force flag. An optional offer can be dismissed with back. A forced one
 * stays through back, and its button sends an ACTION_VIEW for the server's download page. When the
 * server offers version 1 no prompt shows.
 */
package com.example.game

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 24: the update prompt (ArenTry.updateEvent()) over the game screen after sign-in, optional or forced. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class CentreUpdateTest {

    private val host = HostDriver()
    private val settings get() = host.server.state.settings

    /**
     * The settings must be in place before signInAs, since the prompt comes after sign-in; version
     * 2 gives edition "1.2.0", the text checked in the first test.
     */
    private fun signInWithOffer(game: GameActivity, account: String, version: Int, force: Boolean) {
        settings.latestVersion = version
        settings.latestEdition = "1.$version.0"
        settings.forceUpdate = force
        host.signInAs(game, account)
        // The wait's result is not checked, and the settle gives the prompt time to appear before
        // the screen is read.
        host.waitUntil { floatIcon(game) != null }
        host.settle(300)
    }

    @Test
    fun anOptionalUpdateIsOfferedAndCanBeDismissed() {
        val game = host.startGame()
        signInWithOffer(game, "update-ann", 2, force = false)
        assertTrue(host.screenText().containsAll(listOf("New version available",
            "Your version is 1.0.0. Version 1.2.0 is available, update now?", "Not now", "Update now")))
        game.pressBack()
        host.settle(300)
        assertFalse(host.screenText().contains("New version available"))
        assertFalse(game.isFinishing)
    }

    @Test
    fun aForcedUpdateStaysAndItsButtonOpensTheDownloadAddress() {
        val game = host.startGame()
        signInWithOffer(game, "update-bob", 3, force = true)
        // A forced prompt has no Not now button.
        assertFalse(host.screenText().contains("Not now"))
        game.pressBack()
        host.settle(300)
        assertTrue(host.screenText().contains("New version available"))

        game.findButton("Update now").performClick()
        // Pumping runs the pending work so the intent lands in host.external; single() requires
        // exactly one.
        host.pump()
        val open = host.external.single()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(host.server.baseUrl + "/pages/download", open.data.toString())
        // back from the download page, the prompt still stands
        host.settle(300)
        assertTrue(host.screenText().contains("New version available"))
    }

    @Test
    fun noPromptWhenTheServerOffersNoNewerBuild() {
        val game = host.startGame()
        signInWithOffer(game, "update-cat", 1, force = false)
        assertFalse(host.screenText().contains("New version available"))
    }
}
