// Stand-in for the SDK's server: customer service. /serviceMainList (GiftFloatServiceList: banner
// and the contact entries ServiceV2FragmentJinSimpleListFragment handles by id, 1 work orders,
// 2 FAQ, 3 LINE, 4 e-mail, 5 WeChat, with unread marks), the FAQ (/serviceQuestionList,
// /serviceQuestionSearch, /serviceQuestionInfo, /serviceQuestionInfoOperate), the user's work
// orders (/serviceWorkOrderList, /serviceWorkOrderAdd) and their chats
// (/serviceWorkOrderChatInfo, ...ChatListPre, ...ChatListNext, ...ChatState, ...ChatAdd).
// Staff answers come from the host or test through ServerState.staffReply.
package standin.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** A FAQ entry: [content] is HTML. Votes by user: "1" helpful, "2" not helpful. */
class Question(val id: String, val title: String, val description: String, val content: String) {
    val votes: MutableMap<String, String> = ConcurrentHashMap()
}

class Faq {
    val questions: MutableList<Question> = CopyOnWriteArrayList(defaults())

    fun byId(id: String): Question? = questions.firstOrNull { it.id == id }

    /** The questions whose title, summary or text hold every word of [text] (any case). */
    fun search(text: String): List<Question> {
        val words = text.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        return questions.filter { q ->
            val hay = (q.title + " " + q.description + " " + q.content.replace(Regex("<[^>]*>"), " ")).lowercase()
            words.all { it in hay }
        }
    }

    private companion object {
        fun defaults(): List<Question> = listOf(
            Question("1", "How do I create an account?", "Register with a name and password, or sign in by mobile.",
                "<p>On the login screen tap <b>Register</b>, choose an account name and a password of 6 or more characters.</p><p>You can also sign in with a mobile number and an SMS code: the account is made on your first sign-in.</p>"),
            Question("2", "I forgot my password", "Reset it with your bound mobile number.",
                "<p>Tap <b>Forgot password</b>, enter the mobile number bound to your account, get a code and choose a new password.</p>"),
            Question("3", "My payment went through but I got nothing", "Items arrive within minutes; check your order.",
                "<p>Items usually arrive within 5 minutes. If not, open a work order with your order number and a screenshot of the receipt.</p>"),
            Question("4", "How do I bind a mobile number?", "Profile > Account binding > Mobile.",
                "<p>Open the user centre, tab <b>Profile</b>, then <b>Account binding</b> and <b>Mobile</b>. Enter the number and the SMS code.</p>"),
            Question("5", "How do I use a gift code?", "Copy the code and redeem it in the game.",
                "<p>Get a code in the <b>Gift packs</b> tab, then in the game open Settings &gt; Gift code and paste it. Each code works once.</p>"),
            Question("6", "Can I play as a guest?", "Yes; bind an account to keep your progress.",
                "<p>Guest accounts belong to this device. Bind Facebook, Google, LINE, Twitter or a mobile number so you do not lose your progress.</p>"),
            Question("7", "How do I top up by bank transfer?", "Use the top-up tab and upload the receipt.",
                "<p>In the <b>Top-up</b> tab choose the transfer method and the amounts, transfer the total and upload a picture of the receipt. We credit you after review.</p>"),
            Question("8", "How long does a top-up review take?", "Usually within an hour.",
                "<p>Transfers are reviewed every day from 9:00 to 23:00, usually within an hour.</p>"),
            Question("9", "How do I change my nickname?", "Profile > Account settings.",
                "<p>Open <b>Account settings</b> in the Profile tab, enter the new nickname and your password.</p>"),
            Question("10", "The game lags or crashes", "Clear the cache and update the game.",
                "<p>Use <b>Clear cache</b> in the Profile tab and install the latest version. If it keeps crashing, send us a work order with your device model.</p>"),
            Question("11", "How do I contact customer service?", "Open a work order or write to us.",
                "<p>Open <b>My work orders</b> in the Service tab and describe the problem; you can add up to 3 pictures. Staff answer in the chat.</p>"),
            Question("12", "Can I move my account to another device?", "Sign in with a bound account.",
                "<p>Sign in on the new device with your password, mobile number or bound third-party account.</p>")
        )
    }
}

