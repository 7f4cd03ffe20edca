/*
 * Shows the online service chat for one work order, reading a title and work id from the arguments
 * and passing the id to a nested message-list fragment that does the loading. lazyInit shows a
 * loading state and asks that list to fetch the chat info; this fragment registers itself as the
 * list's chat-info listener, and its onSuccess and onError overrides update the screen. Text,
 * emoji-edited text and uploaded image or video paths all end in chatAdd, which posts to the
 * server and appends the returned items to the list. A PanelSwitchHelper, built once and shared
 * with the list, switches between the keyboard and the emoji panel. The list reports a height into
 * mTop, which trims the scroll distance the helper uses.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.issue.IssueFragmentJinSimpleListFragment
import cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragmentJinJin
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.EventNotify
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import cn.seltazo.assis.des.panel.PanelSwitchHelper
import cn.seltazo.assis.des.panel.view.panel.PanelView
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.des.vanniktech.common.Emoji
import cn.seltazo.assis.des.vanniktech.common.recent.NoRecentEmoji
import cn.seltazo.assis.des.vanniktech.common.search.NoSearchEmoji
import cn.seltazo.assis.des.vanniktech.emoji.EmojiTheming
import cn.seltazo.assis.des.vanniktech.emoji.EmojiView
import cn.seltazo.assis.des.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import cn.seltazo.assis.des.vanniktech.emoji.listeners.OnEmojiClickListener
import cn.seltazo.assis.utils.view.FileImageView
import cn.seltazo.assis.utils.view.FileImageViewCallback
import cn.seltazo.assis.utils.view.FileVideoView
import cn.seltazo.assis.utils.view.FileVideoViewCallBack

class OnLineFragmentJin : JinBaseFragmentJin(), View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener, UnfilledHeight, ServiceWorkOrderChatInfo {
    private var mTitle = ""
    private var workId = ""
    private var mLoading: StateLayout? = null
    /**
     * Built once in onCreatePanelSwitchHelper and handed to mMsgList.
     * hookSystemBackByPanelSwitcher is called after sends and on back to close any open keyboard
     * or panel.
     */
    var mHelper: PanelSwitchHelper? = null
    /**
     * Non-null only while the emoji panel is open with a positive height. It is torn down and
     * cleared when the panel shrinks to zero or the keyboard appears.
     */
    var emojiView: EmojiView? = null
    private var mInputEd: EditText? = null
    var emjIcon: View? = null
    private var sendMsg: View? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mServiceGoOn: View? = null
    private var mServiceEndUp: View? = null
    private var mChatFrame: View? = null
    private var mChatOver: View? = null
    /**
     * Shown when an image or video upload starts. It is hidden again on every chatAdd outcome:
     * success, failure or cancel.
     */
    var mUploadLay: View? = null
    /**
     * Height reported by the message list through setUnfilledHeight. It is subtracted from the
     * helper's default scroll distance.
     */
    private var mTop = 0

    override fun getLayoutId(): Int = R.layout.main_on_line_fragment

    /**
     * Created together with the fragment so onCreate can pass the work id before any view exists.
     * It is attached into R.id.listMsg only on the first successful load.
     */
    val mMsgList: OnLineMsgListFragmentJinJin = OnLineMsgListFragmentJinJin.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty strings, so workId is never null but may be empty.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        mMsgList.setWorkId(workId)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.let {
            mChatOver = it.findViewById(R.id.main_chat_over)
            mChatFrame = it.findViewById(R.id.main_chat_frame)
            mUpLoadImg = it.findViewById(R.id.img_v1)
            mUpLoadVideo = it.findViewById(R.id.video_v1)
            mUploadLay = it.findViewById(R.id.mUploadLay)
            mServiceEndUp = it.findViewById(R.id.july_end_up_service)
            mServiceGoOn = it.findViewById(R.id.july_service_go_on)
            mInputEd = it.findViewById(R.id.mInputEd)
            emjIcon = it.findViewById(R.id.emj_icon)
            sendMsg = it.findViewById(R.id.sendMsg)
            mLoading = it.findViewById(R.id.mOnLineLoading)
            mLoading?.setNoBackground(true)
            (it.findViewById<TextView>(R.id.mNavBack))?.text = mTitle
            // These five views all route to onClick. The emoji icon is not in this list; the panel
            // helper handles its clicks.
            val ids = intArrayOf(R.id.mNavBack, R.id.issue_title, R.id.july_service_go_on, R.id.july_end_up_service, R.id.sendMsg)
            ids.forEach { i-> it.findViewById<View>(i).setOnClickListener(this) }
            // The helper must exist before setHelper, otherwise the list would receive null.
            onCreatePanelSwitchHelper()
            mMsgList.setHelper(mHelper)
            mMsgList.setOnUnfilledHeight(this)
            mMsgList.setServiceWorkOrderChatInfo(this)
            // The IME send action is treated like the send button. The listener still returns
            // false, so it does not report the action as handled.
            mInputEd?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mHelper?.hookSystemBackByPanelSwitcher()
                    sendTxtMsg()
                }
                false
            }
        }
        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this
        mUpLoadImg?.setCallBack(object : FileImageViewCallback {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            // Only the first returned path is sent, as content type "1". An empty result list
            // leaves mUploadLay visible.
            override fun onResult(ls: List<String?>) {
                if (ls.isNotEmpty()) {
                    chatAdd("1", ls[0] ?: "")
                }
            }
        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            // Same as the image callback, but sent as content type "2".
            override fun onResult(ls: List<String?>) {
                if (ls.isNotEmpty()) {
                    chatAdd("2", ls[0] ?: "")
                }
            }
        })
    }

    private fun onCreatePanelSwitchHelper() {
        // Guards against building a second helper if onInitView runs again.
        if (mHelper != null) {
            return
        }
        mHelper = PanelSwitchHelper.Builder(this)
                .contentScrollOutsideEnable(true)
                .addEditTextFocusChangeListener {
                    // Focusing the input scrolls the messages to the bottom so the latest ones
                    // stay visible above the keyboard.
                    onFocusChange { _, hasFocus ->
                        if (hasFocus) {
                            mMsgList.scrollToBottom()
                        }
                    }
                }
                .addViewClickListener { onClickBefore { view -> if (view?.id == emjIcon?.id) mMsgList.scrollToBottom() } }
                .addKeyboardStateListener { onKeyboardChange { visible, _ -> if (visible) {emojiView?.tearDown();emojiView=null} } }
                .addPanelChangeListener {
                    onKeyboard { emjIcon?.isSelected = false }
                    onNone { emjIcon?.isSelected = false }
                    onPanel { view ->
                        emjIcon?.run {
                            // The emoji icon is selected only when the open panel is the one
                            // triggered by that icon.
                            isSelected = view?.bindingTriggerViewId == id
                        }
                    }
                    // Only the emoji icon's PanelView is handled. A positive oh sizes
                    // emojiViewFrame to oh and sets up the emoji view with this fragment as click
                    // and backspace listener. Zero tears the emoji view down.
                    onPanelSizeChange { view, _, _, _, _, oh ->
                        if (view?.bindingTriggerViewId == emjIcon?.id && view is PanelView) {
                            if (oh > 0) {
                                val emojiViewFrame = view.findViewById<View>(R.id.emojiViewFrame)
                                val layoutParams = emojiViewFrame.layoutParams
                                layoutParams.height = oh
                                emojiViewFrame.layoutParams = layoutParams
                                emojiView = view.findViewById(R.id.emojiView)
                                if (emojiView != null) {
                                    emojiView!!.setUp(emojiViewFrame, this@OnLineFragmentJin, this@OnLineFragmentJin, null, EmojiTheming(0), NoRecentEmoji, NoSearchEmoji)
                                }
                            } else {
                                emojiView?.tearDown()
                                emojiView = null
                            }
                        }
                    }
                }
                .addContentScrollMeasurer {
                    // For example, a default of 800 with mTop 200 scrolls the content by 600.
                    getScrollDistance { defaultValue -> defaultValue - mTop }
                    getScrollViewId { R.id.listMsg }
                }
                .build()
    }

    override fun lazyInit() {
        super.lazyInit()
        // The retry action is set before the first fetch, so the error state can trigger the same
        // reload.
        mLoading?.setMRetryAction { getServiceWorkOrderChatInfo() }
        getServiceWorkOrderChatInfo()
    }

    fun getServiceWorkOrderChatInfo() {
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    override fun onClick(v: View?) {
        // Both service buttons send the same request, whose state depends on the current chat
        // info. The flag makes onDestroy post a refresh event.
        if (v?.id == R.id.july_service_go_on || v?.id == R.id.july_end_up_service) {
            upDataService()
            isServiceChange = true
            return
        } else if (v?.id == R.id.sendMsg) {
            mHelper?.hookSystemBackByPanelSwitcher()
            sendTxtMsg()
            return
        } else if (v?.id == R.id.mNavBack) {
            pop()
        } else if (v?.id == R.id.issue_title) {
            // Debounced per class name and view id, so repeated taps within 2000 ms open the issue
            // list only once.
            if (DebouncingUtils.isValid(OnLineFragmentJin::class.java.simpleName + "-" + v.id, 2000)) {
                start(IssueFragmentJinSimpleListFragment.newInstance(ArenTry.getContext().getString(R.string.issue_title)))
            }
        }
    }

    private fun sendTxtMsg() {
        val txt = mInputEd?.text?.toString() ?: ""
        // Only completely empty text is ignored; whitespace-only text is still sent.
        if(txt.isEmpty())
            return
        mInputEd?.setText("")
        hideSoftInput()
        // The input is cleared before the request returns, so failed text is not restored.
        chatAdd("0", txt)
    }

    private fun upDataService() {
        // Sends state 2 when the chat info reports serviceEndUp, otherwise 1. On success it
        // reloads the chat info, which redraws the screen through onSuccess.
        HttpHelper.newInstance()
                .url("/serviceWorkOrderChatState")
                .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
                .addParam("state", if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1)
                .postString { resultCall ->
                    resultCall.successRaw { getServiceWorkOrderChatInfo() }
                    resultCall.failure { info -> ToastView.toastInfo(_mActivity, info.msg) }
                    resultCall.cancel { ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network)) }
                }
    }

    /**
     * contentType is "0" for text, "1" for an image path and "2" for a video path. On success the
     * returned list is appended through mMsgList.addChatModel.
     */
    private fun chatAdd(contentType: String, content: String) {
        HttpHelper.newInstance()
                .url("/serviceWorkOrderChatAdd")
                .addParam("contenttype", contentType)
                .addParam("content", content)
                .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
                .post(ClazzParse(ChatAddListBean::class.java)) { resultCall ->
                    resultCall.success {
                        mUploadLay?.visibility = View.GONE
                        mMsgList.addChatModel(it.list)
                        mHelper?.hookSystemBackByPanelSwitcher()
                    }

                    resultCall.failure {
                        mUploadLay?.visibility = View.GONE
                        mHelper?.hookSystemBackByPanelSwitcher()
                        ToastView.toastInfo(_mActivity, it.msg)
                    }

                    resultCall.cancel {
                        mUploadLay?.visibility = View.GONE
                        mHelper?.hookSystemBackByPanelSwitcher()
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                    }
                }
    }


    override fun onBackPressedSupport(): Boolean {
        // Always returns true: the helper gets the first chance to close a panel or keyboard,
        // otherwise the fragment pops itself.
        return if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            true
        } else {
            pop()
            true
        }
    }


    override fun onEmojiClick(emoji: Emoji) {
        // Appends the emoji at the end of the text whatever the cursor position, then moves the
        // cursor to the end.
        val text = (mInputEd?.text?:"").toString()+emoji.unicode
        mInputEd?.setText(text)
        mInputEd?.setSelection(text.length)
    }

    override fun onEmojiBackspaceClick() {
        val txt = mInputEd?.text?.toString() ?: ""
        if (txt.isNotEmpty()) {
            // Deletes the last code point (a whole emoji) from the end of the text, not at the
            // cursor. Empty text is left unchanged.
            mInputEd?.setText(txt.substring(0, txt.offsetByCodePoints(txt.length, -1)))
        }
    }

    override fun setUnfilledHeight(mTop: Int) {
        this.mTop = mTop
    }

    companion object {
        private val TAG = OnLineFragmentJin::class.java.simpleName
        /**
         * The keys "mTitle" and "work_id" must match the ones read in onCreate.
         */
        fun newInstance(mTitle: String, work_id: String) = OnLineFragmentJin().apply {
            arguments = bundleOf(Pair("mTitle", mTitle), Pair("work_id", work_id))
        }
    }

    override fun onSuccess() {
        // Each successful load refreshes the controls from the latest chat info. The list fragment
        // is attached only the first time.
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if (!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }

    }

    /**
     * Prevents loadRootFragment from adding mMsgList again on later reloads.
     */
    private var isListMsg = false

    /**
     * Every control is first reset to the open-chat state, then the branches adjust it. Waiting
     * and handling look the same: only the end-service button is shown. Handed-over disables
     * input, uploads, emoji and send, and shows the go-on button and the chat-over view. With null
     * info or no matching state, the inputs stay open and the two service buttons keep their
     * previous visibility.
     */
    private fun upData(info: OnLineBean?) {
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = EditorInfo.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        when {
            info?.onWaiting() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            info?.isHanding() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            info?.isHandOver() == true -> {
                mServiceGoOn?.visibility = View.VISIBLE
                mInputEd?.inputType = EditorInfo.TYPE_NULL
                mServiceEndUp?.visibility = View.GONE
                mUpLoadImg?.visibility = View.GONE
                mUpLoadVideo?.visibility = View.GONE
                emjIcon?.visibility = View.INVISIBLE
                mChatOver?.visibility = View.VISIBLE
                mChatFrame?.isEnabled = false
                sendMsg?.visibility = View.GONE
            }
        }
    }

    override fun onError(msg: String) {
        // The error text is set before showError so the error state displays the message.
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Upload callbacks are cleared so late upload results do not reach this destroyed
        // fragment.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if (isServiceChange) {
            // Posted as sticky data so a history-list subscriber that registers later still sees
            // the refresh request.
            EventNotify.getInstance().with(MyHistoryListBean.TO_REFRESH).postStickyData("")
        }
    }

    /**
     * Set when either service button is pressed, even if the state request later fails.
     */
    private var isServiceChange = false

}
