// Stand-in for the SDK's server: sign-in (/login, /sms, /mobile, /register, /resets, /token,
// /tourist, /loginthird), the login screen's contact popup (/apiNew) and the game's role reports
// (/role). Every sign-in answers the AuthUser record (basic/data_clzz/AuthUser.kt) with a fresh
// session token, encrypted for the device that asked (SdkWire.encryptToken with its idfa).
package standin.server

import cn.seltazo.assis.basic.utils.MD5Util
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object AuthRoutes {

    /** The code types /sms knows. */
    val SMS_TYPES = setOf("login", "reset", "bind")

    private const val MIN_PASSWORD = 6
    private const val MAX_PASSWORD = 32

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/login", ::login)
        server.route("/sms", ::sms)
        server.route("/mobile", ::mobile)
        server.route("/register", ::register)
        server.route("/resets", ::resets)
        server.route("/apiNew", ::contacts)
        server.route("/token", ::token)
        server.route("/tourist", ::tourist)
        server.route("/loginthird", ::loginThird)
        server.route("/role", ::role)
    }

    /** {user, pass}: an account name (or a bound mobile number) and its password. */
    private fun login(req: ApiRequest): Any {
        val name = req.param("user").trim()
        val pass = req.param("pass")
        if (name.isEmpty() || pass.isEmpty()) throw ApiError.fail("Please enter your account and password")
        val user = req.state.users.byAccount(name) ?: req.state.users.byMobile(name)
            ?: throw ApiError.fail("The account $name does not exist")
        if (!user.hasPassword) throw ApiError.fail("This account has no password yet: sign in the way you signed up, then set one in the user centre")
        if (!user.checkPassword(pass)) throw ApiError.fail("Wrong password")
        return signIn(req, user)
    }

    /**
     * {user, type: login|reset|bind, sms_area}: "sends" a 6-digit code (read it with
     * ServerState.lastSmsCode) and answers {"time": countdown seconds, "type"}. A reset needs a
     * number some account is bound to; a bind needs a signed-in user and a number no other
     * account uses.
     */
    private fun sms(req: ApiRequest): Any {
        val number = mobileNumber(req.param("user"))
        val type = req.param("type").trim()
        if (type !in SMS_TYPES) throw ApiError.fail("Unknown verification code type: $type")
        var uid: String? = null
        when (type) {
            "reset" -> if (req.state.users.byMobile(number) == null) throw ApiError.fail("No account uses the mobile number $number")
            "bind" -> {
                val user = req.requireUser()
                if (user.mobile == number) throw ApiError.fail("This mobile number is already bound to your account")
                if (req.state.users.byMobile(number) != null || req.state.users.byAccount(number) != null) {
                    throw ApiError.fail("This mobile number is already used by another account")
                }
                uid = user.uid
            }
        }
        req.state.sms.send(number, type, uid, req.state.settings.smsCodeLifetimeSeconds)
        return Reply(mapOf("time" to req.state.settings.smsCountdownSeconds, "type" to type), "The verification code has been sent")
    }

    /** {user, code, sms_area, inv}: signs in with a login code, creating the account of a new number. */
    private fun mobile(req: ApiRequest): Any {
        val number = mobileNumber(req.param("user"))
        val code = req.param("code").trim()
        if (code.isEmpty()) throw ApiError.fail("Please enter the verification code")
        if (!req.state.sms.consume(number, "login", code)) throw ApiError.fail("The verification code is wrong or has expired")
        val user = req.state.users.byMobile(number) ?: synchronized(req.state.users) {
            req.state.users.byMobile(number) ?: req.state.users.create(
                if (req.state.users.byAccount(number) == null) number else "",
                null,
                maskedNumber(number)
            ).also {
                it.mobile = number
                it.mobileArea = req.param("sms_area").trim().removePrefix("+")
                if (it.account.isEmpty()) it.account = "m${it.uid}"
            }
        }
        return signIn(req, user)
    }

    /** {user, pass, verify, inv}: a new account with a password; a taken name is refused. */
    private fun register(req: ApiRequest): Any {
        val account = req.param("user").trim()
        val pass = req.param("pass")
        if (account.isEmpty() || pass.isEmpty()) throw ApiError.fail("Please enter an account name and a password")
        if (account.length !in 3..32 || account.any { it.isWhitespace() }) {
            throw ApiError.fail("The account name must be 3 to 32 characters without spaces")
        }
        checkNewPassword(pass)
        if (pass != req.param("verify")) throw ApiError.fail("The two passwords differ")
        return signIn(req, req.state.users.create(account, pass))
    }

    /** {user (mobile number), code, pass}: a new password with a reset code; every session of the account ends. */
    private fun resets(req: ApiRequest): Any {
        val number = mobileNumber(req.param("user"))
        val code = req.param("code").trim()
        val pass = req.param("pass")
        if (code.isEmpty() || pass.isEmpty()) throw ApiError.fail("Please enter the verification code and a new password")
        val user = req.state.users.byMobile(number) ?: throw ApiError.fail("No account uses the mobile number $number")
        checkNewPassword(pass)
        if (!req.state.sms.consume(number, "reset", code)) throw ApiError.fail("The verification code is wrong or has expired")
        user.setPassword(pass)
        req.state.tokens.revokeAll(user.uid)
        return Reply(mapOf("account" to user.account), "Your password has been reset")
    }

    /** ContactSeverBeanWrapper: the intro text and one entry (icon, name, what to copy) per contact. */
    private fun contacts(req: ApiRequest): Any {
        val s = req.state.settings
        val list = ArrayList<Map<String, String>>()
        s.emails.forEach { list += mapOf("images" to StartupRoutes.picture(req, "contact_email"), "name" to "E-mail", "description" to it) }
        s.lines.forEach { list += mapOf("images" to StartupRoutes.picture(req, "contact_line"), "name" to "LINE", "description" to it) }
        s.weChats.forEach { list += mapOf("images" to StartupRoutes.picture(req, "contact_wechat"), "name" to "WeChat", "description" to it) }
        return mapOf("content" to s.contactIntro, "list" to list)
    }

    /** {uid, token}: a remembered account signs in again with its token (code 400 when unknown or expired). */
    private fun token(req: ApiRequest): Any {
        val user = req.requireUser()
        val token = req.param("token")
        req.state.tokens.refresh(token)
        user.lastLoginAt = System.currentTimeMillis()
        return authUser(req, user, token)
    }

    /** {inv}: the guest account of this device (`device`, else `idfa`), made on its first visit. */
    private fun tourist(req: ApiRequest): Any {
        val device = req.param("device").ifEmpty { req.idfa }
        if (device.isEmpty()) throw ApiError.fail("Guest sign-in needs a device id")
        val users = req.state.users
        val user = users.byGuestDevice(device) ?: synchronized(users) {
            users.byGuestDevice(device) ?: users.create("", null).also {
                it.account = "guest${it.uid}"
                it.nick = "Guest ${it.uid}"
                it.guestDevice = device
            }
        }
        return signIn(req, user)
    }

    /** {openid_login_type, login_type, nickname, inv}: the account a third-party id is bound to, made on its first sign-in. */
    private fun loginThird(req: ApiRequest): Any {
        val type = req.param("login_type").trim().lowercase()
        val openId = req.param("openid_login_type").trim()
        if (type.isEmpty() || openId.isEmpty()) throw ApiError.fail("Third-party sign-in failed, please try again")
        val users = req.state.users
        val user = users.byThird(type, openId) ?: synchronized(users) {
            users.byThird(type, openId) ?: users.create("", null).also {
                it.account = "$type${it.uid}"
                it.nick = req.param("nickname").trim().ifEmpty { "Player ${it.uid}" }
                it.thirdAccounts[type] = openId
            }
        }
        return signIn(req, user)
    }

    /**
     * {name, server, level, gid, area, state 1 create | 2 login | 3 level up}: keeps the role
     * per user (by server and role id) and answers it.
     */
    private fun role(req: ApiRequest): Any {
        val user = req.requireUser()
        val state = req.param("state").trim()
        if (state !in setOf("1", "2", "3")) throw ApiError.fail("Unknown role report type: $state")
        val gid = req.required("gid").trim()
        val role = req.state.roles.report(user.uid, gid, req.param("name"), req.param("server"), req.param("area"), req.param("level"), state)
        return role.toMap()
    }

    /** A fresh session for the user, answered as AuthUser. */
    internal fun signIn(req: ApiRequest, user: User): Any {
        user.lastLoginAt = System.currentTimeMillis()
        return authUser(req, user, req.state.tokens.issue(user.uid))
    }

    /**
     * The AuthUser record: the token encrypted for the asking device, the user, the notice and
     * hint the floating icon shows, the SDK update offer, and `info` for the game
     * (sign = md5(userid + time + GameKey), which a game server can check).
     */
    internal fun authUser(req: ApiRequest, user: User, token: String): Map<String, Any?> {
        val s = req.state.settings
        val time = System.currentTimeMillis() / 1000
        return linkedMapOf(
            "token" to req.server.wire.encryptToken(token, req.idfa),
            "uid" to user.uid,
            "nick" to user.nick,
            "notice" to s.notice,
            "tips" to if (user.vip > 0) "Welcome back, ${user.nick} (VIP ${user.vip})" else "Welcome, ${user.nick}",
            "vip" to user.vip,
            "yz" to user.yz,
            "yztime" to user.yzTime,
            "edition" to s.latestEdition,
            "version" to s.latestVersion,
            "force" to if (s.forceUpdate) 1 else 0,
            "download" to s.downloadUrl.ifEmpty { "${req.server.baseUrl}/pages/download" },
            "auth" to 0,
            "openpay" to 1,
            "info" to linkedMapOf(
                "msg" to "success",
                "userid" to user.uid,
                "time" to time,
                "sign" to MD5Util.toMd5(user.uid + time + req.server.gameKey)
            )
        )
    }

    /** The number as sent, without spaces or dashes; refused when it is not 5 to 15 digits. */
    internal fun mobileNumber(text: String): String {
        val number = text.trim().replace(" ", "").replace("-", "")
        if (number.isEmpty()) throw ApiError.fail("Please enter your mobile number")
        if (number.length !in 5..15 || !number.all { it.isDigit() }) throw ApiError.fail("$number is not a valid mobile number")
        return number
    }

    internal fun checkNewPassword(pass: String) {
        if (pass.length !in MIN_PASSWORD..MAX_PASSWORD) {
            throw ApiError.fail("The password must be $MIN_PASSWORD to $MAX_PASSWORD characters")
        }
    }

    internal fun maskedNumber(number: String): String =
        if (number.length <= 7) number else number.take(3) + "****" + number.takeLast(4)
}