/**
 * A chat message of a work order. contentType: 0 text, 1 picture, 2 video ([video] is the file,
 * [content] its cover picture), 3 FAQ entry ([questionId]), 4 emoji ([content] the emoji picture's
 * address, which ServiceMsgEmjProvider loads as an image). [read]: by staff for the
 * user's messages, by the user for staff messages. Addresses may be given as paths on this server
 * ("/static/...", "/files/..."); the answers make them absolute.
 */
class ChatMessage(
    val chatId: Long,
    val workId: Long,
    val fromUser: Boolean,
    val contentType: String,
    val content: String,
    val video: String,
    val questionId: String,
    val title: String,
    val description: String,
    val senderName: String,
    val avatar: String
) {
    val createdAt: Long = System.currentTimeMillis()

    @Volatile
    var read: Boolean = false

    fun toMap(uid: String, base: String): Map<String, Any?> = linkedMapOf(
        "chat_id" to chatId.toString(),
        "userid" to if (fromUser) uid else "staff",
        "touid" to if (fromUser) "staff" else uid,
        "content" to if (contentType == "1" || contentType == "2" || contentType == "4") absolute(content, base) else content,
        "aname" to senderName,
        "avatarImages" to absolute(avatar, base),
        "date" to timeText(createdAt),
        "isread" to if (read) "1" else "0",
        "isreadContent" to if (!fromUser) "" else if (read) "Read" else "Unread",
        "isuser" to if (fromUser) "1" else "0",
        "contenttype" to contentType,
        "question_id" to questionId,
        "title" to title,
        "description" to description,
        "video" to absolute(video, base)
    )

    private fun absolute(address: String, base: String) = if (address.startsWith("/")) base + address else address
}

/** A work order. state: "0" waiting for staff, "1" handled by staff, "2" ended. */
class WorkOrder(val id: Long, val uid: String, val orderNum: String, val content: String, val media: List<String>) {
    val createdAt: Long = System.currentTimeMillis()

    @Volatile
    var state: String = "0"

    @Volatile
    var staffAnswered: Boolean = false
    val messages: MutableList<ChatMessage> = CopyOnWriteArrayList()

    val stateName: String
        get() = when (state) {
            "1" -> "In progress"
            "2" -> "Ended"
            else -> "Waiting"
        }

    fun unreadForUser(): Int = messages.count { !it.fromUser && !it.read }
}

class WorkOrders {
    private val orders: MutableList<WorkOrder> = CopyOnWriteArrayList()
    private val nextWorkId = AtomicLong(1001)
    private val nextChatId = AtomicLong(1)

    fun create(uid: String, content: String, media: List<String>): WorkOrder {
        val id = nextWorkId.getAndIncrement()
        val order = WorkOrder(id, uid, "W%s%04d".format(java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date()), id), content, media)
        orders += order
        return order
    }

    fun byId(workId: String): WorkOrder? = workId.trim().toLongOrNull()?.let { id -> orders.firstOrNull { it.id == id } }

    /** The user's orders, newest first. */
    fun of(uid: String): List<WorkOrder> = orders.filter { it.uid == uid }.reversed()

    fun unreadForUser(uid: String): Int = orders.filter { it.uid == uid }.sumOf { it.unreadForUser() }

    /** 1-based place among the orders waiting for staff, oldest first. */
    fun queuePlace(order: WorkOrder): Int = orders.filter { it.state == "0" }.indexOf(order) + 1

    fun addMessage(order: WorkOrder, fromUser: Boolean, contentType: String, content: String, video: String,
                   questionId: String, title: String, description: String, senderName: String, avatar: String): ChatMessage {
        val message = ChatMessage(nextChatId.getAndIncrement(), order.id, fromUser, contentType, content, video,
            questionId, title, description, senderName, avatar)
        order.messages += message
        return message
    }

    /** See ServerState.staffReply. */
    fun staffReply(workId: String, content: String, contentType: Int, questionId: String, faq: Faq, settings: GameSettings): ChatMessage {
        val order = byId(workId) ?: throw IllegalArgumentException("no work order $workId")
        require(contentType in 0..4) { "content type $contentType" }
        val question = if (contentType == 3) faq.byId(questionId) ?: throw IllegalArgumentException("no question $questionId") else null
        return synchronized(order) {
            order.messages.filter { it.fromUser }.forEach { it.read = true }
            order.staffAnswered = true
            order.state = "1"
            addMessage(order, false, contentType.toString(),
                when {
                    question != null -> question.title
                    contentType == 2 -> "/static/video_cover.png"
                    else -> content
                },
                if (contentType == 2) content else "",
                question?.id ?: "0",
                question?.title.orEmpty(),
                question?.description.orEmpty(),
                settings.staffName, "/static/avatar_staff.png")
        }
    }
}

