/*
 * Shows the user's profile page as a list with a header view, and reloads it from
 * "/userMainCenter" each time the page becomes visible. onInitView wires the adapter to mList, and
 * a successful request hands the bean to upData, which refills mList in place and refreshes the
 * adapter. mProfileBean records whether any profile has loaded yet, and that decides whether the
 * loading and error screens may cover the page. Row taps are routed by item id to sub-pages, to a
 * cache clear followed by a reload, or to webEvent, which opens the item's URL in the in-app web
 * view or an external app.
 */
package cn.seltazo.assis.apresent.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.PresentPackSubPageIdeal
import cn.seltazo.assis.apresent.sub_page.profile.account_band.AccountBandSettingFragmentJin
import cn.seltazo.assis.apresent.sub_page.profile.account_setting.AccountSettingFragmentJin
import cn.seltazo.assis.apresent.sub_page.profile.password_setting.PasswordSettingFragmentJin
import cn.seltazo.assis.apresent.sub_page.profile.sys_msg.SysMsgFragmentJinSimpleListFragment
import cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history.MyHistoryFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.buffered.ACache
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.listview_adapter.CommonListviewAdapter
import cn.seltazo.assis.basic.utils.listview_adapter.ListviewViewHolder
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils

class ProfileFragmentJin : JinBaseFragmentJin() , PresentPackSubPageIdeal , AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "ProfileFragmentJin"
        /**
         * The fragment gets an empty argument Bundle, so nothing is passed through arguments.
         */
        fun newInstance(): ProfileFragmentJin {
            val args = Bundle()
            val fragment = ProfileFragmentJin()
            fragment.arguments = args
            return fragment
        }
    }

    private var mListView: ListView?=null
    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>?=null
    var mLoading: StateLayout?=null
    /**
     * The adapter holds this same list instance, so upData changes its contents instead of
     * assigning a new list; otherwise the adapter would keep showing old rows.
     */
    val mList = mutableListOf<UserProfileFun>()
    private var mProfileHeaderView:ProfileHeaderView?=null
    /**
     * This stays null until the first successful load. Only while it is null are the loading and
     * error screens shown.
     */
    var mProfileBean: UserProfileBean?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       mSuperBackPressedSupport = false
    }


    override fun getLayoutId(): Int =R.layout.main_profile_fragment


    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.setNoBackground(true)
        mListViewAdapter = object : CommonListviewAdapter<UserProfileFun>(requireActivity(),
            R.layout.main_profile_fragment_item_list, mList) {
            override fun convert(viewHolder: ListviewViewHolder?,
                item: UserProfileFun?,
                position: Int) {
                // Every row but the last shows mLine, and only the last row shows mZone. The
                // background is first, end or mid by position: with 3 items, rows 0 and 1 get
                // mLine, and row 2 gets mZone and the end background. With a single item, position
                // 0 matches the first branch, so it gets the first background even though it is
                // also last.
                viewHolder?.setImageByUrl(R.id.mAvatar, item?.images)?.setText(R.id.mTitle,
                    item?.name)?.setText(R.id.mTitleEx,
                    item?.description)
                    ?.setVisible(R.id.mLine,position in 0..(mList.size-2))
                    ?.setVisible(R.id.mZone,position>=(mList.size-1))
                    ?.setBgResource(R.id.mPanelView,
                        when(position){
                            0->R.drawable.main_profile_fragment_item_bg_first
                            mList.size-1->R.drawable.main_profile_fragment_item_bg_end
                            else->R.drawable.main_profile_fragment_item_bg_mid
                        }
                    )
            }
        }
        mListView?.adapter = mListViewAdapter
        // The header occupies list position 0, so every data row's click position is one higher
        // than its index in mList; onItemClick corrects for this.
        mListView?.addHeaderView(mProfileHeaderView)
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                start(SysMsgFragmentJinSimpleListFragment.newInstance())
            }
        }
        
        mListView?.onItemClickListener = this
    }

    override fun onRootView(): View =requireView()

    /**
     * The host sets this through onPageOpenedStatus, and isPageOpened reads it back.
     */
    private var onViewOpened = false
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // The profile is fetched again on every return to visibility, so the data and the cache
        // size shown stay current.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }


    override fun pageId(): Int =4

    private fun getUserProfile(){
        // Later refreshes keep the old content on screen instead of showing the spinner again.
        if(mProfileBean==null){
            mLoading?.showLoading()
        }

        HttpHelper.newInstance().url("/userMainCenter")
            .post(ClazzParse(UserProfileBean::class.java)) {
                success {
                    mLoading?.showContent()
                    upData(it)
                }
                failure {
                    // A failure after a successful load is silent and leaves the last good data in
                    // place.
                    if(mProfileBean==null){
                        mLoading?.setErrorTextEx(it.msg)
                        mLoading?.showError()
                    }
                }
                cancel {
                    if(mProfileBean==null){
                        mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
                        mLoading?.showError()
                    }
                }
            }
    }

    /**
     * Passing null clears both the header data and the list, which leaves the list empty.
     */
    internal fun upData(it: UserProfileBean?) {
        mProfileBean=it
        mProfileHeaderView?.upData(mProfileBean)
        mList.clear()
        // Items are changed in place, and the same objects are then added to mList. The cache
        // entry's description becomes the formatted current ACache size.
        it?.list?.onEach {fun1->
            when(fun1.id){
                UserProfileFun.CLEAR_CACHE_SETTING->{
                    fun1.description=Formatter.formatFileSize(ArenTry.getContext(),ACache.get().cacheSize())
                }
            }
        }
        mProfileBean?.list
            ?.let { it1 -> mList.addAll(it1) }
        mListViewAdapter?.notifyDataSetChanged()

    }

    override fun onItemClick(parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long) {
        // Positions include the list header, so shift them to data indices
        val index = position - (mListView?.headerViewsCount ?: 0)
        // A negative index means the header itself was tapped, and header taps are handled by
        // mIntoSysMsg instead.
        if (index < 0) {
            return
        }
       var mItem =mList[index]

        when(mItem.id){
            UserProfileFun.ACCOUNT_SETTING->{
                (view?:requireView()).also { v ->
                    if (DebouncingUtils.isValid(v)) {
                        start(AccountSettingFragmentJin.newInstance(mItem.name))

                    }
                }
            }
            UserProfileFun.PASSWORD_SETTING-> {
                (view?:requireView()).also { v ->
                    if (DebouncingUtils.isValid(v)) {
                        start(PasswordSettingFragmentJin.newInstance())
                    }
                }
            }
            UserProfileFun.ACCOUNT_BAND_SETTING-> {
                (view?:requireView()).also { v ->
                    if (DebouncingUtils.isValid(v)) {
                        start(AccountBandSettingFragmentJin.newInstance())
                    }
                }
            }
            UserProfileFun.CONTACT_SERVICE_SETTING-> {
                (view?:requireView()).also { v ->
                    if (DebouncingUtils.isValid(v)) {
                        start(MyHistoryFragmentJin.newInstance(ArenTry.getContext().getString(
                            R.string.m_on_line_issue)))
                    }
                }
            }
            UserProfileFun.CLEAR_CACHE_SETTING-> {
                // Reloading after the clear rebuilds the list, so the cache entry shows the new
                // size.
                ACache.get().clear()
                getUserProfile()
            }

            else ->{
                webEvent(mItem)
            }
        }

    }

    private fun webEvent(mItem: UserProfileFun) {
        // An item with a null or empty url does nothing when tapped.
        if((mItem.url ?:"").isEmpty()){
            return
        }else{
            // Type web_view opens the page inside the app. Type web hands it to any external app
            // that can view the URI. Items of any other type are ignored.
            if(mItem.type==UserProfileFun.web_view){
                // The final URL is built from the item's url, with the item's own toMap entries
                // added as parameters.
                val netUrl = HttpHelper.newInstance()
                    .url(mItem.url ?:"")
                    .addParam(mItem.toMap())
                    .webUrl()
                LogUtils.dTag(TAG,"web $netUrl")

                WebViewActivityJin.entry(requireContext(),
                    AppUtils.getAppName(),
                    url = netUrl)
            }else if(mItem.type==UserProfileFun.web){
                val netUrl = HttpHelper.newInstance()
                    .url(mItem.url ?:"")
                    .addParam(mItem.toMap())
                    .webUrl()
                LogUtils.dTag(TAG,"web $netUrl")
                val uri = Uri.parse(netUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // When no installed activity can handle the URI, a toast is shown instead, because
                // starting the intent would otherwise throw.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                }else {
                    ToastView.toastInfo(ArenTry.getContext(),
                        ArenTry.getContext().getString(R.string.str_url_error_and_retry_hint))
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both base-class flags are reset when this fragment instance is destroyed.
        isInitView = false
        isLoaded = false
    }

    override fun icon(): Int =R.drawable.main_gift_floating_profile

    override fun title(): Int =R.string.gift_floating_profile
}
