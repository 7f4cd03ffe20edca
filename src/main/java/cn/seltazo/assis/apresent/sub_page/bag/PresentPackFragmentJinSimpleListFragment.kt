/*
 * Shows a list of gift packages and a banner header inside a sub-page host. onNetRequest posts to
 * "/package", loads the gifts into the list and updates the floating widget. It then calls
 * getGiftBanner, which fills the header created in addHeaderAndFooterInList and kept in mHeader.
 * Tapping an item's get button opens a popup for that gift's id. Tapping a banner opens its built
 * URL either in an outside app or in the in-app web view, depending on its type.
 */
package cn.seltazo.assis.apresent.sub_page.bag

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.PresentPackSubPageIdeal
import cn.seltazo.assis.apresent.sub_page.bag.bean.PresentPackBannerBean
import cn.seltazo.assis.apresent.sub_page.bag.bean.PresentPackBannerBeanLs
import cn.seltazo.assis.apresent.sub_page.bag.bean.PresentPackEntity
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.dangle.FloatManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.utils.AnalyticsEventUtil

@SuppressLint("NonConstantResourceId")
class PresentPackFragmentJinSimpleListFragment : JinSimpleListFragment<PresentPackEntity.GiftBagPackage>(), PresentPackSubPageIdeal, OnItemChildClickListener {
    override fun getItemLayout(): Int = R.layout.main_gift_bag_fragment_list_item
    /**
     * Stays null until addHeaderAndFooterInList runs, so banner callbacks that arrive earlier do
     * nothing because of the safe calls.
     */
    var mHeader: PresentPackFragmentHeader? = null

    /**
     * Starts true, is changed only by onPageOpenedStatus and is read back by isPageOpened.
     */
    private var onViewOpened: Boolean = true
    companion object {
        private const val TAG = "PresentPackFragmentJinSimpleListFragment"

        /**
         * An empty Bundle is attached so that arguments is never null for this fragment.
         */
        fun newInstance() = PresentPackFragmentJinSimpleListFragment().apply {
            val bundle = Bundle()
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAlwaysRefresh = false
        // Paging is off because onNetRequest sends no page parameter and loads the whole list from
        // one response.
        isEnableLoadMore = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_gift_bag_v2_fragment_fixed_header)
        val mTitle = view.findViewById<TextView>(R.id.mTitle)
        mTitle?.setText(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val gameConfig = ArenTry.getConfigurator().gameConfig
        val mGiftBagBroadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast line is shown only when gamePackageDes is non-null and non-empty. A null
        // config or an empty text hides it.
        if (!gameConfig?.gamePackageDes.isNullOrEmpty()) {
            mGiftBagBroadHorn?.text = gameConfig?.gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        } else mGiftBagBroadHorn.goneAlphaAnimation()
        // Registers the get button so that its taps reach onItemChildClick instead of a plain item
        // click.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the header visible while the empty view is showing, so a banner can still appear
        // when there are no gifts.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    /**
     * Every row uses the same fixed icon. Only the name and info texts come from the item.
     */
    override fun convertItem(holder: JinBaseViewHolder, item: PresentPackEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.main_july_gift_icon)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        // The banner starts hidden and is shown only when getGiftBanner receives a non-empty list.
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.adapter?.setItemClick {
            onHandlerItemClick(it)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // DebouncingUtils.isValid rejects quick repeat taps on the same view, so a burst of taps
        // opens one popup and logs one event.
        if (view.id == R.id.cs_gb_item_get && DebouncingUtils.isValid(view)) {
            LogUtils.d("position $position", TAG)
            val id = mData[position].id
            getGift(id)
            AnalyticsEventUtil.getInstance().platformPackageEvent(id)
        }
    }

    /**
     * A null id is passed to the popup as an empty string.
     */
    private fun getGift(giftId: String?) {
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(PresentPackPop(_mActivity).setGiftId(giftId ?: ""))
            .show()
    }

    override fun onNetRequest() {
        HttpHelper
            .newInstance()
            .url("/package")
            .post(parse = ClazzParse(PresentPackEntity::class.java)) { res ->
                res.success {
                    // A missing gift list is loaded as an empty list. The banner is requested only
                    // after this, on success or cancel.
                    loadListData(it.gift ?: emptyList())
                    getGiftBanner()
                    // The user's vip and yz values go to the floating widget, and each defaults to
                    // 0 when the user or the field is missing.
                    FloatManager.getInstance().setFloat(it.user?.vip ?: 0, it.user?.yz ?: 0)
                }
                // On failure the server's message is shown and the banner is not requested.
                res.failure {
                    mLoading?.errorText = it.msg
                    mLoading?.showError()
                }
                res.cancel {
                    // Cancel is reported as no network, but the banner is still requested before
                    // the error is shown.
                    getGiftBanner()
                    mLoading?.errorText = ArenTry.getContext().getString(R.string.str_not_network)
                    mLoading?.showError()
                }
            }
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
            setMEmptyText(ArenTry.getContext().getString(R.string.str_not_gift_bag))
            showEmpty()
        }
    }

    override fun listEmptyViewLayoutId(): Int = R.layout.main_gift_bag_v2_july_list_empty_view

    fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        HttpHelper.newInstance().url("/packageGameBanner")
            .post(parse = ClazzParse(PresentPackBannerBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    // An empty list hides the banner. Otherwise addAll appends these items to
                    // whatever the header adapter already holds.
                    if (it.list.isEmpty()) {
                        mHeader?.setBannerVisibility(View.GONE)
                    } else {
                        mHeader?.setBannerVisibility(View.VISIBLE)
                        mHeader?.adapter?.addAll(it.list)
                    }
                }
                resultCall.failure {
                    mHeader?.setBannerVisibility(View.GONE)
                }
                resultCall.cancel {
                    mHeader?.setBannerVisibility(View.GONE)
                }
            }
    }

    /**
     * Identifies this page to the sub-page host by the fixed number 1.
     */
    override fun pageId(): Int = 1

    override fun icon(): Int = R.drawable.main_gift_floating_gift_bag

    override fun title(): Int = R.string.gift_floating_gift_bag

    /**
     * requireView throws if called before the view is created or after it is destroyed.
     */
    override fun onRootView(): View =  requireView()

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean= onViewOpened

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the base class's init and loaded flags once the fragment is destroyed.
        isInitView = false
        isLoaded = false
    }

    private fun onHandlerItemClick(it: PresentPackBannerBean?) {
        // A null banner or any type other than web or web_view is ignored.
        when (it?.type) {
            PresentPackBannerBean.web -> {
                // The URL is the banner's url with the banner's fields added as parameters. It
                // opens in an outside app only if one resolves the intent; otherwise a retry hint
                // is shown.
                val url = HttpHelper.newInstance().url(it.url).addParam(it.toMap()).webUrl()
                LogUtils.dTag(TAG, url)
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(ArenTry.getContext(), ArenTry.getContext().getString(R.string.str_url_error_and_retry_hint))
                }
            }
            PresentPackBannerBean.web_view -> {
                val url = HttpHelper.newInstance().url(it.url).addParam(it.toMap()).webUrl()
                LogUtils.dTag(TAG, url)
                // Opens the same kind of built URL inside the app, passing the app name along with
                // it.
                WebViewActivityJin.entry(requireContext(), AppUtils.getAppName(), url = url)
            }
        }
    }
}
