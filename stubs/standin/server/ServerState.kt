// Stand-in for the SDK's server: everything it keeps, in memory (users, sessions, SMS codes, roles,
// orders, gift codes, top-ups, messages, work orders and chats), the game settings its answers
// are made from, and the calls a host or test makes to play the server's other side (read the
// SMS code that was "sent", answer as staff, review a top-up, expire a session).
// The stores of each area live next to its routes (AuthRoutes.kt, PayRoutes.kt, CentreRoutes.kt,
// ChargeRoutes.kt, ProfileRoutes.kt, ServiceRoutes.kt, TikTokRoutes.kt).
package standin.server

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class ServerState {
    val settings = GameSettings()
    val users = Users()
    val tokens = Tokens()
    val crashLogs: MutableList<CrashLog> = CopyOnWriteArrayList()
    val uploads = Uploads()
    val sms = SmsCodes()
    val roles = Roles()
    val payOrders = PayOrders()
    val gifts = GiftCodes()
    val transfers = Transfers()
    val messages = SystemMessages()
    val faq = Faq()
    val workOrders = WorkOrders()
    val tiktok = TikTokAccounts()

    /** The code the last /sms of this number and type (login, reset, bind) "sent"; null when none is pending. */
    fun lastSmsCode(number: String, type: String): String? = sms.last(number, type)

    /**
     * A staff member answers in a work order's chat (contentType 0 text, 1 picture URL, 2 video
     * URL, 3 FAQ entry with [questionId], 4 emoji); the user's next poll
     * (/serviceWorkOrderChatListNext) brings it. It also marks the user's messages read.
     */
    @JvmOverloads
    fun staffReply(workId: String, content: String, contentType: Int = 0, questionId: String = "0"): ChatMessage =
        workOrders.staffReply(workId, content, contentType, questionId, faq, settings)

    /** Reviews a top-up order of /payAddNew: credits the user (status 1) or refuses it (status 2). */
    fun reviewTopUp(order: String, approve: Boolean): TransferOrder =
        transfers.review(order, approve, users, messages)

    /** Ends every session of the user: the next request with its token is answered 400 (session expired). */
    fun expireSessions(uid: String) = tokens.revokeAll(uid)

    /**
     * The unread count the /menuRed red dot of a user-centre page shows: unread staff messages on
     * the service tab, unread messages sent to the user alone (not to everyone) on the profile
     * tab, plus the extra count in User.unread.
     */
    fun unreadCount(user: User, pageId: Int): Int {
        val computed = when (pageId) {
            PAGE_SERVICE -> workOrders.unreadForUser(user.uid)
            PAGE_PROFILE -> messages.unreadCount(user.uid, personalOnly = true)
            else -> 0
        }
        return computed + (user.unread[pageId] ?: 0)
    }

    companion object {
        const val PAGE_GIFTS = 1
        const val PAGE_SERVICE = 2
        const val PAGE_TOP_UP = 3
        const val PAGE_PROFILE = 4
    }
}

/** What the answers are made from; a host or test may change them before the SDK asks. */
class GameSettings {
    var emails: List<String> = listOf("support@example.com")
    var lines: List<String> = listOf("@example-game")
    var weChats: List<String> = listOf("example_game_service")

    /** Shown above the privacy consent; the SDK turns each literal "\n" pair into a line break. */
    var protocol: String = "Welcome to Example Game.\\nBefore you sign in, please read how we use your account data."
    var companyInformation: String = "Example Game Studio (test server)"
    var gamePackageDes: String = "Pick a gift pack and copy its code into the game."

    /** 1 shows the "other login" (guest) entry on the login screen. */
    var isTourist: Int = 1
    var googlePayNews: Int = 0

    /** User-centre tabs by page id, in tab order (1 gift packs, 2 service, 3 top-up, 4 profile). */
    var menu: List<Int> = listOf(1, 2, 3, 4)
    var hiddenMenu: Set<Int> = emptySet()

    /** The text above the contact list of the login screen's contact popup (/apiNew). */
    var contactIntro: String = "Need help signing in? Contact us:"

