/*
 * Covers the profile tab for a password user whose top-up has been approved. The header shows the
 * balance, and the bell's badge counts the unread messages until the list is opened. A nickname
 * change needs the current password. The password change is checked with a mismatched
 * confirmation, then a wrong current password, then success, which logs out. The test then signs
 * in with the new password and confirms the game gets the new session.
 */
package com.example.game

import cn.seltazo.assis.R
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.widgets.badge_view.QBadgeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 23: the profile tab's header, system messages, nickname, and a password change that signs the user in again. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun headerMessagesNicknameAndPasswordThenSignInAgain() {
        val state = host.server.state
        val user = state.users.create("profile1", "secret1")
        // A top-up of 9.99 of the second transfer type is created and approved, so the header
        // balance reads 9.99USD.
        val order = state.transfers.add(user.uid, state.settings.transferTypes[1], 9.99, 9.99, "23:1", listOf("r.png"))
        state.reviewTopUp(order.order, true)
        val game = host.start()
        host.signIn(game, "profile1", create = false)
        ui.open(game)
        ui.see("profile1", user.uid, "Balance:9.99USD")
        // two notices for everyone and the top-up's message: the bell's badge
        assertEquals(listOf("3"), badge().map { it.first })
        ui.pressId(R.id.mNotify)
        ui.see("Top-up credited", "Welcome", "Maintenance notice")
        ui.pressId(R.id.mToolbar)
        ui.see("Balance:9.99USD")
        // Once the messages are opened, the badge disappears after returning.
        assertTrue(host.waitUntil { badge().isEmpty() })

        ui.press("Account settings")
        ui.type(R.id.account_setting_input_account_new, "Hero")
        // A nickname change is saved only together with the current password.
        ui.type(R.id.account_setting_pass_word, "secret1")
        ui.press("Save")
        assertEquals(ui.string(R.string.account_setting_succeed), ui.toast())
        ui.see("Hero", user.uid)

        ui.press("Password")
        ui.see(ui.string(R.string.pw_reset))
        ui.type(R.id.password_setting_primary_pw, "secret1")
        ui.type(R.id.password_setting_new_pw, "newpass1")
        // The confirmation differs from the new password, and this toast is expected.
        ui.type(R.id.password_setting_confirm_pw, "newpass2")
        ui.press("Save")
        assertEquals(ui.string(R.string.pwd_setting_pri_eq_new), ui.toast())
        ui.type(R.id.password_setting_primary_pw, "wrong1")
        // The confirmation now matches, so only the wrong current password is left to fail.
        ui.type(R.id.password_setting_confirm_pw, "newpass1")
        ui.press("Save")
        assertEquals("The current password is wrong", ui.toast())
        ui.type(R.id.password_setting_primary_pw, "secret1")
        ui.press("Save")
        assertEquals(ui.string(R.string.m_log_in_again), ui.toast())
        host.waitFor(AuthActivityJin::class.java)
        // Saving the new password logs the game's session out.
        assertEquals("logout", game.agent.events.last().name)
        // the login screen the SDK opened: the new password signs in
        ui.type(R.id.ext_pass, "newpass1")
        ui.pressId(R.id.checkbox)
        ui.pressId(R.id.btn_login)
        assertTrue(host.waitUntil { host.top() === game })
        // the game, told of the logout, asks for the user again and gets the new session
        game.findButton("Login").performClick()
        assertEquals("login", game.agent.events.last().name)
        // The server now accepts the new password for the account.
        assertTrue(state.users.byAccount("profile1")!!.checkPassword("newpass1"))
    }

    /** What the bell's badge draws. */
    private fun badge() = ui.view { it is QBadgeView }?.let { ui.drawn(it) }.orEmpty()
}
