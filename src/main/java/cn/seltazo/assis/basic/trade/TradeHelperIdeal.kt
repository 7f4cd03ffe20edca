package cn.seltazo.assis.basic.trade

import android.app.Activity
import android.content.Context

import cn.seltazo.assis.basic.data_clzz.play_param.PlayingParam

/**
 * N is the type given to the success callback of getPayListChannel; failures arrive as a code and a
 * message.
 */
interface TradeHelperIdeal <N>{
    fun init(activity: Activity?)
    fun getPlayResListener(): OnTradeResultListener?
    fun setPlayResultListener(playResultListener: OnTradeResultListener?)
    fun getPayListChannel(mParam: PlayingParam?, mISuccess: (N) -> Unit, mIError: (Int, String) -> Unit)
    fun toPay(mContext: Context?, mParam: PlayingParam?)
    fun onDestroy()
    fun isImmediacyToPay(): Boolean  //立即支付
    fun queryHistoryOrder(activity: Activity?, ignoredConsumed: Boolean)
    fun onPayIngVersion(mVersion: Int)

}
