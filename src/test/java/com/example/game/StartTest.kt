package com.example.game

import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.jin_setting.JinSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 1: the SDK starts with the host, the host is told "initialized", login opens the SDK's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class StartTest {

    @Test
    fun gameStartsTheSdkAndLoginOpensItsScreenAgainstTheServer() {
        val host = HostDriver()
        val game = host.start()
        // ArenTryApplication ran ArenTry.init: the settings hold the BaseUrl decrypted from the manifest
        assertTrue(JinSettings.getInstance().isReady)
        assertEquals(host.server.baseUrl + "/api", JinSettings.getInstance().urlWrapperV2("/api"))

        game.findButton("Initialize").performClick()
        assertEquals("initialized true", game.agent.events.last().toString())

        game.findButton("Login").performClick()
        host.waitFor(AuthActivityJin::class.java)
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/config" } })
        // the server decrypted the SDK's request: the channel and version from the manifest are in it
        val api = host.server.calls.first { it.path == "/api" }
        assertEquals(200, api.code)
        assertEquals("official", api.params["aps"])
        assertEquals("1.0.0", api.params["sdkVersion"])
    }
}
