// Stand-in for the SDK's server: payment. /payments lists the methods for an amount
// (PayBeanList), /pay records the order from PlayingParam.toMap() and answers the raw JSON
// TradeHelper.onParsePay reads ({mode, url, referer, ...} by the method's mode, with the fields
// ByAndroidPayingActivityJin reads for the native hand-offs), and the pages served by GET: the pay
// page /paypage/<order> (a link to the failure URL PayWebView recognises for the order's pay
// type), the result pages, and the custom conversion page TradeHelper.onCustomPay opens
// (/conversion?...). Nothing here pays by itself: no default method pays and no page links to a
// success URL; a paid result comes only from a test (it adds "yxpay", or hands the page its
// success URL).
package standin.server

import cn.seltazo.assis.basic.utils.MD5Util
import com.google.gson.GsonBuilder
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * A method of /payments: [payType] is what the SDK sends back as `pay` (and what PayWebView
 * matches the result URLs against), [mode] what /pay answers: "webview", "browser", "alipay",
 * "miniprogram", "zfypay", "heepay", "yxpay" (paid at once; only a test adds it) or "custom"
 * (the SDK opens the conversion page itself). Offered for amounts from [minMoney] to [maxMoney].
 */
class PayMethod @JvmOverloads constructor(
    val payType: String,
    val payName: String,
    val mode: String,
    val icon: String,
    val minMoney: Double = 0.01,
    val maxMoney: Double = 100000.0
) {
    fun accepts(money: Double) = money in minMoney..maxMoney

    companion object {
        /** PayWebView's pay-type group (PayWebView.kt:227-231) whose failure URL is pay_result.html. */
        val CARD_ALIPAY = setOf("card_alipay", "payermax_HKalipay")

        @JvmStatic
        fun defaults(): List<PayMethod> = listOf(
            PayMethod("visacard", "Bank card", "webview", "pay_card"),
            PayMethod("payermax", "PayerMax", "webview", "pay_payermax"),
            PayMethod("card_alipay", "Alipay card", "webview", "pay_card_alipay"),
            PayMethod("browserpay", "Pay in the browser", "browser", "pay_browser"),
            PayMethod("alipay", "Alipay", "alipay", "pay_alipay"),
            PayMethod("wxmini", "WeChat Pay", "miniprogram", "pay_wechat"),
            PayMethod("zfypay", "ZFY Pay", "zfypay", "pay_zfypay"),
            PayMethod("heepay", "Heepay", "heepay", "pay_heepay"),
            PayMethod("custom", "Other ways (conversion page)", "custom", "pay_custom")
        )
    }
}

/** One order of /pay (or of the conversion page). status: "pending", "paid" or "failed". */
class PayOrder(
    val id: String,
    val uid: String,
    val params: Map<String, String>,
    val method: PayMethod
) {
    val createdAt: Long = System.currentTimeMillis()

    @Volatile
    var status: String = PENDING

    /** The game's order id (`order`), product (`changeid`) and amount (`money`). */
    val gameOrder: String get() = params["order"].orEmpty()
    val productId: String get() = params["changeid"].orEmpty()
    val money: String get() = params["money"].orEmpty()

    companion object {
        const val PENDING = "pending"
        const val PAID = "paid"
        const val FAILED = "failed"
    }
}

class PayOrders {
    private val orders: MutableList<PayOrder> = CopyOnWriteArrayList()
    private val nextId = AtomicLong(1)

    fun create(uid: String, params: Map<String, String>, method: PayMethod): PayOrder {
        val order = PayOrder("P%08d".format(nextId.getAndIncrement()), uid, params, method)
        orders += order
        return order
    }

    fun byId(id: String): PayOrder? = orders.firstOrNull { it.id == id }

    fun all(): List<PayOrder> = orders.toList()

    fun isPaid(gameOrder: String): Boolean = orders.any { it.gameOrder == gameOrder && it.status == PayOrder.PAID }

