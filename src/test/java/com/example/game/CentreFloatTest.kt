package com.example.game

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.floats.KKNoticeFloating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 19: the floating icon over the game screen after sign-in, its hint and notice, its tap, its removal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class CentreFloatTest {

    private val host = HostDriver()

    @Test
    fun iconAppearsAfterSignInOpensTheCentreAndGoesAtSignOut() {
        val game = host.startGame()
        host.server.state.users.create("float-vip", "secret1").vip = 2
        host.signInAs(game, "float-vip")
        assertTrue(host.waitUntil { floatIcon(game) != null })
        assertEquals(R.drawable.btn_float_s_right_nor_gift_vip_v, iconRes(floatIcon(game)!!))
        assertEquals("Welcome back, float-vip (VIP 2)", host.lastToast())
        val notice = find(game.window.decorView) { it is KKNoticeFloating }!!
        assertTrue(host.screenText().contains("Welcome! The spring event starts this week."))
        notice.findViewById<android.view.View>(R.id.m_notice_btn).performClick()
        assertNull(find(game.window.decorView) { it is KKNoticeFloating })

        touch(floatIcon(game)!!)
        val centre = host.waitFor(PresentPackActivityJin::class.java)
        host.assertShows("Gifts", "Pick a gift pack and copy its code into the game.")
        // a sign-out inside the SDK ("Me", "Switch account") takes the icon away as well
        tab(centre, "Me")
        host.assertShows("Switch account")
        centre.findButton("Switch account").performClick()
        assertTrue(host.waitUntil { host.top() is GameActivity })
        host.settle(1500)
        assertNull(floatIcon(game))
        // the next sign-in brings it back with its greeting and unread tabs (/menuRed)
        val calls = host.server.calls.size
        Thread.sleep(2_100) // ToastView drops a toast within 2 s of the last one
        ShadowToast.reset()
        host.signIn(game, "float-vip")
        if (!host.waitUntil { floatIcon(game) != null && host.lastToast() == "Welcome back, float-vip (VIP 2)" })
            fail("icon ${floatIcon(game)}, top ${host.top()}, toasts ${ShadowToast.shownToastCount()}, last ${host.lastToast()}, calls ${host.server.calls.drop(calls).map { it.path }}")
        assertTrue(host.server.calls.drop(calls).any { it.path == "/menuRed" })

        game.findButton("Logout").performClick()
        host.settle(300)
        assertNull(floatIcon(game))
        host.settle(1500)
        assertNull(floatIcon(game))
    }

    @Test
    fun plainIconDragsToAnEdgeAndRedrawsFromTheGiftPacksAnswer() {
        val game = host.startGame()
        game.findButton("Logout").performClick()
        host.settle(1500)
        assertNull(floatIcon(game))
        val user = host.server.state.users.create("float-plain", "secret1")
        host.signInAs(game, "float-plain")
        assertTrue(host.waitUntil { floatIcon(game) != null })
        val icon = floatIcon(game)!!
        assertEquals(R.drawable.btn_float_s_right_nor_vip_v, iconRes(icon))

        // a drag is no tap: the icon snaps to the left edge and the user centre stays shut
        touch(icon, -300f)
        host.settle(300)
        assertEquals(0f, icon.x)
        assertEquals(R.drawable.btn_float_s_left_hg_v, iconRes(icon))
        assertFalse(host.top() is PresentPackActivityJin)

        // the gift packs' answer (/package user vip, yz) redraws the icon: now a VIP
        user.yz = 1
        touch(icon)
        val centre = host.waitFor(PresentPackActivityJin::class.java)
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/package" && it.params["uid"] == user.uid } })
        host.settle(300)
        centre.finish()
        host.settle(300)
        assertEquals(R.drawable.btn_float_s_left_nor_gift_vip_v, iconRes(icon))
    }
}