/** One game role of a user, as the game last reported it. */
class Role(val uid: String, val gid: String, val server: String) {
    var name: String = ""
    var area: String = ""
    var level: String = ""
    val createdAt: Long = System.currentTimeMillis()
    var lastLoginAt: Long = 0L

    /** Every report's state (1 create, 2 login, 3 level up), oldest first. */
    val reports: MutableList<String> = CopyOnWriteArrayList()

    fun toMap(): Map<String, Any> = linkedMapOf(
        "gid" to gid, "name" to name, "server" to server, "area" to area, "level" to level,
        "createTime" to timeText(createdAt), "state" to reports.lastOrNull().orEmpty()
    )
}

/** The roles of each user, by server and role id (/role). */
class Roles {
    private val byUser = ConcurrentHashMap<String, MutableMap<String, Role>>()

    @Synchronized
    fun report(uid: String, gid: String, name: String, server: String, area: String, level: String, state: String): Role {
        val roles = byUser.getOrPut(uid) { LinkedHashMap() }
        val role = roles.getOrPut("$server|$gid") { Role(uid, gid, server) }
        if (name.isNotEmpty()) role.name = name
        if (area.isNotEmpty()) role.area = area
        if (level.isNotEmpty()) role.level = level
        if (state == "2") role.lastLoginAt = System.currentTimeMillis()
        role.reports += state
        return role
    }

    @Synchronized
    fun of(uid: String): List<Role> = byUser[uid]?.values?.toList().orEmpty()
}
