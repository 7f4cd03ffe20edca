/*
 * Shows one service question, fetched by its id, and lets the user mark it helpful or not helpful.
 * The id travels from newInstance through the arguments bundle into questionId in onCreate.
 * onViewCreated binds the views and shows the loading state, and onLazyInitView wires clicks and
 * retry before the first getInfo call. On a raw success, getInfo hands the body to parseData,
 * which fills the title, renders the HTML content and locks the vote buttons. submit posts a vote
 * and then reruns getInfo, so the screen shows the state the server returns.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.ResultCall
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatter
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatterBuilder
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlHttpImageGetter
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import org.json.JSONObject

class IssueDetailFragmentJin : JinBaseFragmentJin(), View.OnClickListener {
    private var mDes: TextView? = null
    private var mHelpful: FrameLayout? = null
    private var mNoHelpful: FrameLayout? = null
    private var mTitle: TextView? = null
    private var mZone: View? = null
    internal var mLoading: StateLayout? = null

    /**
     * Sent as question_id in both requests. It stays empty when no arguments were supplied.
     */
    private var questionId = ""

    companion object {
        fun newInstance(questionId: String): IssueDetailFragmentJin {
            val bundle = Bundle()
            // This key must match the one onCreate reads back.
            bundle.putString("questionId", questionId)
            val fragmentJin = IssueDetailFragmentJin()
            fragmentJin.arguments = bundle
            return fragmentJin
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_july_issue_detail_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis covers null arguments, and the getString default covers a missing key, so
        // questionId is never null.
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)

        mLoading?.apply {
            setNoBackground(true)
        }
        // The loading state stays up until getInfo settles, and getInfo first runs from
        // onLazyInitView.
        mLoading?.showLoading()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The vote button ids come from the views bound in onViewCreated, so that must run first.
        // A missing view contributes 0 instead of a real id.
        val ids = intArrayOf(R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0)
        for (id in ids) {
            view?.findViewById<View>(id)?.setOnClickListener(this)
        }
        // Retry repeats the same request with the same questionId.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    internal fun getInfo() {
        mLoading?.showLoading()

        HttpHelper.newInstance()
            .url("/serviceQuestionInfo")
            .addParam("question_id", questionId)
            .postString {
                // parseData and showContent share one try, so a malformed body shows the error
                // state with a fixed text instead of half-filled content.
                it.successRaw {
                    try {
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
                it.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                // A cancelled request is reported as a network error.
                it.cancel {
                    mLoading?.setErrorTextEx(
                        ArenTry.getContext().getString(R.string.str_not_network)
                    )
                    mLoading?.showError()
                }
            }
    }

    internal fun parseData(it: String) {
        val jsonObject = JSONObject(it)
        // getJSONObject throws when "info" is absent, which sends control to the catch in getInfo.
        // The optString calls below return "" for missing fields instead of throwing.
        val info = jsonObject.getJSONObject("info")
        mTitle?.text = info.optString("title")
        // The content is treated as HTML, and its images are fetched over HTTP into mDes.
        val content = info.optString("content")

        // html
        mDes?.text =
            HtmlFormatter.formatHtml(
                HtmlFormatterBuilder()
                    .setHtml(content)
                    .setImageGetter(
                        HtmlHttpImageGetter(mDes, true)
                    )
            )

        val types = info.optString("types")
        // For "1", only the helpful button stays visible and it is marked selected. For "2", only
        // the not-helpful button stays, selected. Both cases disable clicks and hide mZone. Any
        // other value, including "", leaves the buttons active.
        when (types) {
            "1" -> {
                mNoHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
            "2" -> {
                mHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mNoHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.main_helpful -> {
                // These tags are the same values parseData checks in "types".
                submit("1")
            }
            R.id.mNoHelpful -> {
                submit("2")
            }
        }
    }

    private fun submit(tag: String) {
        HttpHelper.newInstance()
            .url("/serviceQuestionInfoOperate")
            .addParam("question_id", questionId)
            .addParam("types", tag)
            .postString(requireContext()) {
                it.successRaw {
                    // Reloading instead of changing the views locally shows the state the server
                    // stored, and it passes through the loading state again.
                    getInfo()
                }
                it.failure {
                    // A failed vote only shows a toast. The buttons remain clickable, so the user
                    // can try again.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                it.cancel {
                    ToastView.toastInfo(
                        _mActivity,
                        ArenTry.getContext().getString(R.string.str_not_network)
                    )
                }
            }
    }
}
