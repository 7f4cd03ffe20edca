package com.example.game

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.ServiceMoreMsg
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.ServiceMsg
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.ServiceMsgEmj
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.ServiceMsgImg
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.ServiceMsgVideo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.UserMsgImg
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.UserVideo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragmentJinJin
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean.Companion.UserMsg
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import cn.seltazo.assis.des.vanniktech.emoji.EmojiView
import com.google.gson.Gson
import cn.seltazo.assis.des.video_player.jzvd.Jzvd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.WorkOrder

/** Job 28: a work order's online chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class ChatTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    /** A work order of a new user [account] with [userLines] messages "Line n" from the user and a staff answer. */
    private fun order(account: String, content: String, userLines: Int): WorkOrder {
        val state = host.server.state
        val user = state.users.create(account, "secret1")
        val order = state.workOrders.create(user.uid, content, listOf())
        for (i in 1..userLines) state.workOrders.addMessage(order, true, "0", "Line $i", "", "0", "", "", account, "/static/avatar_user.png")
        state.staffReply(order.id.toString(), "How can I help?")
        return order
    }

    /** Opens the chat of the user's work order [content] from the service tab. */
    private fun openChat(account: String, content: String) {
        host.openService(account)
        ui.press("My work orders")
        ui.press(content.replace(" ", ""))
    }

    private fun list() = host.shownAll(R.id.mRecyclerView).last() as RecyclerView

    @Test
    fun historyPollingTextEmojiEndContinueAndTheCache() {
        val order = order("chat1", "Cannot log in", 22)
        openChat("chat1", "Cannot log in")
        // the order's text heads the chat; the latest 20 messages show, the list at the bottom
        ui.see("Cannot log in", "How can I help?", "Line 22", "End service")
        // pulling down at the top brings the older ones
        list().scrollToPosition(0)
        host.pump()
        host.pullToRefresh(ui.view { it is SwipeRefreshLayout } as SwipeRefreshLayout)
        assertTrue(host.waitUntil { list().adapter!!.itemCount == 1 + 23 })
        list().scrollToPosition(1)
        ui.see("Line 1")

        // a staff answer comes with the polling
        host.server.state.staffReply(order.id.toString(), "Which device do you use?")
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        ui.see("Which device do you use?")
        // text, then an emoji from the emoji panel
        ui.type(R.id.mInputEd, "A tablet")
        ui.pressId(R.id.sendMsg)
        ui.see("A tablet")
        ui.pressId(R.id.emj_icon)
        val emoji = find(ui.view { it is EmojiView }!!) { it is TextView && it.parent is RecyclerView } as TextView
        emoji.performClick()
        // a second emoji, then the panel's backspace: the whole second emoji goes
        ((emoji.parent as RecyclerView).getChildAt(1) as TextView).performClick()
        find(ui.view { it is EmojiView }!!) { it.contentDescription == "backspace" }!!.performClick()
        assertEquals(emoji.text.toString(), (ui.view { it.id == R.id.mInputEd } as EditText).text.toString())
        ui.pressId(R.id.sendMsg)
        ui.see(emoji.text.toString())
        assertEquals(listOf("A tablet", emoji.text.toString()), order.messages.filter { it.fromUser }.takeLast(2).map { it.content })

        // end the service: the input goes; continue brings it back
        ui.pressId(R.id.july_end_up_service)
        ui.see("This service has ended", "Continue service")
        assertEquals("2", order.state)
        assertEquals(View.GONE, ui.view { it.id == R.id.sendMsg }?.visibility ?: View.GONE)
        ui.pressId(R.id.july_service_go_on)
        ui.see("End service", "Send")
        assertEquals("1", order.state)

        // leaving saves the messages; with the server's gone, they show again from the local cache
        ui.pressId(R.id.mNavBack)
        order.messages.clear()
        ui.press("Cannotlogin")
        ui.see("Cannot log in", "A tablet")
        assertEquals(1 + 26, list().adapter!!.itemCount)
    }

    /**
     * Staff picture, video, emoji and FAQ rows with their previews; the user sends a picture and
     * an mp4 video picked in the media picker (a .mov and a video of 300 MB are not offered; one a byte
     * smaller is).
     */
    @Test
    fun mediaRowsPreviewsAndSendingPictureAndVideo() {
        val gallery = Gallery.install()
        gallery.picture("Camera", "shot.png", 0x3366CC)
        gallery.video("Movies", "clip.mov", "video/quicktime")
        gallery.video("Movies", "huge.mp4", "video/mp4", size = 300L shl 20)
        val order = order("chat2", "Broken item", 0)
        val id = order.id.toString()
        val state = host.server.state
        state.staffReply(id, "/static/proof.png", 1)
        state.staffReply(id, "/static/how_to.mp4", 2)
        state.staffReply(id, "/static/emoji_smile.png", 4)
        state.staffReply(id, "", 3, "5")
        openChat("chat2", "Broken item")
        ui.see("How do I use a gift code?")
        assertEquals(listOf(ServiceMsg, ServiceMsgImg, ServiceMsgVideo, ServiceMsgEmj, ServiceMoreMsg), rowTypes())

        // the FAQ row's pop loads the answer
        ui.pressId(R.id.mPopTv)
        ui.see("Get a code in the Gift packs tab, then in the game open Settings > Gift code and paste it. Each code works once.")
        ui.pressId(R.id.mClear)
        // the picture opens in a preview, the video in a looping player
        list().scrollToPosition(2)
        host.pump()
        ui.pressId(R.id.mImg)
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mPhotoView } != null })
        ui.pressId(R.id.mClose)
        list().scrollToPosition(3)
        host.pump()
        ui.pressId(R.id.mVideo)
        val player = ui.view { it.id == R.id.mGiftBagVideoPlayer } as Jzvd
        assertEquals(host.server.baseUrl + "/static/how_to.mp4", player.jzDataSource.currentUrl)
        assertTrue(player.jzDataSource.looping)
        ui.pressId(R.id.mClose)

        // a picture from the gallery
        ui.pressId(R.id.july_up_load_img_v1)
        ui.pick(host, 0)
        assertTrue(host.waitUntil { order.messages.any { it.fromUser && it.contentType == "1" } })
        // videos: only mp4 (any case) under 300 MB are offered; none here
        ui.pressId(R.id.july_up_load_video_v1)
        ui.see(ui.string(R.string.album_no_video))
        host.top().pressBack()
        host.settle(500)
        gallery.video("Movies", "clip.mp4", "video/MP4", size = (300L shl 20) - 1)
        ui.pressId(R.id.july_up_load_video_v1)
        ui.pick(host, 0)
        assertTrue(host.waitUntil { order.messages.any { it.fromUser && it.contentType == "2" } })
        assertTrue(order.messages.last().video.endsWith("clip.mp4"))
        assertTrue(host.waitUntil { rowTypes().takeLast(2) == listOf(UserMsgImg, UserVideo) })
    }

    /**
     * The row a message gets: by sender and content type, a staff message naming a question is a
     * FAQ row whatever its type, a type no provider shows (a user's emoji, an unknown type) gets no
     * row; each provider of the list shows its type; a message already shown is not shown again.
     */
    @Test
    fun rowTypeChoiceAndDuplicates() {
        fun msg(id: Int, user: Boolean, type: String, question: String = "0") = Gson().fromJson(
            """{"chat_id":"$id","isuser":"${if (user) 1 else 0}","contenttype":"$type","question_id":"$question","content":"c$id"}""",
            ChatListBean::class.java)
        val cases = listOf(
            msg(1, true, "0") to UserMsg, msg(2, true, "1") to UserMsgImg, msg(3, true, "2") to UserVideo,
            msg(4, true, "4") to null, msg(5, false, "0") to ServiceMsg, msg(6, false, "1") to ServiceMsgImg,
            msg(7, false, "2") to ServiceMsgVideo, msg(8, false, "4") to ServiceMsgEmj, msg(9, false, "3") to ServiceMoreMsg,
            msg(10, false, "0", "7") to ServiceMoreMsg, msg(11, false, "1", "7") to ServiceMoreMsg, msg(12, false, "9") to null)
        for ((m, type) in cases) assertEquals("message ${m.chatId}", type, OnLineMsgBean.onCreate(m)?.itemType)
        val providers = OnLineMsgListFragmentJinJin().listItemProviderList().map { it.itemViewType }
        assertEquals(cases.mapNotNull { it.second }.toSet(), providers.toSet())
        assertEquals(8, providers.size)

        val repository = DataRepository()
        assertEquals(listOf("1", "5"), repository.addChatLs(listOf(msg(1, true, "0"), msg(5, false, "0"), msg(1, true, "0"))).map { it.mChatModel!!.chatId })
        assertEquals(listOf("2"), repository.addChatLs(listOf(msg(5, false, "0"), msg(2, true, "1"))).map { it.mChatModel!!.chatId })
    }

    /** The order's head shows the attachments of a record that has some after one that had none. */
    @Test
    fun headAttachmentsShowAgain() {
        fun info(media: List<String>) = OnLineBean("1", "Broken item", media, "1", "", "", "", "2", 1, 0)
        val head = OnLineMsgListHeaderTwo(RuntimeEnvironment.getApplication())
        head.upData(info(emptyList()))
        head.upData(info(listOf("/static/proof.png")))
        assertEquals(View.VISIBLE, head.findViewById<View>(R.id.main_extraFra).visibility)
    }

    /** The row types of the chat list, header left out. */
    private fun rowTypes(): List<Int> {
        val adapter = list().adapter!!
        return (1 until adapter.itemCount).map { adapter.getItemViewType(it) }
    }
}
