package com.example.game

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.PaymentActivityJin
import cn.seltazo.assis.apayment.proxy.PaymentListener
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.trade.TradeBean
import cn.seltazo.assis.utils.wxapi.WXPayEntryActivity
import cn.seltazo.assis.utils.trade.ui.PayWebViewActivityPanelJin
import cn.seltazo.assis.utils.trade.ui.widgets.PayWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.server.PayMethod
import standin.server.PayOrder
import java.net.URL

/** The navigation a WebView hands its client when the page leads to [url]. */
fun navigation(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Robolectric's WebView loads no page, so this plays the page: it fetches the page the view was
 * last told to load ([page]) from the stand-in server, takes the href of the link with [id] and hands
 * that navigation to the view's own WebViewClient, as the WebView does when the link is tapped.
 * Where the client lets it load, the target is fetched and reported started and finished. Returns
 * the link's URL.
 */
fun follow(webView: WebView, id: String, page: String = shadowOf(webView).lastLoadedUrl): String {
    val html = URL(page).readText()
    val href = Regex("id=\"$id\" href=\"([^\"]+)\"").find(html)?.groupValues?.get(1)?.replace("&amp;", "&")
        ?: error("no link #$id on $page:\n$html")
    return navigate(webView, URL(URL(page), href).toString())
}

/**
 * Hands the navigation to [url] to the view's own WebViewClient, as [follow] does for a link. A
 * test plays the payment provider this way with the success URL it builds: no page of the
 * stand-in server links to one.
 */
fun navigate(webView: WebView, url: String): String {
    val client = shadowOf(webView).webViewClient
    if (!client.shouldOverrideUrlLoading(webView, navigation(url))) {
        URL(url).readText()
        client.onPageStarted(webView, url, null)
        client.onPageFinished(webView, url)
    }
    return url
}

/** Job 17: the payment screen, its methods and each way to pay; every result reaches the game's PaymentListener. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class PaymentScreenTest {

    private val host = HostDriver()
    private val results = ArrayList<String>()
    private var callsBefore = 0
    private fun paid() = host.server.calls.drop(callsBefore).filter { it.path == "/pay" }
    private val listener = object : PaymentListener {
        override fun success() { results += "success" }
        override fun error() { results += "error" }
    }

    /**
     * Opens the payment screen over a new game screen for [money], signed in (the sign-in lasts for
     * the methods of the class).
     */
    private fun openPayment(order: String, money: String = "4.99"): PaymentActivityJin {
        callsBefore = host.server.calls.size
        val game = host.start()
        if (ArenTry.userEvent().isLogOut()) {
            host.signIn(game, "payscreen")
            // the floating icon shows over the game and greets the user
            assertTrue(host.waitUntil { host.lastToast() == "Welcome, payscreen" })
        }
        toastGap()
        return startPayment(order, money)
    }

    /** ToastView drops a toast shown within 2 s (wall clock) of the last one. */
    private fun toastGap() = Thread.sleep(2_100)

    /** Opens the payment screen as a game does (ArenTry.onPaying()), once /payments has answered. */
    private fun startPayment(order: String, money: String = "0.99"): PaymentActivityJin {
        val before = host.server.calls.size
        ArenTry.onPaying().onPlayingParam(listener).payId("com.example.gems").info("Gems").money(money)
            .level("3").roleName("Hero").roleId("r1").server("1").order(order).startPaying(host.top())
        val pay = host.waitFor(PaymentActivityJin::class.java)
        assertTrue(host.waitUntil { host.server.calls.drop(before).any { it.path == "/payments" } })
        host.waitUntil(3_000) { pay.list().childCount > 0 } // none when no method takes the amount
        return pay
    }

    private fun PaymentActivityJin.list() = findViewById<ListView>(R.id.mListView)

    /** Picks the method named [name] and presses "Pay now". */
    private fun PaymentActivityJin.payWith(name: String) {
        val list = list()
        val row = (0 until list.adapter.count).first { (list.adapter.getItem(it) as TradeBean.NorTradeBeanListItem).payName == name }
        list.performItemClick(list.getChildAt(row), row, row.toLong())
        findViewById<View>(R.id.pay_btn).performClick()
    }

    private fun order(game: String): PayOrder = host.server.state.payOrders.all().last { it.gameOrder == game }

    /** Waits until the payment screen has closed with a result toast. */
    private fun finished(toast: String) {
        assertTrue(host.waitUntil { host.top() is GameActivity })
        assertEquals(toast, host.lastToast())
    }

    @Test
    fun methodsWithIconsAndThePayPageLeadingToItsSuccessUrl() {
        val pay = openPayment("screen1-1", money = "4.99")
        assertTrue(host.screenText().containsAll(listOf("Gems\t$4.99", "Bank card", "PayerMax", "Pay now")))
        val first = pay.list().adapter.getItem(0) as TradeBean.NorTradeBeanListItem
        assertEquals(host.server.baseUrl + "/static/pay_card.png", first.payImg)
        assertTrue(pay.list().getChildAt(0).findViewById<ImageView>(R.id.img7).drawable != null)
        // the first method is preselected; its /pay answer opens the pay page with its referer
        assertTrue(pay.list().getChildAt(0).findViewById<View>(R.id.cb_pay_check).isSelected)
        pay.findViewById<View>(R.id.pay_btn).performClick()
        val page = host.waitFor(PayWebViewActivityPanelJin::class.java)
        val sent = host.server.calls.last { it.path == "/pay" }.params
        assertEquals(listOf("visacard", "4.99", "com.example.gems", "screen1-1"), listOf("pay", "money", "changeid", "order").map { sent[it] })
        val web = find(page.window.decorView) { it is PayWebView } as PayWebView
        assertEquals(host.server.baseUrl + "/paypage/" + order("screen1-1").id, shadowOf(web).lastLoadedUrl)
        assertEquals(host.server.baseUrl, shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        // the provider answers paid: its success URL, as PayWebView reads it for this pay type
        navigate(web, host.server.baseUrl + "/pay_success.html?order=" + order("screen1-1").id)
        finished("Payment successful")
        assertEquals(listOf("success"), results)
        assertEquals(PayOrder.PAID, order("screen1-1").status)
    }

    @Test
    fun payPageFailureAndBack() {
        // a second amount; the page's failure link gives the failure result
        var pay = openPayment("screen2-1", money = "19.99")
        pay.payWith("Bank card")
        var web = find(host.waitFor(PayWebViewActivityPanelJin::class.java).window.decorView) { it is PayWebView } as PayWebView
        follow(web, "fail")
        finished("Payment failed")
        assertEquals(PayOrder.FAILED, order("screen2-1").status)
        // leaving the page by its back button closes the payment screen without a result
        toastGap()
        pay = startPayment("screen2-2", "19.99")
        pay.payWith("PayerMax")
        val page = host.waitFor(PayWebViewActivityPanelJin::class.java)
        page.findViewById<View>(R.id.img_web_view_back).performClick()
        assertTrue(host.waitUntil { host.top() is GameActivity })
        assertEquals(listOf("error"), results)
        assertEquals(PayOrder.PENDING, order("screen2-2").status)
    }

    @Test
    fun customPageGetsTheOrderInItsQuery() {
        val pay = openPayment("screen3-1", money = "9.99")
        pay.payWith("Other ways (conversion page)")
        val page = host.waitFor(PayWebViewActivityPanelJin::class.java)
        val web = find(page.window.decorView) { it is PayWebView } as PayWebView
        val html = URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(html, html.contains("(game order screen3-1)") && html.contains("Amount: <b>9.99</b>") && html.contains("com.example.gems"))
        navigate(web, host.server.baseUrl + "/pay_success.html?order=" + order("screen3-1").id)
        finished("Payment successful")
        assertEquals(listOf("success"), results)
        assertEquals(PayOrder.PAID, order("screen3-1").status)
        assertTrue(paid().isEmpty())
    }

    @Test
    fun browserNativeHandOffsAndImmediatePay() {
        // the browser: the pay page opens outside the app and no result comes back
        val app = RuntimeEnvironment.getApplication()
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        var pay = openPayment("screen4-browser", money = "0.99")
        pay.payWith("Pay in the browser")
        assertTrue(host.waitUntil { host.external.isNotEmpty() })
        assertEquals(host.server.baseUrl + "/paypage/" + order("screen4-browser").id, host.external.last().dataString)
        assertTrue(host.top() is PaymentActivityJin)
        pay.findViewById<View>(R.id.iv_close).performClick()
        host.waitUntil { host.top() is GameActivity }

        // Alipay's stand-in answers "cancelled", WeChat's does not send: both end unpaid
        for ((name, toast) in listOf("Alipay" to "Payment cancelled", "WeChat Pay" to null)) {
            toastGap()
            pay = startPayment("screen4-$name")
            pay.payWith(name)
            // the hand-off read the /pay answer: Alipay's cashier said "cancelled"; WeChat's app id was taken
            finished("Payment failed")
            if (toast != null) assertTrue(ShadowToast.showedToast(toast))
            assertEquals(PayOrder.PENDING, order("screen4-$name").status)
        }
        // the immediate mode, offered when the test adds it: paid as soon as /pay answers
        host.server.state.settings.payMethods += PayMethod("yxpay", "Instant pay", "yxpay", "pay_yxpay")
        toastGap()
        pay = startPayment("screen4-now")
        pay.payWith("Instant pay")
        finished("Payment successful")
        assertEquals(host.server.state.settings.miniProgramAppId, WXPayEntryActivity.appId)
        assertEquals(listOf("error", "error", "success"), results)
        assertEquals(PayOrder.PAID, order("screen4-now").status)
    }

    @Test
    fun noMethodForTheAmountShowsTheServersMessageAndPayAsksForOne() {
        val pay = openPayment("screen5-1", money = "500000")
        assertTrue(host.screenText().toString(), host.waitUntil { host.screenText().contains("No payment method takes 500000.00") })
        pay.findViewById<View>(R.id.pay_btn).performClick()
        assertEquals("Please choose a payment method", host.lastToast())
        assertTrue(paid().isEmpty())
    }

    @Test
    fun payPageResultIsReadFromTheUrlsOfEachPayType() {
        val base = host.server.baseUrl
        var page: PayWebViewActivityPanelJin? = null
        /**
         * The pay page for [payType] led to [url] (or, [loaded], finished loading it without a navigation, as
         * after a form post): true/false for the result it closed with, null when it stays.
         */
        fun result(payType: String, url: String, loaded: Boolean = false): Boolean? {
            page = Robolectric.buildActivity(PayWebViewActivityPanelJin::class.java, PayWebViewActivityPanelJin
                .createIntent(RuntimeEnvironment.getApplication(), base, payType, "$base/paypage/P1")).setup().get()
            val web = find(page!!.window.decorView) { it is PayWebView } as PayWebView
            val client = shadowOf(web).webViewClient
            if (loaded || !client.shouldOverrideUrlLoading(web, navigation(url))) client.onPageFinished(web, url)
            if (!page!!.isFinishing) return null
            assertEquals(55, shadowOf(page).resultCode)
            return shadowOf(page).resultIntent.getBooleanExtra("PayWebViewResult", false)
        }
        val ok = "$base/pay_success.html?order=P1"
        val fail = "$base/pay_fail.html?order=P1"
        assertEquals(true, result("visacard", ok))
        assertEquals(false, result("visacard", fail))
        assertEquals(null, result("visacard", "$ok&frontCallBackUrl=x"))
        assertEquals(true, result("payermax", "$ok&status=1"))
        assertEquals(false, result("paymaxtm", "$ok&status=2"))
        assertEquals(false, result("payermax_sa", fail))
        assertEquals(false, result("payermax", "$ok&status=2", loaded = true))
        assertEquals(true, result("card_alipay", "$base/pay_result.html?status=APPROVED"))
        assertEquals(false, result("payermax_HKalipay", "$base/pay_result.html?status=DECLINED"))
        assertEquals(null, result("card_alipay", "alipayhk://platformapi/pay?order=P1")) // Alipay HK's app
        assertEquals("alipayhk://platformapi/pay?order=P1", shadowOf(page).nextStartedActivity.dataString)
        assertEquals(true, result("paypal", ok))
        assertEquals(true, result("custom", ok))
        assertEquals(null, result("custom", fail)) // a generic pay type reads only success
        assertEquals(null, result("custom", "$fail&back=$ok")) // the success page named in a failure page's query
        assertEquals(null, result("paypal", "$fail&back=$ok"))
        assertEquals(null, result("custom", "wallet://pay?order=P1")) // an app's link goes to that app
        assertEquals("wallet://pay?order=P1", shadowOf(page).nextStartedActivity.dataString)
        assertEquals(null, result("visacard", "$base/paypage/P1?step=2"))
        // with no app for them, an app's link and the page's downloads (a file, a broken picture) keep the page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(null, result("card_alipay", "alipayhk://platformapi/pay?order=P1"))
        val web = find(page!!.window.decorView) { it is PayWebView } as PayWebView
        web.onDownloadStart("$base/receipt.pdf", "", "", "application/pdf", 0)
        web.onDownloadStart("data:image/png;base64,not-base64", "", "", "image/png", 0)
        assertFalse(page!!.isFinishing)
        // the back key leaves the page with the back result
        page!!.onBackPressed()
        assertTrue(page!!.isFinishing)
        assertTrue(shadowOf(page).resultIntent.getBooleanExtra("PAY_WEB_VIEW_BACK", false))
    }
}
