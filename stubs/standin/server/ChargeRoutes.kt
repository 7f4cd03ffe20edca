// Stand-in for the SDK's server: the user centre's transfer top-up tab. /payMain (ChargeBean: the
// transfer methods with their receiving account, currency and amounts), /payRate (a custom amount
// in USD at the method's rate; the SDK reads info.usdMoney and info.currencyUsd from the raw
// answer), /payAddNew (adds the user's order, under review) and /transferPayList
// (StoreExChangeBeanWrapper: the user's orders, newest first, paged). ServerState.reviewTopUp
// credits or refuses an order.
package standin.server

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** An amount of a transfer method (ChargeItem): [money] in the method's currency. */
class TransferItem(val payId: String, val name: String, val money: Double)

/**
 * A transfer method (ChargeBeanFrameAccountType): where to transfer to, its currency, [ratePerUsd]
 * units of it per US dollar, and its fixed amounts (a custom amount is always offered too).
 */
class TransferType @JvmOverloads constructor(
    val transferId: String,
    val name: String,
    val currency: String,
    val ratePerUsd: Double,
    val receiving: String,
    val account: String,
    val remark: String,
    val address: String = "",
    val isDefault: Boolean = false,
    val items: List<TransferItem> = emptyList()
) {
    fun usd(money: Double): Double = money / ratePerUsd

    companion object {
        @JvmStatic
        fun defaults(): List<TransferType> = listOf(
            TransferType("1", "Bank transfer (CNY)", "CNY", 7.2, "Example Game Studio Ltd.", "6222 0000 1234 5678",
                "Write your user id in the transfer note", "Example Bank, Shanghai branch", true,
                listOf(TransferItem("11", "60 gems", 6.0), TransferItem("12", "300 gems", 30.0), TransferItem("13", "680 gems", 68.0),
                    TransferItem("14", "1280 gems", 128.0), TransferItem("15", "3280 gems", 328.0))),
            TransferType("2", "PayPal (USD)", "USD", 1.0, "Example Game Studio", "pay@example.com",
                "Send as goods and services; note your user id", "", false,
                listOf(TransferItem("21", "60 gems", 0.99), TransferItem("22", "300 gems", 4.99), TransferItem("23", "680 gems", 9.99))),
            TransferType("3", "Bank transfer (THB)", "THB", 36.0, "Example Game Co., Ltd.", "123-4-56789-0",
                "Note your user id", "Example Bank, Bangkok", false,
                listOf(TransferItem("31", "60 gems", 35.0), TransferItem("32", "300 gems", 179.0)))
        )
    }
}

/** A top-up of /payAddNew. status: "0" under review, "1" credited, "2" refused. */
class TransferOrder(
    val order: String,
    val uid: String,
    val type: TransferType,
    val money: Double,
    val usd: Double,
    /** "payId:count,..." or the custom item's id, as sent. */
    val payIds: String,
    val pictures: List<String>
) {
    val createdAt: Long = System.currentTimeMillis()

    @Volatile
    var status: String = "0"

    val statusName: String
        get() = when (status) {
            "1" -> "Credited"
            "2" -> "Refused"
            else -> "Under review"
        }

    fun toMap(): Map<String, String> = linkedMapOf(
        "order" to order, "createTime" to timeText(createdAt), "transferName" to type.name,
        "money" to moneyText(money), "currency" to type.currency, "status" to status, "statusName" to statusName
    )
}

class Transfers {
    private val orders: MutableList<TransferOrder> = CopyOnWriteArrayList()
    private val next = AtomicLong(1)

    fun add(uid: String, type: TransferType, money: Double, usd: Double, payIds: String, pictures: List<String>): TransferOrder {
        val order = TransferOrder("T%s%04d".format(java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date()),
            next.getAndIncrement()), uid, type, money, usd, payIds, pictures)
        orders += order
        return order
    }

    fun byOrder(order: String): TransferOrder? = orders.firstOrNull { it.order == order }

    /** The user's orders, newest first. */
    fun of(uid: String): List<TransferOrder> = orders.filter { it.uid == uid }.reversed()

    /** Credits (adding its USD to the user's balance) or refuses an order under review, and tells the user. */
    fun review(order: String, approve: Boolean, users: Users, messages: SystemMessages): TransferOrder {
        val found = byOrder(order) ?: throw IllegalArgumentException("no top-up order $order")
        synchronized(found) {
            check(found.status == "0") { "top-up order $order was already reviewed" }
            found.status = if (approve) "1" else "2"
        }
        val user = users.byUid(found.uid)
        if (approve && user != null) synchronized(user) { user.balanceUsd += found.usd }
        messages.send(found.uid, if (approve) "Top-up credited" else "Top-up refused",
            if (approve) "Your top-up ${found.order} of ${moneyText(found.money)} ${found.type.currency} has been credited."
            else "Your top-up ${found.order} could not be matched to a transfer. Please contact customer service.")
        return found
    }
}

