/*
 * Shows the user's linked sign-in accounts and a list of question entries, both loaded from
 * "/accountList" and rendered into two grid layouts. lazyInit starts requestBandSetting, whose
 * success hands the response to fillData, which refills the shared list and both adapters. A tap
 * on an account row goes through onFunEvent to a provider SDK (Facebook, Line, Google, Twitter),
 * whose AuthData is posted by accountThird, or to a mobile-binding dialog. Every successful change
 * reloads the whole list rather than editing one row.
 */
package cn.seltazo.assis.apresent.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.profile.account_band.bean.AccountBandSettingData
import cn.seltazo.assis.apresent.sub_page.profile.account_band.bean.AccountBandSettingList
import cn.seltazo.assis.apresent.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.otherlogin.AuthData
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import cn.seltazo.assis.basic.widgets.xview.XGridLayout
import cn.seltazo.assis.basic.widgets.xview.adapter.CommAdapter
import cn.seltazo.assis.basic.widgets.xview.adapter.XQuickViewHolder
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.arentry.ArenTry
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.utils.third_auth.FaceBookSdkManager
import cn.seltazo.assis.utils.third_auth.GoogleSdkManager
import cn.seltazo.assis.utils.third_auth.LineSdkManager
import cn.seltazo.assis.utils.third_auth.SevenPlayTwitterManager

class AccountBandSettingFragmentJin : JinBaseFragmentJin(), View.OnClickListener {

    /**
     * Mirrors the rows held by funListAdapter so convert can tell which row is last; fillData
     * refills it before calling replaceAll, so the size is current when rows bind.
     */
    val list = mutableListOf<AccountBandSettingList>()

    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null

    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null

    var mLoading: StateLayout? = null

    companion object {

        private const val TAG = "AccountBandSettingFragm"

        /**
         * Attaches an empty Bundle as arguments; no values are read from it in this class.
         */
        fun newInstance() : AccountBandSettingFragmentJin {
            return AccountBandSettingFragmentJin().apply {
                arguments = Bundle()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_band_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)

        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        funListAdapter = object : CommAdapter<AccountBandSettingList>(
            _mActivity,
            R.layout.main_account_band_setting_fun_list
        ) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: AccountBandSettingList?,
                position: Int
            ) {
                // The icon is logIn when isLogin() returns "1", otherwise noLogin. The divider
                // shows on every row but the last: with 3 rows, positions 0 and 1 show mLine and
                // position 2 hides it. DebouncingUtils.isValid drops repeated taps on the same
                // view that come too close together.
                holder?.setText(R.id.mTxt, item?.name)
                    ?.setImgNet(
                        R.id.mImg,
                        if (item?.isLogin() == "1") item.logIn else item?.noLogin.orEmpty()
                    )
                    ?.setVisible(
                        R.id.mLine, position < this@AccountBandSettingFragmentJin.list.size - 1
                    )
                    ?.setOnClickListener { v ->
                        if (DebouncingUtils.isValid(v)) {
                            onFunEvent(item)
                        }
                    }

            }

        }

        funList?.apply {
            setAdapter(funListAdapter)
        }

        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(
            _mActivity,
            R.layout.main_account_band_setting_question_list
        ) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: AccountBandSettingQuestion?,
                position: Int
            ) {
                holder?.setText(R.id.mTitle, item?.title)
                    ?.setText(
                        R.id.mDesTv,
                        item?.description
                    )
            }

        }

        questionList?.apply {
            setAdapter(questionListAdapter)
        }
    }

    /**
     * Routes a tapped row by its id: "1" Facebook, "2" Line, "3" Google and "5" Twitter post their
     * AuthData through accountThird, while "4" opens the mobile dialog and only reloads the list
     * afterwards. A null item or any other id does nothing.
     */
    internal fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
       when (item?.id) {
           "1" -> {
               onFaceBook {
                   accountThird(item, it)
               }
           }
           "2"-> {
               onLine {
                   accountThird(item, it)
               }
           }
           "3"-> {
               onGoogle {
                   accountThird(item, it)
               }
           }
           "4"-> {
               onMobile {
                    requestBandSetting()
               }
           }
           "5"-> {
               onTwitter {
                    accountThird(item, it)
               }
           }

       }
    }

    /**
     * Only the success callback is overridden, so result runs only when the Twitter manager
     * reports success.
     */
    private fun onTwitter( result : (AuthData) -> Unit) {
        SevenPlayTwitterManager.getInstance().logIn(_mActivity,
            object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    result(mAuthData)
                }

            })
    }

    private fun onMobile( result : () -> Unit) {
        // A non-null mAccountBand means a dialog is already open, so a second tap does not stack
        // another one.
        if (mAccountBand != null) return
        mAccountBand = AccountBandWithMobileDialog.newInstance()

        // The reference is cleared whether binding succeeded or not, so the next tap on the mobile
        // row can open a fresh dialog; the list reloads only on success.
        mAccountBand?.isBindOver = { isSuccess ->
            if (isSuccess) {
                result()
            }
            mAccountBand = null
        }
        mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
    }

    /**
     * Holds the mobile-binding dialog while it is shown; set by onMobile and cleared by its
     * isBindOver callback.
     */
    var mAccountBand : AccountBandWithMobileDialog ?= null

    /**
     * The "type" parameter is "bind" when the row's isLogin() is "1" and "unbind" otherwise.
     * login_type is the row name in lower case, so "Google" is sent as "google". Success reloads
     * the list from the server, failure toasts the server message and cancel toasts the no-network
     * string.
     */
    private fun accountThird(item: AccountBandSettingList, authData: AuthData) {
        HttpHelper.newInstance().url("/accountThird")
            .addParam("type", if (item.isLogin()== "1") "bind" else "unbind")
            .addParam("login_type", item.name.lowercase())
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("nickname", authData.mNickName)
            .postString(_mActivity) { resultCall ->
                resultCall.successRaw {
                    requestBandSetting()
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }
            }
    }

    private fun onGoogle( result : (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onLine( result : (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    /**
     * Passes the AuthData delivered by the Facebook manager's result registration straight to the
     * caller.
     */
    private fun onFaceBook( result : (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    /**
     * The first load happens here rather than in onInitView, after the views and adapters exist.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    internal fun requestBandSetting() {
        // Shows the loading state first. Success switches to content before filling the grids,
        // while failure and cancel put a message in the error state instead.
        mLoading?.showLoading()
        HttpHelper.newInstance().url("/accountList").post(
            deserializable = ClazzParse(
                AccountBandSettingData::class.java
            )
        ) { resultCall ->
            resultCall.success {
                mLoading?.showContent()
                fillData(it)
            }
            resultCall.failure {
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            }
            resultCall.cancel {
                mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
                mLoading?.showError()
            }
        }
    }

    /**
     * A null response or list empties the shared list. setMaxItem gets the row count, so 5 rows
     * give setMaxItem(5), and it falls back to 10 when the list itself is null.
     */
    internal fun fillData(response: AccountBandSettingData?) {
        list.clear()
        list.addAll(response?.list?: emptyList())

        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)

        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }

    /**
     * Only the back button is registered with this listener, and it pops this fragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }

}
