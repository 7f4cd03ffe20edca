/*
 * Covers a user who has no password yet because they signed in with Google through the login
 * screen. The profile prompts for a password, and the settings row sends the user to set one. The
 * set-password page has no field for a current password. After saving, the test signs in again by
 * hand with the account name looked up on the server and the new password.
 */
package com.example.game

import cn.seltazo.assis.R
import cn.seltazo.assis.auth.AuthActivityJin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 23 for a user who signed in with Google: no password yet, so the nickname page asks to set one first. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileSetPasswordTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun thirdPartyUserSetsAPasswordAndSignsInWithIt() {
        val state = host.server.state
        val game = host.start()
        game.findButton("Login").performClick()
        host.waitFor(AuthActivityJin::class.java)
        // The login screen's /config request must finish before the consent box and Google are
        // tapped.
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/config" } })
        // consent ticked, Google; the privacy pop asks once more
        ui.pressId(R.id.checkbox)
        ui.press("Google")
        // Even with consent ticked, the privacy pop asks once more and has to be agreed to.
        ui.see("Agree")
        ui.press("Agree")
        assertTrue(host.waitUntil { game.agent.events.any { it.name == "login" } })
        // The account name the server gave the Google user, which is needed later to sign in by
        // password.
        val account = state.users.byThird("google", "test-google-1")!!.account
        ui.open(game)
        ui.see("Set a password")
        ui.press("Account settings")
        ui.see("Please set a password for this account first.")
        ui.press("Set password")
        ui.see(ui.string(R.string.pw_set), "New password")
        // no old password to give
        assertNull(ui.view { it.id == R.id.password_setting_primary_pw })
        ui.type(R.id.password_setting_new_pw, "mypass1")
        ui.type(R.id.password_setting_confirm_pw, "mypass1")
        ui.press("Save")
        // Saving signs the user out and brings the login screen back.
        assertEquals(ui.string(R.string.m_log_in_again), ui.toast())
        host.waitFor(AuthActivityJin::class.java)
        ui.type(R.id.ext_account, account)
        ui.type(R.id.ext_pass, "mypass1")
        ui.pressId(R.id.checkbox)
        ui.pressId(R.id.btn_login)
        assertTrue(host.waitUntil { host.top() === game })
        // The game coming back to the top is not enough on its own, so the last /login call must
        // also have succeeded.
        assertEquals(200, host.server.calls.last { it.path == "/login" }.code)
    }
}