    /** The notice (HTML) every sign-in answer carries; the floating icon shows it once. "" = none. */
    var notice: String = "<b>Welcome!</b> The spring event starts this week."

    /**
     * The SDK build the server offers (AuthUser.version/edition/force/download): the update
     * prompt shows when [latestVersion] is above the app's `july_sdk_update_num` (1 in the
     * example). An empty [downloadUrl] means the server's own /pages/download page.
     */
    var latestVersion: Int = 1
    var latestEdition: String = "1.0.0"
    var forceUpdate: Boolean = false
    var downloadUrl: String = ""

    /** Seconds the SMS code countdown runs ({"time":N}); a code stays valid for [smsCodeLifetimeSeconds]. */
    var smsCountdownSeconds: Int = 60
    var smsCodeLifetimeSeconds: Long = 600

    /** The methods /payments offers, in order. */
    var payMethods: List<PayMethod> = PayMethod.defaults()

    /** The WeChat mini program the "miniprogram" hand-off opens. */
    var miniProgramAppId: String = "wx0000example0000"
    var miniProgramUserName: String = "gh_000example000"

    /** The gift packs of /package. */
    var giftPacks: List<GiftPack> = GiftPack.defaults()

    /** The transfer methods of the top-up form (/payMain). */
    var transferTypes: List<TransferType> = TransferType.defaults()
    var payDescriptionTitle: String = "How to top up by transfer"
    var payDescription: String = "<p>1. Choose a transfer method and the amounts.</p>" +
        "<p>2. Transfer the total to the account shown, with your <b>user id</b> in the note.</p>" +
        "<p>3. Upload a picture of the receipt and submit. We credit you after review, usually within an hour.</p>"

    /** Staff name and avatar shown on staff messages. */
    var staffName: String = "Service Amy"
}

class User(val uid: String, var account: String, password: String?, var nick: String) {
    private var passwordHash: String? = password?.let { hash(it) }
    var mobile: String = ""
    var mobileArea: String = ""

    /** The device a guest account belongs to (/tourist); "" for other accounts. */
    var guestDevice: String = ""
    var vip: Int = 0
    var yz: Int = 0
    var yzTime: String = ""

    /** Credited top-ups, in USD (the profile's balance). */
    var balanceUsd: Double = 0.0
    val createdAt: Long = System.currentTimeMillis()
    var lastLoginAt: Long = 0L

    /** Third-party sign-ins bound to this user: login_type (lower case) -> openid. */
    val thirdAccounts: MutableMap<String, String> = ConcurrentHashMap()

    /** Extra unread count per user-centre page id, added to what /menuRed computes. */
    val unread: MutableMap<Int, Int> = ConcurrentHashMap()

    val hasPassword: Boolean get() = passwordHash != null

    fun checkPassword(password: String): Boolean = passwordHash != null && hash(password) == passwordHash

    fun setPassword(password: String) {
        passwordHash = hash(password)
    }

    private fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

class Users {
    private val byUid = LinkedHashMap<String, User>()
    private val nextUid = AtomicLong(100001)

    /** A new user; an account name already taken (as account or mobile) is refused. A null password = none set. */
    @Synchronized
    @JvmOverloads
    fun create(account: String, password: String?, nick: String = account): User {
        if (account.isNotEmpty() && (byAccount(account) != null || byMobile(account) != null)) {
            throw ApiError.fail("The account $account already exists")
        }
        val user = User(nextUid.getAndIncrement().toString(), account, password, nick)
        byUid[user.uid] = user
        return user
    }

    @Synchronized
    fun byUid(uid: String): User? = byUid[uid]

    @Synchronized
    fun byAccount(account: String): User? = byUid.values.firstOrNull { it.account.isNotEmpty() && it.account == account }

    @Synchronized
    fun byMobile(mobile: String): User? = byUid.values.firstOrNull { it.mobile.isNotEmpty() && it.mobile == mobile }

    @Synchronized
    fun byGuestDevice(device: String): User? = byUid.values.firstOrNull { it.guestDevice.isNotEmpty() && it.guestDevice == device }

    /** The user a third-party account (login type in lower case, openid) is bound to. */
    @Synchronized
    fun byThird(loginType: String, openId: String): User? =
        byUid.values.firstOrNull { it.thirdAccounts[loginType] == openId }