object ChargeRoutes {

    const val PAGE_SIZE = 10

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/transferPayList", ::transferPayList)
        server.route("/payMain", ::payMain)
        server.route("/payRate", ::payRate)
        server.route("/payAddNew", ::payAddNew)
    }

    /** {page}: StoreExChangeBeanWrapper {list, submitName}. */
    private fun transferPayList(req: ApiRequest): Any {
        val user = req.requireUser()
        return mapOf(
            "list" to req.state.transfers.of(user.uid).pageOf(req.page(), PAGE_SIZE).map { it.toMap() },
            "submitName" to "Apply for a top-up"
        )
    }

    /** ChargeBean {info{payDescriptionTitle, payDescription, accountTypeList[...]}}. */
    private fun payMain(req: ApiRequest): Any {
        req.requireUser()
        val s = req.state.settings
        return mapOf("info" to mapOf(
            "payDescriptionTitle" to s.payDescriptionTitle,
            "payDescription" to s.payDescription,
            "accountTypeList" to s.transferTypes.map { type ->
                mapOf(
                    "transfer_id" to type.transferId,
                    "name" to type.name,
                    "address" to type.address,
                    "receiving" to type.receiving,
                    "account" to type.account,
                    "remark" to type.remark,
                    "isDefault" to if (type.isDefault) "1" else "0",
                    "currency" to type.currency,
                    "moneyList" to type.items.map {
                        mapOf("pay_id" to it.payId, "name" to it.name, "money" to moneyText(it.money), "usdMoney" to moneyText(type.usd(it.money)))
                    } + mapOf("pay_id" to "-1", "name" to "Other amount", "money" to "0", "usdMoney" to "0")
                )
            }
        ))
    }

    /** {currency, money}: {info{usdMoney, currencyUsd, rate}} at the rate of the method with that currency. */
    private fun payRate(req: ApiRequest): Any {
        req.requireUser()
        val currency = req.param("currency").trim()
        val type = req.state.settings.transferTypes.firstOrNull { it.currency.equals(currency, ignoreCase = true) }
            ?: throw ApiError.fail("Unknown currency: $currency")
        val money = parseMoney(req.param("money")) ?: throw ApiError.fail("Please enter a valid amount")
        val usd = type.usd(money)
        if (usd < 0.01) throw ApiError.fail("The amount is too small")
        return mapOf("info" to mapOf(
            "usdMoney" to moneyText(usd),
            "currencyUsd" to "USD",
            "rate" to "1 USD = ${moneyText(type.ratePerUsd)} ${type.currency}",
            "money" to moneyText(money),
            "currency" to type.currency
        ))
    }

    /** {transfer_id, pay_id ("payId:count,..." or the custom item "-1"), money (custom amount), pic (receipt URLs, comma-joined)}. */
    private fun payAddNew(req: ApiRequest): Any {
        val user = req.requireUser()
        val type = req.state.settings.transferTypes.firstOrNull { it.transferId == req.param("transfer_id").trim() }
            ?: throw ApiError.fail("Please choose a transfer method")
        val payIds = req.param("pay_id").trim()
        if (payIds.isEmpty()) throw ApiError.fail("Please choose an amount")
        val (money, usd) = if (payIds == "-1") {
            val custom = parseMoney(req.param("money")) ?: throw ApiError.fail("Please enter a valid amount")
            custom to type.usd(custom)
        } else {
            var sum = 0.0
            payIds.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { entry ->
                val id = entry.substringBefore(':')
                val count = entry.substringAfter(':', "1").toIntOrNull()?.takeIf { it > 0 }
                    ?: throw ApiError.fail("Invalid count in $entry")
                val item = type.items.firstOrNull { it.payId == id } ?: throw ApiError.fail("${type.name} has no amount $id")
                sum += item.money * count
            }
            if (sum <= 0) throw ApiError.fail("Please choose an amount")
            sum to type.usd(sum)
        }
        val pictures = req.param("pic").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (pictures.isEmpty()) throw ApiError.fail("Please add a picture of your transfer receipt")
        val order = req.state.transfers.add(user.uid, type, money, usd, payIds, pictures)
        return Reply(mapOf("order" to order.order, "money" to moneyText(money), "currency" to type.currency),
            "Submitted, we credit you after review")
    }
}
