package com.example.game

import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.utils.KKUtil
import cn.seltazo.assis.workground.WorkGround
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.ServerState

/** Job 6: the login screen's start-up requests (/api, /config, /menuRed, /error). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SignInStartTest {

    @Test
    fun loginScreenFetchesTheGameApiConfigAndSendsTheSavedCrashLog() {
        val s = SignIn(startUp = false)
        // ArenTry.init asked /api before the stand-in server listened: the login screen asks again
        ArenTry.getConfigurator().withGameApiUrl(null)
        KKUtil.saveCrash("java.lang.IllegalStateException: boom\n\tat Game.run(Game.kt:1)")
        s.openLogin()
        assertTrue(s.host.waitUntil { s.calls("/error").isNotEmpty() })
        // /config and /error go out together after /api, in either order
        val startCalls = s.server.calls.map { it.path }.filter { it in setOf("/api", "/config", "/menuRed", "/error") }.takeLast(3)
        assertEquals("/api", startCalls.first())
        assertEquals(setOf("/config", "/error"), startCalls.drop(1).toSet())
        // every later request goes to the /api answer's url; the consent text is kept
        assertEquals(s.server.baseUrl + "/login", ArenTry.getConfigurator().urlWrapperV2("/login"))
        assertTrue(ArenTry.getConfigurator().gameApiUrl!!.protocol.startsWith("Welcome to Example Game."))
        assertEquals(1, ArenTry.getConfigurator().gameConfig!!.isTourist)
        assertTrue(s.server.state.crashLogs.last().text.contains("boom"))
        assertTrue(KKUtil.getCrashInfo().isNullOrEmpty())
        assertTrue(s.calls("/menuRed").isEmpty())
        s.host.top().finish()
        s.host.settle(500)

        // the next start, signed in and with no crash log: /menuRed brings the red dots, /error is not sent
        s.signIn("gus1")
        s.server.state.users.byAccount("gus1")!!.unread[ServerState.PAGE_GIFTS] = 2
        ArenTry.getConfigurator().withGameApiUrl(null)
        WorkGround.getGameApi(ArenTry.getContext())
        assertTrue(s.host.waitUntil { s.calls("/menuRed").isNotEmpty() })
        s.host.settle(500)
        assertEquals(s.server.state.users.byAccount("gus1")!!.uid, s.calls("/menuRed").last().params["uid"])
        assertNotNull(ArenTry.getConfigurator().gameReadStatus)
        assertEquals("2", ArenTry.getConfigurator().gameReadStatus!!.toMap()[ServerState.PAGE_GIFTS.toString()])
        assertEquals(1, s.calls("/error").size)
    }
}
