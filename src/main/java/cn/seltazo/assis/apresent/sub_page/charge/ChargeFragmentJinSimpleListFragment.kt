/*
 * Runs a recharge page. A /payMain request loads a ChargeBean, which is prepared and handed to a
 * fixed header that lists account types. Picking a type loads that type's money list into a
 * six-column grid. Taps on grid items and their child views change the selection and quantities
 * through the header. Custom amounts are converted by /payRate. The hand-over button uploads the
 * footer's images and then posts the order to /payAddNew. The header, the footer panel,
 * mChargeBean and the hand-over button are shared by all these paths, and handOverBtnRefresh is
 * called again after each change.
 */
package cn.seltazo.assis.apresent.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeBean
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeItem
import cn.seltazo.assis.apresent.sub_page.charge.viewholder.ChargeFragmentHeader
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.des.xpopup.XPopup
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback
import cn.seltazo.assis.utils.view_poss.ChargeFragmentFooterViewPanel
import com.google.gson.JsonParser

class ChargeFragmentJinSimpleListFragment:JinSimpleListFragment<ChargeItem>(),
    ViewPanelProxy, OnItemChildClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No paging or forced refresh is used, because the grid is filled only from the money list
        // of the selected account type in one response.
        mSuperBackPressedSupport=false;
        isEnableLoadMore=false
        isAlwaysRefresh=false
    }

    companion object {
        private const val TAG = "ChargeFragmentJinSimpleListFragment"

        private const val spanCount = 6
        /**
         * The arguments are always an empty Bundle, so the fragment reads nothing from them.
         */
        fun newInstance()= ChargeFragmentJinSimpleListFragment().apply {
            val bundle=Bundle()
            arguments=bundle;

        }

    }


    /**
     * Six spans per row; in onInitView the header and footer are set not to flow, so each of them
     * spans the whole row instead of taking one cell.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.main_charge_fragment_header)
        val mNavBack=view.findViewById<TextView>(R.id.mNavBack)
        mNavBack?.setText(R.string.gift_floating_charge)
        mNavBack?.setOnClickListener { pop() }
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        // Taps on these child ids go to onItemChildClick instead of onItemClick.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num,R.id.add_num,R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)
        // A zero change duration stops the cross-fade that would play on every row each time
        // notifyItem calls notifyDataSetChanged.
        mRecyclerView?.itemAnimator?.changeDuration=0
        mListHeader = ChargeFragmentHeader(_mActivity)
        // The header reads the bean through this lambda when it needs it, so it sees the value
        // onFills assigns later, not the null present at this point.
        mListHeader?.mChargeBeanSource = { mChargeBean }
        headerFixed?.addView(mListHeader)
        // An index of -1 means no account type is selected, so the list is left as it is; the
        // page still leaves its loading state, so that a type can be tapped.
        mListHeader?.mCallback = {
            val index = mListHeader?.accountTypeListIndexOfSelected()?:-1
            if(index>=0){
                // The selected type's moneyList becomes the grid data, and each switch of type
                // replaces the whole list.
                val list = mChargeBean?.info?.accountTypeList?.get(index)?.moneyList
                loadListData(list)
            } else mLoading?.showContent()
            if(mAdapter?.data?.isNotEmpty()==true){
                // After a switch of type the grid is scrolled back to the first item, but only
                // when there is at least one item.
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }


        addFixedFoot(R.layout.main_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById<View>(R.id.mHandOver)
        // DebouncingUtils drops rapid repeat taps, so that one tap does not start two uploads.
        mHandOver?.setOnClickListener { v -> if (DebouncingUtils.isValid(v)) {onHandOver()} }


        // This content layer is the submit overlay: it stays hidden until onHandOver and is hidden
        // again by every outcome of submitted.
        addFixedContent(R.layout.main_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE

        addBagLayout(R.layout.main_cs_bg_layout)
    }
    /**
     * An empty selection stops the submit with a toast; otherwise the overlay is shown and the
     * footer panel uploads its images, handing the resulting list to submitted.
     */
    private fun onHandOver(){
        val list = mListHeader?.accountTypeSelectedItem()?.getChargeItemSelectedList()
        if(list?.isEmpty()==true){
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.game_leve))
            return
        }
        mContent?.visibility = View.VISIBLE
        mFooterViewHolder?.uploadImg{imgLs->
            submitted(imgLs)
        }
    }
    private fun submitted(imgLs: List<String>) {
        val accountTypeBean = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = accountTypeBean?.getChargeItemSelectedList()
        // Each selected item becomes "payId:count"; for example, items 3 and 5 with counts 1 and 2
        // give "3:1,5:2".
        val submit=ArrayList<String>()
        chargeItemSelectedList?.forEach {
            submit.add("${it.payId()}:${it.goodsNumText()}")
        }
        // When the selected type has a custom item, pay_id is that item's payId alone and money is
        // its mCusMoney; otherwise pay_id is the joined list and money is sent empty.
        val payId= if(accountTypeBean?.cusItem()==null){
            submit.joinToString (",")}else{accountTypeBean.cusItem()?.payId()?:""}
        HttpHelper.newInstance()
            .url("/payAddNew")
            .addParam("transfer_id", accountTypeBean?.transfer_id ?: "")
            .addParam("pay_id", payId)
            .addParam("money", accountTypeBean?.cusItem()?.mCusMoney ?: "")
            .addParam("pic", imgLs.joinToString(","))
            .postString(requireContext()) { resultCall ->
                resultCall.successRaw {
                    // On success the overlay is hidden, the footer's images are cleared and the
                    // page is popped, then the toast is shown.
                    mContent?.visibility = View.GONE
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.send_success))
                }
                resultCall.failure {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, it.getMsg())
                }
                resultCall.cancel {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, ArenTry.getContext().getString(R.string.str_not_network))
                }
            }
    }

    /**
     * The list footer holds the image panel. Its callback runs handOverBtnRefresh, so adding or
     * removing an image updates the button.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val footer = LayoutInflater.from(_mActivity).inflate(R.layout.main_charge_fragment_footer,requireView() as ViewGroup,false)
        mAdapter?.addFooterView(footer)
        val mViewPanel=footer.findViewById<View>(R.id.mChargeFootContainer) as ViewPanelRootView
        mFooterViewHolder= ChargeFragmentFooterViewPanel(_mActivity,mViewPanel).apply {
            mCallback = {
                handOverBtnRefresh()
            }
        }
        mFooterViewHolder?.attachFragment = this

        // The panel is registered with this fragment as its ViewPanelProxy.
        mFooterViewHolder?.let { mViewPanel.addViewHolder(this, it) }


    }
    /**
     * The button is marked selected only when the selected type has one or more selected items and
     * the footer holds one or more images; for example, two items and zero images give false.
     */
    fun handOverBtnRefresh(){
        val now=mFooterViewHolder?.getImgSize()?:0
        val nodeItem = mListHeader?.accountTypeSelectedItem()
        // A missing header, a missing type or a null list all count as empty here.
        mHandOver?.isSelected=!(nodeItem?.getChargeItemSelectedList()?.isNullOrEmpty()?:true)&&now>0
    }




    override fun onNetRequest() {

        // Only success shows the header and the fixed footer. Failure and cancel show the loading
        // view's error state and hide both, so nothing can be picked without data.
        HttpHelper.newInstance().url("/payMain").post(deserializable = ClazzParse(ChargeBean::class.java)) { resultCall ->
            resultCall.successRaw { }
            resultCall.success {
                onFills(it)
                mListHeader?.visibility = View.VISIBLE

                footerFixed?.visibility = View.VISIBLE

                // The description popup comes after onFills, so it gets the prepared bean.
                showDesPop()
            }
            resultCall.failure {
                mLoading?.setMErrorText(it.getMsg())
                mLoading?.showError()
                mListHeader?.visibility = View.GONE

                footerFixed?.visibility = View.GONE

            }
            resultCall.cancel {
                mLoading?.setMErrorText(ArenTry.getContext().getString(R.string.str_not_network))
                mLoading?.showError()
                mListHeader?.visibility = View.GONE

                footerFixed?.visibility = View.GONE
            }
        }
    }
    private fun showDesPop(){
        // The flag limits the popup to one showing per fragment instance, even when the request
        // runs again.
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val contentPop = ChargeFragmentDesPop(_mActivity).apply { mChargeBean = this@ChargeFragmentJinSimpleListFragment.mChargeBean }
         XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(contentPop)
            .show()
    }


    private var mChargeBean: ChargeBean? = null



    /**
     * Each account type with a non-empty money list gets its first non-custom item added to its
     * own selection, and every item is linked to its type through parent. A list made only of
     * custom items adds nothing.
     */
    private fun onFills(response: ChargeBean?){

        response?.info?.accountTypeList?.forEach {accountTypeBean->
            val moneyList = accountTypeBean.moneyList
            if(!moneyList.isNullOrEmpty()){
                for ((_,item )in moneyList.withIndex()) {
                    if(!item.isCus()){
                        accountTypeBean.addItem(item)
                        // The break stops after the first match, so at most one item per type is
                        // preselected.
                        break
                    }
                }
                for ((_,item )in moneyList.withIndex()) {
                    item.parent = accountTypeBean
                }
            }
        }
        // This is assigned after the preprocessing, so header.upData reads the prepared bean
        // through mChargeBeanSource.
        mChargeBean = response
        mListHeader?.upData()
    }
    override fun getItemLayout(): Int {
        return R.layout.main_charge_fragment_list_item
    }

    override fun convertItem(helper: JinBaseViewHolder, item: ChargeItem) {
        // A custom item shows its amount layout and hides the quantity controls, and a regular
        // item does the reverse. The panel is drawn as selected whenever the header contains the
        // item.
        helper?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text,item.goodsNumText())
            ?.setText(R.id.mCusTv, "" + item.money)
            ?.setViewVisible(R.id.mCusLay, item.isCus())
            ?.setViewVisible(R.id.num_lay, !item.isCus())
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    private var mListHeader: ChargeFragmentHeader? = null
    private var mHandOver: View? = null

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Adapter positions count the header rows; for example, position 3 with one header row
        // gives data index 2.
        val nodePosition = position - (mAdapter?.headerLayoutCount ?: 0)
        if (nodePosition < (mAdapter?.data?.size ?: 0)) {
            val nodeItem = mAdapter?.getItem(nodePosition)
            // ui_pos keeps the adapter position, which is the form that notifyItemChanged in
            // upDataCus expects.
            nodeItem?.ui_pos = position
            // A custom item with a zero amount opens the amount input instead of toggling, so it
            // is never selected without a value.
            if(nodeItem?.isCus()==true&&nodeItem.isCusMoneyZero()){
                setCustom(nodeItem)
                return
            }
            if (mListHeader?.containItem(nodeItem) == true) {
                // Deselecting also resets goods_num to 0, so a later reselect does not bring back
                // the old count.
                mListHeader?.removeItem(nodeItem)
                nodeItem?.goods_num=0
            } else {
                mListHeader?.addItem(nodeItem)

            }
            mListHeader?.upDataMoney(nodeItem)
            notifyItem(nodeItem)
        }
        // This runs even when the tap falls outside the data rows, such as on the footer.
        handOverBtnRefresh()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val nodePosition = position - (mAdapter?.headerLayoutCount ?: 0)
        // Taps beyond the data rows, such as in the footer, are ignored.
        if (nodePosition >= (mAdapter?.data?.size ?: 0)) {
            return
        }
        val nodeItem = mAdapter?.getItem(nodePosition)
        nodeItem?.ui_pos = position
        when(view.id){

            R.id.dis_num-> {
                // Each step changes goods_num by one and calls addItem again, so a changed count
                // keeps the item in the header's selection before the money total is updated.
                nodeItem?.goods_num=(nodeItem?.goods_num ?: 0)-1
                mListHeader?.addItem(nodeItem)

                mListHeader?.upDataMoney(nodeItem)
                notifyItem(nodeItem)

            }
            R.id.add_num-> {
                nodeItem?.goods_num=(nodeItem?.goods_num ?: 0) + 1
                mListHeader?.addItem(nodeItem)

                mListHeader?.upDataMoney(nodeItem)
                notifyItem(nodeItem)
            }
            R.id.num_text-> {
                if (DebouncingUtils.isValid(view)) {
                    // This popup is of the GoodsNum type; its text is applied through setGoodsNum
                    // when it closes, whether or not anything was typed.
                    val nodeGoodsNumPop = NumberInputPop(_mActivity)
                    nodeGoodsNumPop.mSelectedItem=nodeItem
                    nodeGoodsNumPop.mType=NumberInputPop.GoodsNum
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().getWidth())
                        .autoOpenSoftInput(true)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView) {
                                super.onDismiss(popupView)

                                nodeItem?.setGoodsNum(nodeGoodsNumPop.text)

                                mListHeader?.addItem(nodeItem)

                                mListHeader?.upDataMoney(nodeItem)
                                notifyItem(nodeItem)

                            }
                        })
                        .asCustom(nodeGoodsNumPop)
                        .show()
                }
            }
            R.id.mCusLay-> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(nodeItem)
                }

            }else->{}
        }
    }
    /**
     * The argument is not used: every row is rebound, which refreshes the selection state and
     * counts together.
     */
    fun notifyItem(mItem:ChargeItem?){
        mAdapter?.notifyDataSetChanged()
    }
    private fun setCustom(mItem:ChargeItem?){
        val nodeNumberPop = NumberInputPop(_mActivity)
        nodeNumberPop.mSelectedItem=mItem
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().getWidth())
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // An empty entry leaves the item as it is; any other text starts the /payRate
                    // conversion.
                    if (nodeNumberPop.text.length > 0) {
                        upDataCus(nodeNumberPop.text, mItem)
                    }
                }
            })
            .asCustom(nodeNumberPop)
            .show()
    }

    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    private var isShowDesPop = false

    //Modify custom amount
    fun upDataCus(cusMoney: String, mItem: ChargeItem?) {
        // The request carries the selected type's currency. If parsing fails, or the request fails
        // or is cancelled, the item's amount and rate are cleared, its row is rebound at ui_pos
        // and the button is refreshed, so no half-set custom value stays.
        val nodeItem = mListHeader?.accountTypeSelectedItem()
        HttpHelper.newInstance()
            .url("/payRate")
            .addParam("currency", nodeItem?.currency ?: "")
            .addParam("money", cusMoney).postString(_mActivity) { resultCall ->
                resultCall.successRaw {

                    try {
                        onParse(it, cusMoney, mItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        // ui_pos keeps its default when the item was never tapped, so the check
                        // skips the row update when it is negative.
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity, it.getMsg())
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, ArenTry.getContext().getString(R.string.str_not_network))
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0) {
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
            }
    }

    private fun onParse(data: String, money: String, mItem: ChargeItem?) {
        // The body must be a JSON object whose "info" object holds usdMoney and currencyUsd. A
        // missing field or a wrong type throws, and upDataCus treats that as a failure.
        val resMap = JsonParser().parse(data).asJsonObject.get("info").asJsonObject

        var usdMoney = resMap["usdMoney"].asString
        var currencyUsd = resMap["currencyUsd"].asString

        mItem?.mCusMoney = money
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd
        // The item joins the selection only after the rate has been stored, so the header totals
        // it with the converted amount.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()

    }
}