    @Synchronized
    fun all(): List<User> = byUid.values.toList()
}

/** Login tokens by user; the SDK gets them encrypted per device (SdkWire.encryptToken) and sends them back plain. */
class Tokens {
    private class Session(val uid: String, @Volatile var expiresAt: Long)

    private val sessions = ConcurrentHashMap<String, Session>()

    /** How long a token stays valid after it is issued or last used for /token. */
    @Volatile
    var lifetimeSeconds: Long = 7 * 24 * 3600L

    fun issue(uid: String): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = Session(uid, System.currentTimeMillis() + lifetimeSeconds * 1000)
        return token
    }

    /** True when the token is the user's and has not expired. */
    fun check(uid: String, token: String): Boolean {
        val session = sessions[token] ?: return false
        if (session.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token)
            return false
        }
        return token.isNotEmpty() && session.uid == uid
    }

    /** Restarts the token's lifetime (a remembered-account sign-in). */
    fun refresh(token: String) {
        sessions[token]?.expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000
    }

    fun revoke(token: String) {
        sessions.remove(token)
    }

    fun revokeAll(uid: String) {
        sessions.values.removeAll { it.uid == uid }
    }
}

/** The verification codes /sms "sends", by number and type (login, reset, bind). */
class SmsCodes {
    class Code(val number: String, val type: String, val code: String, val uid: String?, val expiresAt: Long)

    private val codes = ConcurrentHashMap<String, Code>()
    private val sent: MutableList<Code> = CopyOnWriteArrayList()

    /** A fresh 6-digit code for the number and type, replacing any earlier one. */
    fun send(number: String, type: String, uid: String?, lifetimeSeconds: Long): Code {
        val code = Code(number, type, (100000 + (Math.random() * 900000).toInt()).toString(), uid,
            System.currentTimeMillis() + lifetimeSeconds * 1000)
        codes[key(number, type)] = code
        sent += code
        return code
    }

    fun last(number: String, type: String): String? =
        codes[key(number, type)]?.takeIf { it.expiresAt >= System.currentTimeMillis() }?.code

    /** Every code sent so far, oldest first. */
    fun history(): List<Code> = sent.toList()

    /** True (and the code is used up) when [code] is the pending one for the number and type, and for [uid] when given. */
    @Synchronized
    fun consume(number: String, type: String, code: String, uid: String? = null): Boolean {
        val pending = codes[key(number, type)] ?: return false
        if (pending.expiresAt < System.currentTimeMillis() || pending.code != code.trim()) return false
        if (uid != null && pending.uid != uid) return false
        codes.remove(key(number, type))
        return true
    }

    private fun key(number: String, type: String) = "$type|$number"
}

class CrashLog(val uid: String, val device: String, val text: String, val time: Long)

class StoredFile(val id: String, val fileName: String, val contentType: String, val bytes: ByteArray, val uid: String?)

class Uploads {
    private val files = ConcurrentHashMap<String, StoredFile>()
    private val nextId = AtomicLong(1)

    fun put(file: UploadedFile, uid: String?): StoredFile {
        val stored = StoredFile(nextId.getAndIncrement().toString(), file.fileName, file.contentType, file.bytes, uid)
        files[stored.id] = stored
        return stored
    }

    fun get(id: String): StoredFile? = files[id]
}

/** "yyyy-MM-dd HH:mm:ss" in the server's time zone. */
internal fun timeText(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

/** Two decimals, with a dot. */
internal fun moneyText(value: Double): String = String.format(Locale.US, "%.2f", value)

/** A positive amount, or null when the text is not one. */
internal fun parseMoney(text: String): Double? =
    text.trim().toDoubleOrNull()?.takeIf { it > 0 && !it.isInfinite() && !it.isNaN() }

/** Page [page] (from 1) of [size] items. */
internal fun <T> List<T>.pageOf(page: Int, size: Int): List<T> {
    val from = (page.coerceAtLeast(1) - 1).toLong() * size
    if (from >= this.size) return emptyList()
    return subList(from.toInt(), minOf(this.size, from.toInt() + size))
}
