// Stand-in for the SDK's server: the user centre's profile tab. /userMainCenter (UserProfileBean),
// /systemMessageList (SysMsgBeanFrame, paged; what it shows counts as read), /editPwdInfo (raw
// info{nick, issetPwd}), /editAccount (a new nickname, with the password), /editPwd (set or change
// the password; every session ends), /accountList (AccountBandSettingData), /accountThird (bind or
// unbind a third-party account) and /bind (a mobile number, with the code /sms sent as type bind).
package standin.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** A system message, to one user or (uid null) to everyone. */
class SystemMessage(val id: Long, val uid: String?, val title: String, val content: String) {
    val createdAt: Long = System.currentTimeMillis()
}

class SystemMessages {
    private val messages: MutableList<SystemMessage> = CopyOnWriteArrayList()
    private val read = ConcurrentHashMap<String, MutableSet<Long>>()
    private val nextId = AtomicLong(1)

    init {
        send(null, "Welcome", "Thank you for playing Example Game. Bind your account in the profile tab to keep your progress safe.")
        send(null, "Maintenance notice", "The servers will be updated every Tuesday from 02:00 to 04:00. Sign-in is paused during the update.")
    }

    /** Sends a message to a user, or to everyone when [uid] is null. */
    fun send(uid: String?, title: String, content: String): SystemMessage {
        val message = SystemMessage(nextId.getAndIncrement(), uid, title, content)
        messages += message
        return message
    }

    /** The user's messages (their own and everyone's), newest first. */
    fun of(uid: String): List<SystemMessage> = messages.filter { it.uid == null || it.uid == uid }.reversed()

    fun markRead(uid: String, shown: List<SystemMessage>) {
        read.getOrPut(uid) { ConcurrentHashMap.newKeySet() }.addAll(shown.map { it.id })
    }

    /** Unread messages of the user; with [personalOnly], only those sent to the user alone. */
    @JvmOverloads
    fun unreadCount(uid: String, personalOnly: Boolean = false): Int {
        val seen = read[uid].orEmpty()
        return of(uid).count { it.id !in seen && (!personalOnly || it.uid != null) }
    }
}

object ProfileRoutes {

    const val PAGE_SIZE = 10

    /** The rows of /accountList: id -> name (AccountBandSettingList; the name doubles as login_type). */
    private val BINDABLE = linkedMapOf("1" to "Facebook", "2" to "LINE", "3" to "Google", "4" to "Mobile", "5" to "Twitter")

