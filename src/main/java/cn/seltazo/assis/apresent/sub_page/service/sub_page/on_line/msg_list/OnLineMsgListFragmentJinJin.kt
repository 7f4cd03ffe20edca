package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatAddBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import cn.seltazo.assis.basic.JinMultiListFragmentJin
import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.des.panel.PanelSwitchHelper

/**
 * 在线客服 聊天消息列表
 *
 * The message list of one work order's chat, shown by OnLineFragmentJin in its listMsg frame.
 * It owns the [DataRepository] of the chat, so the work order info is loaded through it before
 * this list has a view; once shown, the list:
 * - shows the messages cached for this user and work order, then loads the page before the
 *   oldest one shown (pull down loads the next older page) and starts polling for newer ones;
 * - appends polled and sent messages at the bottom, and marks the user's own messages read as
 *   the server reports them;
 * - saves its messages to the local cache when destroyed.
 * Each row type has its provider (chosen by OnLineMsgBean.itemType). The work order header
 * scrolls with the messages; a fixed copy of it is pinned on top once it has scrolled away.
 */
class OnLineMsgListFragmentJinJin :
    JinMultiListFragmentJin<OnLineMsgBean, JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>>(),
    DataRepositoryCallback {

    companion object {
        private const val TAG = "OnLineMsgListFragmentJinJin"

        fun newInstance(): OnLineMsgListFragmentJinJin {
            val fragment = OnLineMsgListFragmentJinJin()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private val mRepository = DataRepository()

    private var mHelper: PanelSwitchHelper? = null

    /**
     * The header that scrolls with the messages, and its pinned copy on top of the list.
     */
    private var mListHeader: OnLineMsgListHeaderTwo? = null
    private var mFixedHeader: OnLineMsgListHeaderTwo? = null

    /**
     * A copy of the rows for the polling loop, which reads the first, last and unread messages
     * off the main thread; replaced after every change of the rows.
     */
    @Volatile
    private var mSnapshot: List<OnLineMsgBean> = listOf()

    /**
     * The first page of older messages is followed by a jump to the newest message.
     */
    private var isFirstFormer = true

    // Chat rows have no dividers and are never paged downwards.
    override var isAddDividerItemDecoration = false
    override var isEnableLoadMore = false

    fun setWorkId(workId: String) {
        mRepository.workId = workId
    }

    fun setHelper(mHelper: PanelSwitchHelper?) {
        this.mHelper = mHelper
    }

    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    /**
     * Loads the work order info; the result goes to the ServiceWorkOrderChatInfo set above.
     */
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

    fun getChatInfo(): OnLineBean? = mRepository.info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
    }

    override fun listItemProviderList(): List<JinBaseItemProvider<OnLineMsgBean, JinBaseViewHolder>> {
        return listOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgProvider(),
            ServiceMsgImgProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider(),
            ServiceMoreMsgProvider()
        )
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = OnLineMsgListHeaderTwo(_mActivity)
        mListHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // The pinned copy lies over the top of the list and stays hidden while the list header
        // is in view.
        mFixedHeader = OnLineMsgListHeaderTwo(_mActivity).also {
            it.onFixed()
            it.visibility = View.INVISIBLE
            mContent?.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        onUpData()
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onFixedHeader()
            }
        })
        mRecyclerView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            onUnfilledHeight()
            onFixedHeader()
        }
        // Touching the messages closes the emoji panel or the keyboard.
        mRecyclerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mHelper?.hookSystemBackByPanelSwitcher()
            }
            false
        }
    }

    /**
     * Shows the cached messages, then the older page from the server, which starts the polling.
     */
    override fun onNetRequest() {
        mRepository.getCacheFromLocal { ls ->
            chatList(ls)
            mRepository.getHistoryFromService(false)
        }
    }

    /**
     * Pulling down loads the page before the oldest message shown.
     */
    override fun onRefresh() {
        mRepository.getHistoryFromService(true)
    }

    /**
     * The header and its pinned copy show the work order info held by the repository.
     */
    fun onUpData() {
        val info = mRepository.info
        mListHeader?.upData(info)
        mFixedHeader?.upData(info)
    }

    fun addChatModel(ls: List<ChatAddBean>) {
        val beans = mRepository.addChatLs(ls)
        if (beans.isEmpty()) {
            return
        }
        onAddLast(beans)
        scrollToBottom()
    }

    fun scrollToBottom() {
        // Before the view exists there is nothing to scroll (and the list lookups must not run).
        if (view == null) {
            return
        }
        val count = mAdapter?.itemCount ?: 0
        if (count > 0) {
            mRecyclerView?.scrollToPosition(count - 1)
        }
    }

    // ---------- DataRepositoryCallback

    /**
     * The cached messages replace the rows and are shown at once, before the server answers.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        mData.clear()
        mData.addAll(ls)
        mAdapter?.notifyDataSetChanged()
        onSnapshot()
        if (ls.isNotEmpty()) {
            mLoading?.showContent()
            scrollToBottom()
        }
    }

    /**
     * Newer messages from the polling go to the bottom; the list follows them when it was at the
     * bottom already.
     */
    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (ls.isEmpty()) {
            return
        }
        val atBottom = mRecyclerView?.canScrollVertically(1) != true
        onAddLast(ls)
        if (atBottom) {
            scrollToBottom()
        }
    }

    /**
     * Older messages go on top of the rows; this also ends the first load and a pull down.
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (ls.isNotEmpty()) {
            if (mAdapter != null) {
                mAdapter?.addData(0, ls)
            } else {
                mData.addAll(0, ls)
            }
            onSnapshot()
        }
        onEndUp()
        if (isFirstFormer) {
            isFirstFormer = false
            scrollToBottom()
        }
    }

    /**
     * map holds chat_id -> the read text of the user's messages the server now reports read.
     */
    override fun refreshReadList(map: Map<String, String>) {
        if (map.isEmpty()) {
            return
        }
        val headerCount = mAdapter?.headerLayoutCount ?: 0
        mData.forEachIndexed { index, bean ->
            val model = bean.mChatModel ?: return@forEachIndexed
            val readContent = map[model.chatId] ?: return@forEachIndexed
            model.isRead = "1"
            model.isReadContent = readContent
            mAdapter?.notifyItemChanged(index + headerCount)
        }
    }

    override fun getChatListUnRead(): List<ChatListBean> {
        return mSnapshot.mapNotNull { it.mChatModel }.filter { it.isOnUserId() && it.isUnRead() }
    }

    override fun getLastChat(): ChatListBean? = mSnapshot.lastOrNull()?.mChatModel

    override fun getFirstChat(): ChatListBean? = mSnapshot.firstOrNull()?.mChatModel

    // ----------

    private fun onAddLast(ls: List<OnLineMsgBean>) {
        if (mAdapter != null) {
            mAdapter?.addData(ls)
        } else {
            mData.addAll(ls)
        }
        onSnapshot()
    }

    private fun onSnapshot() {
        mSnapshot = ArrayList(mData)
    }

    /**
     * Pins the header copy once the work order frame of the list header has scrolled out of the
     * top, and hides it again when that frame comes back.
     */
    private fun onFixedHeader() {
        val listHeader = mListHeader ?: return
        val fixedHeader = mFixedHeader ?: return
        val manager = mRecyclerView?.layoutManager as? LinearLayoutManager ?: return
        val headerRow = if ((mAdapter?.headerLayoutCount ?: 0) > 0) manager.findViewByPosition(0) else null
        val headerShown = headerRow != null && headerRow.top + listHeader.top + listHeader.contentFraHeight() > 0
        if (headerShown) {
            listHeader.upDataState(fixedHeader)
        } else {
            fixedHeader.upDataState(listHeader)
        }
    }

    /**
     * Tells the chat page how much of the list's height the rows leave empty (0 once they fill
     * it), e.g. 300 px when 900 px of rows sit in a 1200 px list.
     */
    private fun onUnfilledHeight() {
        val recyclerView = mRecyclerView ?: return
        val unfilled = recyclerView.height - recyclerView.computeVerticalScrollRange()
        mRepository.mUnfilledHeight?.setUnfilledHeight(if (unfilled > 0) unfilled else 0)
    }

    override fun onDestroy() {
        // The rows are saved before the base class clears them.
        mRepository.onDestroy(ArrayList(mData))
        super.onDestroy()
        mHelper = null
    }
}
