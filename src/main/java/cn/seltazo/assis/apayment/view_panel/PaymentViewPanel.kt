/*
 * A screen panel that lists payment channels from TradeHelper, lets the user pick one, and starts
 * the payment with the PlayingParam given to setParam. initView registers the panel as
 * TradeHelper's result listener and fetches the channels. In immediate-pay mode the list is
 * skipped and payment starts at once. onResult passes the outcome to the listener from
 * ArenTry.onPaying() and finishes the host Activity. Both removal paths call TradeHelper's
 * onDestroy.
 */
package cn.seltazo.assis.apayment.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam
import cn.seltazo.assis.basic.jin_setting.JinApi
import cn.seltazo.assis.basic.trade.OnTradeResultListener
import cn.seltazo.assis.basic.trade.TradeBean
import cn.seltazo.assis.basic.utils.JssSpannableString
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation
import cn.seltazo.assis.basic.utils.listview_adapter.CommonListviewAdapter
import cn.seltazo.assis.basic.utils.listview_adapter.ListviewViewHolder
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.utils.trade.TradeHelper
import cn.seltazo.assis.utils.trade.model.PayBeanList

class PaymentViewPanel(
  context: Context,
  mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener,
  AdapterView.OnItemClickListener,
  OnTradeResultListener {
  private var mParam: PlayingParam? = null
  private var mLoading: LoadingLayout? = null
  /**
   * This is the selected row's index in mDataLs. It starts at 0, so the first channel is
   * preselected; toPay checks it against the list size.
   */
  private var mCurrentPos = 0
  private var mListViewAdapter: CommonListviewAdapter<TradeBean>? = null
  private var mListView: ListView? = null
  private val mDataLs: MutableList<TradeBean> = ArrayList()
  private var mPayResult: ActivityResultLauncher<Intent>? = null
  private var tabMode: TextView? = null
  private var mPayDialog: FrameLayout? = null
  private var mPayOrder: TextView? = null

  override fun getLayoutId(): Int
    = R.layout.main_july_paying_view_holder

  /**
   * Must run before initView, which reads mParam for the order text and passes it to every
   * TradeHelper call.
   */
  fun setParam(mParam: PlayingParam?) {
    this.mParam = mParam
  }

  override fun initView() {
    // Calls TradeHelper's onDestroy before registering this panel as its result listener, the same
    // call made when the panel is removed.
    TradeHelper.getInstance().onDestroy()
    TradeHelper.getInstance().setPlayResultListener(this)
    mLoading = mContentView?.findViewById(R.id.mLoading)
    tabMode = mContentView?.findViewById(R.id.tabMode)
    mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
    mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
    // A tap on the root content view, outside any child with its own listener, closes the panel.
    mContentView?.setOnClickListener { removeFromParent() }
    val result = ArenTry.getConfigurator().gameConfig
    tabMode?.text = result?.companyInformation ?: ""
    // The amount is the text of money, or "null" when mParam is null. With ext null, info "Gems"
    // and amount "6" give "Gems\t$6".
    val amount = mParam?.money.toString()
    mPayOrder?.text =
      JssSpannableString(mContext, mParam?.info + "\t" + (mParam?.ext ?: "$") + amount)
        .first(amount)
        .bold()
    mListView = mContentView?.findViewById(R.id.mListView)
    mListViewAdapter = object : CommonListviewAdapter<TradeBean>(
      mContext,
      R.layout.main_july_paying_view_holder_list_item,
      mDataLs
    ) {
      // Only NorTradeBeanListItem rows are filled. The googlePaying marker uses a bundled icon,
      // and any other payImg is loaded as a URL. The checkbox is selected only on the row at
      // mCurrentPos.
      override fun convert(helper: ListviewViewHolder?, item: TradeBean, position: Int) {
        if (item is TradeBean.NorTradeBeanListItem) {
          if (TradeBean.googlePaying == item.payImg) helper?.setImageResource(
            R.id.img7,
            R.drawable.main_google_icon
          ) else helper?.setImageByNorUrl(
            R.id.img7,
            item.payImg
          )
          helper?.setText(R.id.title, item.payName)
            ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
        }
      }
    }

    mListView?.adapter = mListViewAdapter
    mListView?.onItemClickListener = this
    // The close, pay, terms and contact-service views all route through onClick.
    intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip, R.id.mContactSever).forEach {
      mContentView?.findViewById<View>(
        it
      )?.setOnClickListener(this)
    }
    mLoading?.setRetryListener { view: View? -> getPayListChannel() }
    getPayListChannel()
  }

  private fun getPayListChannel() {
    mLoading?.showLoading()
    // In immediate mode the content is hidden and payment starts with mParam as it stands, without
    // setting a pay type from the list.
    if (TradeHelper.getInstance().isImmediacyToPay()) {
      mContentView?.visibility = View.GONE
      TradeHelper.getInstance().toPay(mContext, mParam)
    } else TradeHelper.getInstance().getPayListChannel(mParam, { data: PayBeanList? ->
      mDataLs.clear()
      mDataLs.addAll(data?.list ?: emptyList())
      mListViewAdapter?.notifyDataSetChanged()
      mLoading?.showContent()
      // An empty list switches to the empty state after showContent. A null data or list skips
      // this check and leaves an empty content view.
      if (data?.list?.isEmpty() == true) {
        mLoading?.showEmpty()
      }
    }) { c: Int, message: String ->
      mLoading?.mErrorText = message
      mLoading?.showError()
    }
  }

  override fun enterInAnim(viewPanelView: ViewPanelView?) {
    // Reveals the content only in list mode, matching the hiding done in getPayListChannel.
    if (!TradeHelper.getInstance().isImmediacyToPay()) {
      viewPanelView?.goneAlphaAnimation()
      mContentView?.visibility = View.VISIBLE
    }
  }

  override fun layoutParams(): FrameLayout.LayoutParams {
    val tParams = super.layoutParams()
    tParams.gravity = Gravity.CENTER
    // Height is 80% of screen height, truncated; for example, a 2000 px screen gives 1600 px.
    tParams.height = (ScreenUtils.getScreenHeight() * .8).toInt()
    tParams.width = FrameLayout.LayoutParams.MATCH_PARENT
    return tParams
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.iv_close -> removeFromParent()
      R.id.pay_btn -> toPay()
      R.id.july_pay_tip -> {
        WebViewActivityJin.entry(
          mContext, ArenTry.getContext()
            .getString(
              R.string.str_service_terms
            ), null, JinApi.serviceIdeal()
        )
      }

      R.id.mContactSever -> {
        // mContext must be an Activity here, as in onVanish, or the cast throws.
        ArenTry.userEvent().enterServiceCenter(mContext as Activity)
      }

      else -> {}
    }
  }

  private fun toPay() {
    // Also catches an empty list, where the default index 0 is out of range, and asks the user to
    // choose a channel.
    if (mCurrentPos < 0 || mCurrentPos >= mDataLs.size) {
      ToastView.toastInfo(
        mContext,
        mContext.getString(R.string.str_choose_pay)
      )
      return
    }
    val bean = mDataLs[mCurrentPos]
    // Writes the chosen channel's pay type name into mParam before paying.
    mParam?.setPayType(bean.getPayTypeName())
    TradeHelper.getInstance().toPay(mContext, mParam)
  }

  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // Redraws all rows so that convert moves the checkbox to the tapped row.
    mCurrentPos = position
    mListViewAdapter?.notifyDataSetChanged()
  }

  /**
   * Both removal paths unregister the launcher and call TradeHelper's onDestroy.
   */
  override fun removeAllFromParent() {
    super.removeAllFromParent()
    mPayResult?.unregister()
    mPayResult = null
    TradeHelper.getInstance().onDestroy()
  }

  override fun removeFromParent() {
    super.removeFromParent()
    mPayResult?.unregister()
    mPayResult = null
    TradeHelper.getInstance().onDestroy()
  }

  /**
   * 支付结果,true成功,false失败
   */
  override fun onResult(notifyStatus: Boolean, msg: String?) {
    // Shows msg and notifies any set listener of success or error. The host Activity is finished
    // in both cases.
    ToastView.toastInfo(mContext, msg)
    if (notifyStatus) {
      ArenTry.onPaying().getIPayListener()?.success()
    } else ArenTry.onPaying().getIPayListener()?.error()
    onVanish()
  }

  override fun onVanish() {
    (mContext as Activity).finish()
  }

  private fun hidePayDialog() {
    mPayDialog?.goneAlphaAnimation()
  }

  private fun showPayDialog() {
    mPayDialog?.visibleAlphaAnimation()
  }

  /**
   * TradeHelper calls this to fade mPayDialog in or out.
   */
  override fun onShowDialog(show: Boolean) {
    if (show) {
      showPayDialog()
    } else {
      hidePayDialog()
    }
  }
}