object ServiceRoutes {

    const val FAQ_PAGE_SIZE = 10
    const val CHAT_PAGE_SIZE = 20

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/serviceMainList", ::mainList)
        server.route("/serviceQuestionList", ::questionList)
        server.route("/serviceQuestionSearch", ::questionSearch)
        server.route("/serviceQuestionInfo", ::questionInfo)
        server.route("/serviceQuestionInfoOperate", ::questionVote)
        server.route("/serviceWorkOrderList", ::workOrderList)
        server.route("/serviceWorkOrderAdd", ::workOrderAdd)
        server.route("/serviceWorkOrderChatInfo", ::chatInfo)
        server.route("/serviceWorkOrderChatListPre", ::chatListPre)
        server.route("/serviceWorkOrderChatListNext", ::chatListNext)
        server.route("/serviceWorkOrderChatState", ::chatState)
        server.route("/serviceWorkOrderChatAdd", ::chatAdd)
    }

    /** GiftFloatServiceList {banner, list[id, images, name, description, isMessage ("0" = no mark, else the unread count)]}. */
    private fun mainList(req: ApiRequest): Any {
        val user = req.requireUser()
        val s = req.state.settings
        fun entry(id: String, name: String, description: String, unread: Int = 0) = mapOf(
            "id" to id, "images" to StartupRoutes.picture(req, "service_$id"), "name" to name,
            "description" to description, "isMessage" to unread.toString()
        )
        return mapOf(
            "banner" to StartupRoutes.picture(req, "banner_service"),
            "list" to listOf(
                entry("1", "My work orders", "Ask our staff online", req.state.workOrders.unreadForUser(user.uid)),
                entry("2", "FAQ", "Answers to common questions"),
                entry("3", "LINE", s.lines.firstOrNull().orEmpty()),
                entry("4", "E-mail", s.emails.firstOrNull().orEmpty()),
                entry("5", "WeChat", s.weChats.firstOrNull().orEmpty())
            )
        )
    }

    /** {page}: IssueBeanList {list[question_id, title, description]}. */
    private fun questionList(req: ApiRequest): Any =
        mapOf("list" to req.state.faq.questions.pageOf(req.page(), FAQ_PAGE_SIZE).map {
            mapOf("question_id" to it.id, "title" to it.title, "description" to it.description)
        })

    /** {search}: IssueSearchListBean {list[question_id, title]}, the questions holding every word. */
    private fun questionSearch(req: ApiRequest): Any =
        mapOf("list" to req.state.faq.search(req.param("search")).map { mapOf("question_id" to it.id, "title" to it.title) })

    /** {question_id}: raw {info{question_id, title, content (HTML), types: this user's vote, "0" none}}. */
    private fun questionInfo(req: ApiRequest): Any {
        val question = req.state.faq.byId(req.param("question_id")) ?: throw ApiError.fail("This question does not exist")
        val vote = req.user()?.let { question.votes[it.uid] } ?: "0"
        return mapOf("info" to mapOf(
            "question_id" to question.id, "title" to question.title, "content" to question.content, "types" to vote,
            "helpful" to question.votes.values.count { it == "1" }, "unhelpful" to question.votes.values.count { it == "2" }
        ))
    }

    /** {question_id, types 1 helpful | 2 not helpful}: one vote per user and question. */
    private fun questionVote(req: ApiRequest): Any {
        val user = req.requireUser()
        val question = req.state.faq.byId(req.param("question_id")) ?: throw ApiError.fail("This question does not exist")
        val types = req.param("types").trim()
        if (types != "1" && types != "2") throw ApiError.fail("Unknown vote: $types")
        if (question.votes.putIfAbsent(user.uid, types) != null) throw ApiError.fail("You have already rated this answer")
        return Reply(mapOf("types" to types), "Thanks for your feedback")
    }

    /** {pagesize, page}: MyHistoryListBean {list[work_id, description, ordernum, state, stateName, avatarImages, date, noReadNum, isLast]}. */
    private fun workOrderList(req: ApiRequest): Any {
        val user = req.requireUser()
        val size = req.param("pagesize").trim().toIntOrNull()?.coerceIn(1, 50) ?: 10
        val all = req.state.workOrders.of(user.uid)
        val page = all.pageOf(req.page(), size)
        return mapOf("list" to page.map {
            mapOf(
                "work_id" to it.id.toString(), "description" to it.content, "ordernum" to it.orderNum,
                "state" to it.state, "stateName" to it.stateName,
                "avatarImages" to StartupRoutes.picture(req, if (it.staffAnswered) "avatar_staff" else "avatar_waiting"),
                "date" to timeText(it.createdAt), "noReadNum" to it.unreadForUser().toString(),
                "isLast" to (it === all.lastOrNull())
            )
        })
    }

    /** {content, media (uploaded picture URLs, joined with ", ")}: a new work order; raw {info{work_id (a number)}}. */
    private fun workOrderAdd(req: ApiRequest): Any {
        val user = req.requireUser()
        val content = req.param("content").trim()
        if (content.isEmpty()) throw ApiError.fail("Please describe your problem")
        if (content.length > 500) throw ApiError.fail("The description can have at most 500 characters")
        val media = req.param("media").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (media.size > 9) throw ApiError.fail("At most 9 pictures can be added")
        val order = req.state.workOrders.create(user.uid, content, media)
        return Reply(mapOf("info" to mapOf("work_id" to order.id, "ordernum" to order.orderNum)), "Work order submitted")
    }

    /** {work_id}: OnLineBeanInfo {info: OnLineBean}. */
    private fun chatInfo(req: ApiRequest): Any {
        val (_, order) = ownOrder(req)
        return mapOf("info" to onLineBean(req, order))
    }

    /** {work_id, chat_id}: the page of messages before chat_id (the latest when empty), oldest first: ChatListBeanLs. */
    private fun chatListPre(req: ApiRequest): Any {
        val (user, order) = ownOrder(req)
        val before = req.param("chat_id").trim().toLongOrNull()
        val older = order.messages.filter { before == null || it.chatId < before }.takeLast(CHAT_PAGE_SIZE)
        older.filter { !it.fromUser }.forEach { it.read = true }
        return chatList(req, user, order, older, emptyMap())
    }

    /**
     * {work_id, chat_id, noreadList}: the messages after chat_id (all when empty), and in
     * readList the user's messages of noreadList staff have read since ({chat_id: text}).
     */
    private fun chatListNext(req: ApiRequest): Any {
        val (user, order) = ownOrder(req)
        val after = req.param("chat_id").trim().toLongOrNull()
        val newer = order.messages.filter { after == null || it.chatId > after }
        newer.filter { !it.fromUser }.forEach { it.read = true }
        val asked = req.param("noreadList").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        val readList = order.messages.filter { it.fromUser && it.read && it.chatId.toString() in asked }
            .associate { it.chatId.toString() to "Read" }
        return chatList(req, user, order, newer, readList)
    }

    /** {work_id, state 2 end | 1 continue}. */
    private fun chatState(req: ApiRequest): Any {
        val (_, order) = ownOrder(req)
        synchronized(order) {
            when (req.param("state").trim()) {
                "2" -> order.state = "2"
                "1" -> if (order.state == "2") order.state = if (order.staffAnswered) "1" else "0"
                else -> throw ApiError.fail("Unknown state: ${req.param("state")}")
            }
        }
        return Reply(mapOf("state" to order.state, "stateName" to order.stateName),
            if (order.state == "2") "The conversation has ended" else "The conversation continues")
    }

    /** {contenttype 0 text | 1 picture URL | 2 video URL, content, work_id}: ChatAddListBean {list[the message]}. */
    private fun chatAdd(req: ApiRequest): Any {
        val (user, order) = ownOrder(req)
        if (order.state == "2") throw ApiError.fail("This conversation has ended; tap continue to write again")
        val type = req.param("contenttype").trim()
        val content = req.param("content").trim()
        if (content.isEmpty()) throw ApiError.fail("Please enter a message")
        val message = when (type) {
            "0" -> {
                if (content.length > 1000) throw ApiError.fail("A message can have at most 1000 characters")
                req.state.workOrders.addMessage(order, true, "0", content, "", "0", "", "", user.nick, StartupRoutes.picture(req, "avatar_user"))
            }
            "1", "2" -> {
                if (!content.startsWith("http://") && !content.startsWith("https://")) throw ApiError.fail("The file was not uploaded")
                if (type == "1") req.state.workOrders.addMessage(order, true, "1", content, "", "0", "", "", user.nick, StartupRoutes.picture(req, "avatar_user"))
                else req.state.workOrders.addMessage(order, true, "2", StartupRoutes.picture(req, "video_cover"), content, "0", "", "", user.nick,
                    StartupRoutes.picture(req, "avatar_user"))
            }
            else -> throw ApiError.fail("Unsupported message type: $type")
        }
        return mapOf("list" to listOf(message.toMap(user.uid, req.server.baseUrl)))
    }

    private fun chatList(req: ApiRequest, user: User, order: WorkOrder, list: List<ChatMessage>, readList: Map<String, String>): Any =
        mapOf(
            "list" to list.map { it.toMap(user.uid, req.server.baseUrl) },
            "readList" to readList,
            "dataTime" to 0,
            "info" to onLineBean(req, order)
        )

    /**
     * OnLineBean. isServered is 1 while the chat is open and 0 once ended: OnLineFragmentJin sends
     * state 2 (end) when it is 1 and 1 (continue) when it is 0, from both buttons (OnLineFragmentJin.kt:238).
     */
    private fun onLineBean(req: ApiRequest, order: WorkOrder): Map<String, Any?> = linkedMapOf(
        "work_id" to order.id.toString(),
        "content" to order.content,
        "media" to order.media,
        "state" to order.state,
        "stateName" to order.stateName,
        "date" to timeText(order.createdAt),
        "queueContent" to when (order.state) {
            "0" -> "You are number ${req.state.workOrders.queuePlace(order).coerceAtLeast(1)} in the queue; a staff member will answer soon."
            "1" -> "${req.state.settings.staffName} is handling your request."
            else -> "This conversation has ended. Tap continue to write again."
        },
        "loopTime" to "2",
        "isServering" to if (order.state == "1") 1 else 0,
        "isServered" to if (order.state == "2") 0 else 1
    )

    private fun ownOrder(req: ApiRequest): Pair<User, WorkOrder> {
        val user = req.requireUser()
        val order = req.state.workOrders.byId(req.param("work_id"))?.takeIf { it.uid == user.uid }
            ?: throw ApiError.fail("This work order does not exist")
        return user to order
    }
}
