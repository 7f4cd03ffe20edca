package com.example.game

import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.failure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 16: an answer with code 400 (session expired) signs out, tells the host and brings back the login screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SignInSessionTest {

    @Test
    fun expiredSessionInTheUserCentreSignsOutAndReturnsToLogin() {
        val s = SignIn()
        s.signIn("hal1")
        val uid = AuthInfo.getUserid()
        s.server.state.expireSessions(uid)
        s.resetToasts()
        ArenTry.userEvent().enterUserCenter(s.game)
        val login = s.host.waitFor(AuthActivityJin::class.java)
        s.host.settle(500)
        assertEquals(400, s.calls("/userMainCenter").last().code)
        assertEquals("Your login has expired, please log in again", s.toast())
        assertEquals(listOf("login", "logout"), s.events())
        assertTrue(AuthInfo.isLoginOut())
        assertTrue(login.isOutTokenEntry())
        // the remembered account's token is no longer good: its login falls back to the password form
        assertEquals("hal1", s.view<TextView>(R.id.tv_username).text.toString())
        s.tick()
        s.tap(R.id.btn_login)
        assertEquals(400, s.call("/token", 1).code)
        s.type(R.id.ext_account, "hal1")
        s.type(R.id.ext_pass, "secret1")
        s.tick()
        s.tap(R.id.btn_login, 0)
        assertTrue(s.host.waitUntil { s.host.top() !is AuthActivityJin })
        assertEquals(uid, AuthInfo.getUserid())
        // this screen was not opened by the game's Login: the game hears of the user on its next Login
        assertEquals(listOf("login", "logout", "logout"), s.events())
        s.game.findButton("Login").performClick()
        assertEquals(uid, s.awaitLogin(2).getString("userid"))
    }

    @Test
    fun onlyCode400EndsTheSessionWhicheverRequestGetsIt() {
        val s = SignIn()
        s.signIn("ida1")
        // another refusal (an unknown path, 404) leaves the user signed in
        var failed = 0
        HttpHelper.newInstance().url("/no-such-path").postString { it.failure { e -> failed = e.code } }
        assertTrue(s.host.waitUntil { failed != 0 })
        assertEquals(404, failed)
        assertFalse(AuthInfo.isLoginOut())
        assertEquals(listOf("login"), s.events())

        // a game-side request (the role report) answered 400: signed out, host told, its message shown
        s.server.state.expireSessions(AuthInfo.getUserid())
        s.resetToasts()
        s.game.findButton("Create role").performClick()
        assertTrue(s.host.waitUntil { s.events().size == 2 })
        assertEquals(400, s.calls("/role").last().code)
        assertEquals(listOf("login", "logout"), s.events())
        assertTrue(AuthInfo.isLoginOut())
        assertEquals("Your login has expired, please log in again", s.toast())
        assertTrue(s.host.top() is GameActivity)
    }
}
