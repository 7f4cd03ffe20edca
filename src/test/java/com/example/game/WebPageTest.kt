/*
 * Two Robolectric tests of the SDK's web page screen, each run through a HostDriver that starts
 * the game and serves pages from a local test server. The first opens the screen from the payment
 * screen's tip link, then checks the title, the loaded address, the served text and that back
 * returns to that same payment screen. The second opens the screen for a result, then checks the
 * JavaScript bridge, how links are routed, that the finishing link sets the result, and that an
 * unopenable download does not crash.
 */
package com.example.game

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.PaymentActivityJin
import cn.seltazo.assis.apayment.proxy.PaymentListener
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.aweb.widget.KKWebView
import cn.seltazo.assis.aweb.widget.WebViewJsTalking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** Job 18: the SDK's web page screen (WebViewActivityJin) and its KKWebView. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class WebPageTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, server and
     * record of outside intents.
     */
    private val host = HostDriver()

    private fun webView(page: WebViewActivityJin) = find(page.window.decorView) { it is KKWebView } as KKWebView

    @Test
    fun termsLinkOfThePaymentScreenOpensThePageAndItsBackReturns() {
        val game = host.start()
        // A sign-in is needed only when the SDK reports no user, so the payment call below always
        // has a signed-in user.
        if (ArenTry.userEvent().isLogOut()) host.signIn(game, "webpage1")
        // Both callbacks are empty because this test checks only the screens, not the payment
        // result.
        ArenTry.onPaying().onPlayingParam(object : PaymentListener {
            override fun success() {}
            override fun error() {}
        }).payId("com.example.gems").info("Gems").money("0.99").level("3").roleName("Hero").roleId("r1")
            .server("1").order("web-1").startPaying(game)
        val pay = host.waitFor(PaymentActivityJin::class.java)
        pay.findViewById<View>(R.id.july_pay_tip).performClick()
        val page = host.waitFor(WebViewActivityJin::class.java)
        assertEquals("Terms of Service", page.findViewById<TextView>(R.id.tv_web_view_title).text.toString())
        val url = shadowOf(webView(page)).lastLoadedUrl
        assertEquals(host.server.baseUrl + "/service.html?game=10001", url)
        // Fetching the address proves the server really serves the terms page, not only that the
        // view was pointed at it.
        assertTrue(URL(url).readText().contains("these terms govern your use of"))
        page.findViewById<View>(R.id.img_web_view_back).performClick()
        // Identity (===) proves back shows the same payment activity instance, not a new one.
        assertTrue(host.waitUntil { host.top() === pay })
    }

    @Test
    fun pageCallsTheBridgeAndItsPaySuccessLinkClosesTheScreenWithItsResult() {
        val game = host.start()
        WebViewActivityJin.entryForResult(game, "Event", "", false, host.server.baseUrl + "/pages/event/7", 7)
        val page = host.waitFor(WebViewActivityJin::class.java)
        assertEquals(0, page.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK) // in a new task its result would be lost
        val web = webView(page)
        val url = shadowOf(web).lastLoadedUrl
        val html = URL(url).readText()
        // the page's button calls window.androidObject.notify_2(): the view answers it with its bridge
        assertTrue(html.contains("window.androidObject.notify_2()"))
        val bridge = shadowOf(web).getJavascriptInterface("androidObject") as WebViewJsTalking
        assertEquals("", bridge.notify_2())
        // a plain link loads in the view; another scheme goes to the app that handles it
        val client = shadowOf(web).webViewClient
        // True means the client took the navigation itself; the next assertion shows it loaded the
        // page into the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, navigation(host.server.baseUrl + "/pages/event/8")))
        assertEquals(host.server.baseUrl + "/pages/event/8", shadowOf(web).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(web, navigation("weixin://dl/business")))
        // Pumping lets the started intent for the other scheme be delivered, so host.external
        // records it.
        host.pump()
        assertEquals("weixin://dl/business", host.external.last().dataString)
        // Handing a link to another app must not close the page.
        assertFalse(page.isFinishing)
        // the "Done" link leads to pay_success.html: the screen closes with result 55
        follow(web, "done", url)
        assertTrue(page.isFinishing)
        assertEquals(55, shadowOf(page).resultCode)
        // The result is already checked above; this only waits for the game to be back on top.
        host.waitUntil { host.top() === game }
        // a download that no app opens leaves the app running
        shadowOf(page.application).checkActivities(true)
        web.onDownloadStart(host.server.baseUrl + "/files/guide.pdf", "", "", "application/pdf", 0)
    }
}
