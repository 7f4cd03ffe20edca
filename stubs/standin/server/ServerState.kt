// Stand-in for the SDK's server: everything it keeps, in memory (users, tokens, crash logs,
// uploaded files) and the game settings its start-up answers (/api, /config) are made from.
package standin.server

import java.security.MessageDigest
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
}

/** What /api and /config answer; a host or test may change them before the SDK asks. */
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
}

class User(val uid: String, var account: String, password: String, var nick: String) {
    private var passwordHash = hash(password)
    var mobile: String = ""

    /** Third-party sign-ins bound to this user: login_type -> openid. */
    val thirdAccounts: MutableMap<String, String> = ConcurrentHashMap()

    /** Unread count per user-centre page id, answered by /menuRed. */
    val unread: MutableMap<Int, Int> = ConcurrentHashMap()

    fun checkPassword(password: String): Boolean = hash(password) == passwordHash

    fun setPassword(password: String) {
        passwordHash = hash(password)
    }

    private fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

class Users {
    private val byUid = LinkedHashMap<String, User>()
    private val nextUid = AtomicLong(100001)

    /** A new user; an account name already taken is refused. */
    @Synchronized
    fun create(account: String, password: String, nick: String = account): User {
        if (account.isNotEmpty() && byAccount(account) != null) throw ApiError.fail("The account $account already exists")
        val user = User(nextUid.getAndIncrement().toString(), account, password, nick)
        byUid[user.uid] = user
        return user
    }

    @Synchronized
    fun byUid(uid: String): User? = byUid[uid]

    @Synchronized
    fun byAccount(account: String): User? = byUid.values.firstOrNull { it.account == account }

    @Synchronized
    fun all(): List<User> = byUid.values.toList()
}

/** Plain login tokens by user; the SDK gets them encrypted per device (SdkWire.encryptToken). */
class Tokens {
    private val uidByToken = ConcurrentHashMap<String, String>()

    fun issue(uid: String): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        uidByToken[token] = uid
        return token
    }

    fun check(uid: String, token: String): Boolean = token.isNotEmpty() && uidByToken[token] == uid

    fun revoke(token: String) {
        uidByToken.remove(token)
    }

    fun revokeAll(uid: String) {
        uidByToken.values.removeAll { it == uid }
    }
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