    /** Third-party login types /accountThird takes (lower case, as /loginthird stores them). */
    private val THIRD_TYPES = mapOf("facebook" to "Facebook", "line" to "LINE", "google" to "Google", "twitter" to "Twitter", "tiktok" to "TikTok")

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/userMainCenter", ::userMainCenter)
        server.route("/systemMessageList", ::systemMessageList)
        server.route("/editPwdInfo", ::editPwdInfo)
        server.route("/editAccount", ::editAccount)
        server.route("/editPwd", ::editPwd)
        server.route("/accountList", ::accountList)
        server.route("/accountThird", ::accountThird)
        server.route("/bind", ::bind)
    }

    /**
     * UserProfileBean: pictures, unread system messages, nick, balance (credited top-ups, USD),
     * uid, and the rows ProfileFragmentJin handles by id (1 account settings, 2 password,
     * 3 account binding, 4 contact service, 5 clear cache) plus a "webview" and a "web" link row.
     */
    private fun userMainCenter(req: ApiRequest): Any {
        val user = req.requireUser()
        val base = req.server.baseUrl
        fun row(id: String, name: String, description: String, type: String = "", url: String = "") =
            mapOf("id" to id, "images" to StartupRoutes.picture(req, "profile_row_$id"), "name" to name,
                "description" to description, "type" to type, "url" to url)
        return mapOf(
            "userAvatarImages" to StartupRoutes.picture(req, "avatar_user"),
            "systemMessageImages" to StartupRoutes.picture(req, "system_message"),
            "messageNum" to req.state.messages.unreadCount(user.uid),
            "backgroundImages" to StartupRoutes.picture(req, "profile_bg"),
            "nick" to user.nick,
            "currency" to "USD",
            "money" to moneyText(user.balanceUsd),
            "uid" to user.uid,
            "list" to listOf(
                row("1", "Account settings", "Change your nickname"),
                row("2", "Password", if (user.hasPassword) "Change your password" else "Set a password"),
                row("3", "Account binding", "Facebook, LINE, Google, Twitter, mobile"),
                row("4", "Contact service", "Your work orders"),
                row("5", "Clear cache", ""),
                row("6", "Game news", "What's new this week", "webview", "$base/pages/profile/news"),
                row("7", "Official website", "Opens in your browser", "web", "$base/pages/profile/website")
            )
        )
    }

    /** {page}: SysMsgBeanFrame {list[title, avatarImages, date, content]}; the page shown counts as read. */
    private fun systemMessageList(req: ApiRequest): Any {
        val user = req.requireUser()
        val page = req.state.messages.of(user.uid).pageOf(req.page(), PAGE_SIZE)
        req.state.messages.markRead(user.uid, page)
        return mapOf("list" to page.map {
            mapOf("title" to it.title, "avatarImages" to StartupRoutes.picture(req, "system_message"),
                "date" to timeText(it.createdAt), "content" to it.content)
        })
    }

    /** {info{nick, issetPwd "1"/"0", account}}. */
    private fun editPwdInfo(req: ApiRequest): Any {
        val user = req.requireUser()
        return mapOf("info" to mapOf("nick" to user.nick, "issetPwd" to if (user.hasPassword) "1" else "0", "account" to user.account))
    }

    /** {pwd (current password), nick (the new nickname)}. */
    private fun editAccount(req: ApiRequest): Any {
        val user = req.requireUser()
        val nick = req.param("nick").trim()
        val pwd = req.param("pwd")
        if (!user.hasPassword) throw ApiError.fail("Please set a password first")
        if (nick.isEmpty()) throw ApiError.fail("Please enter a nickname")
        if (nick.length > 20) throw ApiError.fail("The nickname can have at most 20 characters")
        if (pwd.isEmpty()) throw ApiError.fail("Please enter your password")
        if (!user.checkPassword(pwd)) throw ApiError.fail("Wrong password")
        user.nick = nick
        return Reply(mapOf("nick" to nick), "Nickname changed")
    }

    /**
     * {old_pass, new_pass, q_pass}: sets the first password, or changes it when the old one
     * matches; every session of the user ends (the SDK signs in again).
     */
    private fun editPwd(req: ApiRequest): Any {
        val user = req.requireUser()
        val old = req.param("old_pass")
        val new = req.param("new_pass")
        if (new.isEmpty()) throw ApiError.fail("Please enter a new password")
        if (new != req.param("q_pass")) throw ApiError.fail("The two new passwords differ")
        AuthRoutes.checkNewPassword(new)
        if (user.hasPassword) {
            if (old.isEmpty()) throw ApiError.fail("Please enter your current password")
            if (!user.checkPassword(old)) throw ApiError.fail("The current password is wrong")
            if (old == new) throw ApiError.fail("The new password is the same as the current one")
        }
        user.setPassword(new)
        req.state.tokens.revokeAll(user.uid)
        return Reply(mapOf("account" to user.account), "Password saved, please sign in again with ${user.account}")
    }

    /**
     * AccountBandSettingData. The SDK sends type=bind for a row whose isLogin is "1" and
     * type=unbind otherwise (AccountBandSettingFragmentJin.kt:194), and shows `logIn` as the row's
     * icon when isLogin is "1", else `noLogin` (:85): so isLogin is "1" while the account can
     * still be bound, "0" once it is bound.
     */
    private fun accountList(req: ApiRequest): Any {
        val user = req.requireUser()
        val list = BINDABLE.map { (id, name) ->
            val bound = if (id == "4") user.mobile.isNotEmpty() else user.thirdAccounts.containsKey(name.lowercase())
            val key = name.lowercase()
            mapOf(
                "id" to id,
                "name" to if (id == "4" && bound) "Mobile ${AuthRoutes.maskedNumber(user.mobile)}" else name,
                "isLogin" to if (bound) "0" else "1",
                "logIn" to StartupRoutes.picture(req, "band_${key}_unbound"),
                "noLogin" to StartupRoutes.picture(req, "band_${key}_bound")
            )
        }
        return mapOf("list" to list, "questionList" to listOf(
            mapOf("title" to "Why bind an account?", "description" to "A bound account signs you in on any device and keeps your progress if you lose this one."),
            mapOf("title" to "How do I unbind?", "description" to "Tap a bound account and sign in with it again. Keep at least one way to sign in: a password, a mobile number or another account.")
        ))
    }

    /** {type bind|unbind, login_type, openid_login_type, nickname}. */
    private fun accountThird(req: ApiRequest): Any {
        val user = req.requireUser()
        val type = req.param("login_type").trim().lowercase()
        val name = THIRD_TYPES[type] ?: throw ApiError.fail("Unknown account type: ${req.param("login_type")}")
        val openId = req.param("openid_login_type").trim()
        if (openId.isEmpty()) throw ApiError.fail("Sign-in with $name failed, please try again")
        synchronized(req.state.users) {
            when (req.param("type").trim()) {
                "bind" -> {
                    if (user.thirdAccounts.containsKey(type)) throw ApiError.fail("A $name account is already bound")
                    val other = req.state.users.byThird(type, openId)
                    if (other != null && other.uid != user.uid) throw ApiError.fail("This $name account is already bound to another game account")
                    user.thirdAccounts[type] = openId
                    return Reply(mapOf("type" to "bind", "login_type" to type), "$name account bound")
                }
                "unbind" -> {
                    val bound = user.thirdAccounts[type] ?: throw ApiError.fail("No $name account is bound")
                    if (bound != openId) throw ApiError.fail("This is not the $name account bound to your game account")
                    if (!user.hasPassword && user.mobile.isEmpty() && user.guestDevice.isEmpty() && user.thirdAccounts.size == 1) {
                        throw ApiError.fail("Set a password or bind a mobile number before unbinding your only way to sign in")
                    }
                    user.thirdAccounts.remove(type)
                    return Reply(mapOf("type" to "unbind", "login_type" to type), "$name account unbound")
                }
                else -> throw ApiError.fail("Unknown operation: ${req.param("type")}")
            }
        }
    }

    /** {user (mobile number), code}: binds the number with the code /sms sent this user as type bind. */
    private fun bind(req: ApiRequest): Any {
        val user = req.requireUser()
        val number = AuthRoutes.mobileNumber(req.param("user"))
        val code = req.param("code").trim()
        if (code.isEmpty()) throw ApiError.fail("Please enter the verification code")
        synchronized(req.state.users) {
            val other = req.state.users.byMobile(number)
            if (other != null && other.uid != user.uid) throw ApiError.fail("This mobile number is already used by another account")
            if (!req.state.sms.consume(number, "bind", code, user.uid)) throw ApiError.fail("The verification code is wrong or has expired")
            user.mobile = number
        }
        return Reply(mapOf("mobile" to number), "Mobile number bound")
    }
}
