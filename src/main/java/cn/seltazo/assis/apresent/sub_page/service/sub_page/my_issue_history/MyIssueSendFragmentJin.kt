/*
 * Screen for writing a message, with optional pictures, and posting it to /serviceWorkOrderAdd.
 * onInitView reads the title argument and attaches a MyIssueSendViewPanel to the picture area.
 * Tapping history_hand_over shows mUpLoad, uploads any pictures first and then hands their
 * strings, with the typed text, to onUpLoadMsg. On success the response's work id replaces this
 * screen with OnLineFragmentJin and onNotify fires. Failure and cancel only hide mUpLoad and
 * toast. onDestroy drops the callback and releases the panel.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.OnLineFragmentJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import cn.seltazo.assis.utils.view_poss.MyIssueSendViewPanel

import com.google.gson.JsonParser

class MyIssueSendFragmentJin : JinBaseFragmentJin() , View.OnClickListener, ViewPanelProxy {


    /**
     * Stays null when the layout lacks mIssuePicAre, and then sending skips image upload.
     */
    private var mViewHolder: MyIssueSendViewPanel? = null

    private var mTitle: String=""
    private var mIssuePicAre: ViewPanelRootView? = null
    private var mInputEd: EditText? = null
    /**
     * Shown while a send is in flight, and hidden again by each outcome of the request.
     */
    var mUpLoad: View? = null

    /**
     * Set by the opener and called after a successful send, whether or not the work id can be
     * read.
     */
    var onNotify: (()->Unit)? = null

    companion object {
        private const val TAG = "MyIssueSendFragmentJin"
        private const val maxPicItem = 3
        /**
         * The title travels in the arguments under the mTitle key, which onInitView reads back.
         */
        fun newInstance(
            mTitle: String
        ): MyIssueSendFragmentJin {
            val fragment = MyIssueSendFragmentJin()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.main_my_issue_send_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        mUpLoad = view.findViewById(R.id.mUpLoad)

        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById<EditText>(R.id.mInputEd)
        mInputEd?.filters = arrayOf<InputFilter>(CharFilter.wnrCharFilter())
        mIssuePicAre = view.findViewById<ViewPanelRootView>(R.id.mIssuePicAre)
        // The panel is built only when the picture area exists, and it is registered there with
        // this fragment as proxy.
        if(null != mIssuePicAre) mViewHolder = MyIssueSendViewPanel(_mActivity, mIssuePicAre as ViewGroup).also {
            mIssuePicAre?.addViewHolder (this,it)
        }
        mViewHolder?.attachFragment = this
        val click = intArrayOf(
            R.id.mNavBack
            ,R.id.history_hand_over)
        click.forEach { view.findViewById<View>(it)?.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack-> pop()
            R.id.history_hand_over->{
                mUpLoad?.visibility = View.VISIBLE
                // With no panel the size falls back to 0, so the text is sent with an empty media
                // list.
                val size = mViewHolder?.getImgSize()?:0
                if(size> 0) {
                    // Pictures go up first, and the strings the panel's callback reports become
                    // the media parameter.
                    mViewHolder?.uploadImg { lis-> onUpLoadMsg(lis) }
                }else onUpLoadMsg(listOf())
            }
        }
    }

    private fun onUpLoadMsg(lis: List<String>){
        val message = mInputEd?.text?.toString()?: ""
        // joinToString separates with a comma and a space, so listOf("a", "b") is sent as "a, b".
        HttpHelper.newInstance()
            .url("/serviceWorkOrderAdd")
            .addParam("content", message)
            .addParam("media",lis.joinToString())
            .postString { resultCall ->
                resultCall.successRaw {
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.send_success))
                    mUpLoad?.visibility = View.GONE
                    try {
                        // A missing info or work_id, or a value that is not a number, throws and
                        // lands in the catch, which notifies and closes.
                        val json = JsonParser().parse(it).asJsonObject.get("info").asJsonObject.get("work_id").asNumber.toString()
                        val title = ArenTry.getContext().getString(R.string.m_on_line_issue)
                        // The caller's list is reloaded so that it holds the new order.
                        onNotify?.invoke()
                        // Replaces this screen with the online issue view for the new work id.
                        startWithPop(OnLineFragmentJin.newInstance(title,json))
                    }catch (e: Exception){
                        e.printStackTrace()
                        onNotify?.invoke()
                        pop()
                    }
                }
                resultCall.failure {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity,it.msg)
                }
                resultCall.cancel {
                    mUpLoad?.visibility = View.GONE
                    // A cancelled request is reported as having no network.
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.str_not_network))
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        // Clearing the panel and its back-reference keeps it from pointing at this destroyed
        // fragment.
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null

    }


}