    /** Settles a pending order (the pay page's result, or a host/test playing the payment provider). */
    fun settle(id: String, paid: Boolean): PayOrder? {
        val order = byId(id) ?: return null
        synchronized(order) {
            if (order.status == PayOrder.PENDING) order.status = if (paid) PayOrder.PAID else PayOrder.FAILED
        }
        return order
    }
}

object PayRoutes {

    /** PlayingParam.toMap() keys /pay records. */
    private val ORDER_KEYS = listOf(
        "changeid", "order", "pay", "money", "level", "rolename", "role_id", "server", "info", "ext",
        "appname", "type", "desc", "source", "onlyQueryHistory"
    )

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/payments", ::payments)
        server.route("/pay", ::pay)
        server.page("/paypage/") { path, _ -> payPage(server, path) }
        server.page("/pay_success.html") { path, query -> resultPage(server, path, query) }
        server.page("/pay_fail.html") { path, query -> resultPage(server, path, query) }
        server.page("/pay_result.html") { path, query -> resultPage(server, path, query) }
        server.rawPage("/conversion") { conversionPage(server, it) }
    }

    /** {money}: PayBeanList, the methods offered for this amount. */
    private fun payments(req: ApiRequest): Any {
        req.requireUser()
        val money = parseMoney(req.param("money")) ?: throw ApiError.fail("Invalid amount: ${req.param("money")}")
        val list = req.state.settings.payMethods.filter { it.accepts(money) }.map {
            mapOf("payImg" to StartupRoutes.picture(req, it.icon), "payName" to it.payName, "payType" to it.payType, "payIsHalf" to "0")
        }
        if (list.isEmpty()) throw ApiError.fail("No payment method takes ${moneyText(money)}")
        return mapOf("list" to list)
    }

    /**
     * PlayingParam.toMap() (changeid, order, pay, money, level, rolename, role_id, server, info,
     * ext, uid, token, ...): records the order and answers how to pay it, by the method's mode.
     */
    private fun pay(req: ApiRequest): Any {
        val user = req.requireUser()
        val payType = req.param("pay").trim()
        val method = req.state.settings.payMethods.firstOrNull { it.payType == payType }
            ?: throw ApiError.fail("Unknown payment method: $payType")
        val money = parseMoney(req.param("money")) ?: throw ApiError.fail("Invalid amount: ${req.param("money")}")
        if (!method.accepts(money)) throw ApiError.fail("${method.payName} is not available for ${moneyText(money)}")
        val gameOrder = req.param("order").trim()
        if (gameOrder.isEmpty()) throw ApiError.fail("The order has no order number")
        if (req.state.payOrders.isPaid(gameOrder)) throw ApiError.fail("The order $gameOrder has already been paid")
        val order = req.state.payOrders.create(user.uid, ORDER_KEYS.associateWith { req.param(it) }, method)
        val base = req.server.baseUrl
        val answer = linkedMapOf<String, Any>(
            "mode" to method.mode, "order" to order.id, "game_order" to gameOrder, "money" to moneyText(money), "payType" to payType
        )
        when (method.mode) {
            "webview" -> {
                answer["url"] = "$base/paypage/${order.id}"
                answer["referer"] = base
            }
            "browser" -> {
                answer["url"] = "$base/paypage/${order.id}"
                answer["referer"] = ""
            }
            "custom" -> {
                answer["url"] = "$base/conversion?order=${enc(gameOrder)}&money=${enc(order.money)}"
                answer["referer"] = ""
            }
            "alipay" -> answer["orderInfo"] = listOf(
                "app_id" to req.server.gameId,
                "method" to "alipay.trade.app.pay",
                "out_trade_no" to order.id,
                "total_amount" to moneyText(money),
                "subject" to req.param("info").ifEmpty { order.productId },
                "notify_url" to "$base/pay_result.html?order=${order.id}"
            ).joinToString("&") { "${it.first}=${enc(it.second)}" }.let { "$it&sign=${MD5Util.toMd5(it + req.server.gameKey)}" }
            "miniprogram" -> {
                answer["appId"] = req.state.settings.miniProgramAppId
                answer["userName"] = req.state.settings.miniProgramUserName
                answer["path"] = "pages/pay/index?order=${order.id}&money=${moneyText(money)}"
                answer["miniprogramType"] = 0
            }
            "zfypay" -> {
                val info = linkedMapOf(
                    "appid" to req.server.gameId,
                    "clientIp" to "127.0.0.1",
                    "subject" to req.param("info").ifEmpty { order.productId },
                    "amount" to Math.round(money * 100),
                    "body" to "${req.param("rolename")} ${order.productId}".trim(),
                    "notifyUrl" to "$base/pay_result.html?order=${order.id}",
                    "appinfo" to req.param("appname"),
                    "payChannelId" to "1",
                    "version" to "1.0"
                )
                val infoJson = GsonBuilder().disableHtmlEscaping().create().toJson(info)
                answer["order"] = order.id
                answer["info"] = infoJson
                answer["signature"] = MD5Util.toMd5(infoJson + req.server.gameKey)
            }
            "heepay" -> {
                answer["tokenId"] = MD5Util.toMd5(order.id + req.server.gameKey)
                answer["agentId"] = req.server.gameId
                answer["order"] = order.id
            }
            "yxpay" -> req.state.payOrders.settle(order.id, true)
        }
        return answer
    }

    /**
     * The URL PayWebView takes as failure for this pay type: pay_result.html?status=DECLINED for the
     * Alipay card types, pay_fail.html otherwise (PayWebView.kt:159-225, 413-427). Its success URLs
     * (pay_success.html, with status=1 for PayerMax types; pay_result.html?status=APPROVED for the
     * Alipay card types) are linked by no page: only a test hands one to the pay page. A generic pay
     * type reads only the success page, so its failure is left by going back.
     */
    internal fun failureUrl(base: String, order: PayOrder): String {
        val id = enc(order.id)
        return when (order.method.payType) {
            in PayMethod.CARD_ALIPAY -> "$base/pay_result.html?order=$id&status=DECLINED"
            else -> "$base/pay_fail.html?order=$id"
        }
    }

    /** /paypage/<order>: the order and a link to its failure URL; none to its success URL. */
    private fun payPage(server: StandInServer, path: String): StandInServer.Content? {
        val order = server.state.payOrders.byId(path.removePrefix("/paypage/").trim('/')) ?: return null
        val failure = failureUrl(server.baseUrl, order)
        val body = """
            <p>Order <b>${Html.esc(order.id)}</b> (game order ${Html.esc(order.gameOrder)})</p>
            <p>${Html.esc(order.params["info"].orEmpty())} &middot; ${Html.esc(order.productId)}</p>
            <p>Amount: <b>${Html.esc(order.money)}</b> &middot; ${Html.esc(order.method.payName)}</p>
            <p>Status: ${Html.esc(order.status)}</p>
            <p><a class="button fail" id="fail" href="${Html.attr(failure)}">Payment fails</a></p>
        """.trimIndent()
        return StandInServer.Content.html(Html.page("Pay ${order.money}", body))
    }

    /**
     * pay_success.html / pay_fail.html / pay_result.html: settles the order named in the query and
     * shows the result (from=<page>: the "Done" link of a WebPages page, which only closes the web page screen).
     */
    private fun resultPage(server: StandInServer, path: String, query: Map<String, String>): StandInServer.Content {
        val paid = when {
            path.startsWith("/pay_fail") -> false
            query["status"] == "2" || query["status"] == "DECLINED" -> false
            path.startsWith("/pay_result") -> query["status"] == "APPROVED"
            else -> true
        }
        val order = query["order"]?.let { server.state.payOrders.settle(it, paid) }
        val title = if (order == null && query.containsKey("from")) "Done" else if (paid) "Payment successful" else "Payment failed"
        val body = if (order == null) "<p>${Html.esc(title)}.</p>"
        else "<p>Order ${Html.esc(order.id)}: ${Html.esc(order.status)}.</p>"
        return StandInServer.Content.html(Html.page(title, body))
    }

    /**
     * The custom pay page (TradeHelper.onCustomPay: `/conversion?/conversion.html` followed by
     * PlayingParam.toMap(), as `&changeid=..&order=..` or in the first commit's Map.toString form
     * `{changeid=.., order=..}`). Records a custom order for the signed-in user (uid/token of the query) and offers
     * only to cancel (pay_fail.html).
     */
    private fun conversionPage(server: StandInServer, request: StandInServer.PageRequest): StandInServer.Content {
        val query = conversionQuery(request.rawQuery)
        val uid = query["uid"].orEmpty()
        val user = if (uid.isNotEmpty() && server.state.tokens.check(uid, query["token"].orEmpty())) server.state.users.byUid(uid) else null
        val money = parseMoney(query["money"].orEmpty())
        val gameOrder = query["order"].orEmpty()
        val method = server.state.settings.payMethods.firstOrNull { it.mode == "custom" }
            ?: PayMethod("custom", "Other ways", "custom", "pay_custom")
        val problem = when {
            user == null -> "Your login has expired, please log in again."
            money == null -> "The order has no valid amount."
            gameOrder.isEmpty() -> "The order has no order number."
            server.state.payOrders.isPaid(gameOrder) -> "The order $gameOrder has already been paid."
            else -> null
        }
        if (problem != null || user == null || money == null) {
            return StandInServer.Content.html(Html.page("Conversion", "<p>${Html.esc(problem.orEmpty())}</p>" +
                "<p><a class=\"button fail\" id=\"fail\" href=\"${server.baseUrl}/pay_fail.html\">Back</a></p>"))
        }
        val order = server.state.payOrders.all().firstOrNull {
            it.uid == user.uid && it.gameOrder == gameOrder && it.method.mode == "custom" && it.status == PayOrder.PENDING
        } ?: server.state.payOrders.create(user.uid, ORDER_KEYS.associateWith { query[it].orEmpty() } + ("pay" to "custom"), method)
        val failure = failureUrl(server.baseUrl, order)
        val body = """
            <p>Order <b>${Html.esc(order.id)}</b> (game order ${Html.esc(gameOrder)}) for ${Html.esc(user.nick)}</p>
            <p>${Html.esc(query["info"].orEmpty())} &middot; ${Html.esc(query["changeid"].orEmpty())}</p>
            <p>Amount: <b>${moneyText(money)}</b></p>
            <p><a class="button fail" id="fail" href="${Html.attr(failure)}">Cancel</a></p>
        """.trimIndent()
        return StandInServer.Content.html(Html.page("Conversion", body))
    }

    /** The conversion page's params from either query form (see [conversionPage]). */
    internal fun conversionQuery(rawQuery: String): Map<String, String> {
        val decoded = try {
            URLDecoder.decode(rawQuery.replace("+", "%2B"), "UTF-8")
        } catch (e: IllegalArgumentException) {
            rawQuery
        }
        val open = decoded.indexOf('{')
        val close = decoded.lastIndexOf('}')
        if (open >= 0 && close > open && decoded.substring(0, open).none { it == '=' || it == '&' }) {
            val map = LinkedHashMap<String, String>()
            var lastKey: String? = null
            for (part in decoded.substring(open + 1, close).split(", ")) {
                val eq = part.indexOf('=')
                val key = if (eq > 0) part.substring(0, eq) else ""
                if (eq > 0 && key.all { it.isLetterOrDigit() || it == '_' }) {
                    map[key] = part.substring(eq + 1)
                    lastKey = key
                } else if (lastKey != null) {
                    map[lastKey] = map[lastKey] + ", " + part // a value holding ", "
                }
            }
            return map
        }
        return try {
            FormBody.urlEncoded(rawQuery).filterKeys { !it.startsWith("/") }
        } catch (e: IllegalArgumentException) {
            emptyMap()
        }
    }

    private fun enc(text: String): String = URLEncoder.encode(text, "UTF-8")
}
