/*
 * Loads, deduplicates, polls and caches the chat messages of one work order for an online-service
 * message list. A caller sets the fragment, the callback and workId, and can then read the local
 * cache and load older history. Every outcome of a history load starts a polling loop that keeps
 * asking for newer messages. All results reach the screen through DataRepositoryCallback. msgSet
 * is shared by the cache, history and polling paths, so each chatId is handed out at most once.
 * onDestroy drops the references and saves the remaining messages under a key made from the user
 * id and workId.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log

import androidx.lifecycle.lifecycleScope

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.utils.ToastView
import com.blankj.utilcode.util.GsonUtils
import cn.seltazo.assis.steer.data_base.DbHelper

import ikidou.reflect.TypeBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {

    private var mRepositoryCallback: DataRepositoryCallback? = null
    /**
     * Sent with every request and part of the cache key, so it must be set before any load or
     * save.
     */
    var workId = ""
    private var mFragment: JinBaseFragmentJin? = null
    var mUnfilledHeight: UnfilledHeight? = null
    /**
     * Holds the polling coroutine. chatLsLooperFromService cancels it before launching, so at most
     * one loop from this class runs at a time.
     */
    private var job: Job? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    /**
     * Replaced by the work-order info response and again by each poll result. Its onLoopTime only
     * takes effect the next time polling restarts.
     */
    var info: OnLineBean? = null

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    fun withFragment(mFragment: JinBaseFragmentJin) {
        this.mFragment = mFragment
    }

    /**
     * The interval is read once per restart, in seconds, and defaults to 2, giving 2000 ms. The
     * old job is cancelled first because each history load calls this method, and the loops would
     * otherwise stack.
     */
    fun chatLsLooperFromService() {
        job?.cancel()
        job = null
        val continueTime = (info?.onLoopTime() ?: 2L) * 1000L
        // Polls the service for newer messages until the job is cancelled
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            // Int.MAX_VALUE repeats act as an endless loop that ends when the job is cancelled at
            // delay or the fragment's lifecycleScope ends. No loop starts if mFragment is null.
            repeat(Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFromService: 111")
                onChatLsFromService()
                delay(continueTime)
            }
        }
    }

    /**
     * After the fields are nulled, late HTTP callbacks find null receivers and do nothing. The
     * save happens only for a non-empty collection.
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }

    fun getServiceWorkOrderChatInfo() {
        HttpHelper
            .newInstance()
            .url("/serviceWorkOrderChatInfo")
            .addParam("work_id", workId)
            .post(
                null,
                ClazzParse(OnLineBeanInfo::class.java)
            ) { resultCall ->
                resultCall.success {
                    info = it.info
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
                resultCall.failure {
                    mServiceWorkOrderChatInfo?.onError(it.msg)
                }
                resultCall.cancel {
                    mServiceWorkOrderChatInfo?.onError(ArenTry.getContext().getString(R.string.str_not_network))
                }
            }
    }

    private var isFirstReadStatusLoader = true

    /**
     * Sends the newest known chatId, or an empty string when there are none. Unread ids are joined
     * with joinToString's default ", " separator.
     */
    private fun onChatLsFromService() {
        val chatId = mRepositoryCallback?.getLastChat()?.chatId ?: ""
        val unRead = mRepositoryCallback?.getChatListUnRead() ?: listOf()
        val unReads = arrayListOf<String?>()
        unRead.forEach {
            unReads.add(it.chatId)
        }
        HttpHelper
            .newInstance()
            .url("/serviceWorkOrderChatListNext")
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .addParam("noreadList", unReads.joinToString())
            .post(null, ClazzParse(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    // The readList is turned into a Map<String, String> through a Gson round trip.
                    // A null readList still produces an empty refresh.
                    val mapList = linkedMapOf<String, String>()
                    it.readList?.let { readList ->
                        val x = GsonUtils.fromJson<Map<String, String>>(
                            GsonUtils.toJson(readList),
                            TypeBuilder.newInstance(Map::class.java)
                                .addTypeParam(String::class.java)
                                .addTypeParam(String::class.java)
                                .build()
                        )
                        mapList.putAll(x)
                    }
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        mRepositoryCallback?.refreshReadList(mapList)
                        // The first poll result is delivered at once. Later results wait dataTime
                        // seconds on Main before delivery, so dataTime 3 means 3000 ms. This wait
                        // runs in its own coroutine and does not pause the polling loop.
                        if (!isFirstReadStatusLoader) {
                            val looper = it.dataTime * 1000L
                            delay(looper)
                        }
                        isFirstReadStatusLoader = false
                        val looper = it.list
                        if (!looper.isNullOrEmpty()) {
                            mRepositoryCallback?.chatListLooper(addChatLs(it.list))
                        }
                        info = it.info
                        mServiceWorkOrderChatInfo?.onSuccess()
                    }
                }
            }
    }

    fun getHistoryFromService(showToast: Boolean) {
        val chatId = mRepositoryCallback?.getFirstChat()?.chatId ?: ""
        HttpHelper
            .newInstance()
            .url("/serviceWorkOrderChatListPre")
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .post(null, ClazzParse(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    // Older messages are sorted ascending by chatIdNum before deduplication. On
                    // failure or cancel, an empty list is passed so the screen can finish loading,
                    // and polling starts in every outcome.
                    mRepositoryCallback?.chatFormer(addChatLs(it.list?.sortedBy { i -> i.chatIdNum() }))
                    chatLsLooperFromService()
                }
                resultCall.failure {
                    // showToast only decides whether the error is shown; the callbacks run either
                    // way.
                    if (showToast) {
                        ToastView.toastInfo(ArenTry.getContext(), it.msg)
                    }
                    mRepositoryCallback?.chatFormer(listOf())
                    chatLsLooperFromService()
                }
                resultCall.cancel {
                    if (showToast) {
                        ToastView.toastInfo(
                            ArenTry.getContext(),
                            ArenTry.getContext().getString(R.string.str_not_network)
                        )
                    }
                    mRepositoryCallback?.chatFormer(listOf())
                    chatLsLooperFromService()
                }
            }
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val ls = arrayListOf<OnLineMsgBean>()
        DbHelper
            .withDbHelper()
            .findOnLineMsg(onKeyTag()) { list ->
                list.forEach {
                    // Cached ids go into msgSet, so the same messages arriving from the network
                    // are skipped. A message without mChatModel registers the empty id.
                    val id = it.mChatModel?.chatId ?: ""
                    msgSet.add(id)
                    ls.add(it)
                }
                Log.d(TAG, "getCacheFromLocal: $ls")
                res(ls)
            }
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        DbHelper
            .withDbHelper()
            .saveOnLineMsg(onKeyTag(), ls)
    }

    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        return mutableListOf<OnLineMsgBean>().also { ls ->
            list?.forEach {
                Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
                // HashSet.add returns false for an id already seen, which drops duplicates. The id
                // stays marked even when onCreate returns null, so that message is never retried.
                if (msgSet.add(it.chatId)) {
                    val bean =
                        OnLineMsgBean.Companion.onCreate(it)
                    if (bean != null) {
                        ls.add(bean)
                    }
                }
            }
        }
    }

    /**
     * Shared by the cache, history and poll paths. It is never cleared in this class.
     */
    private val msgSet = hashSetOf<String>()

    private fun onKeyTag(): String {
        // For example, user 7 and work order 12 give "OnLineMsgListFragmentJinJin-7-12", which
        // keeps caches apart per user and work order.
        return "${TAG}-${AuthInfo.getUserid()}-${workId}"
    }

    companion object {
        private const val TAG = "OnLineMsgListFragmentJinJin"
    }
}
