/*
 * Bottom popup that fetches one question's details by id and shows its title and HTML content.
 * onCreate binds the views, wires the close button and then starts a POST to /serviceQuestionInfo.
 * The StateLayout moves from loading to either content or an error message depending on the
 * outcome. questionId must be set before the popup is created, because it is read only when the
 * request is built.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.cancel
import cn.seltazo.assis.basic.http_helper.failure
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatter
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlFormatterBuilder
import cn.seltazo.assis.basic.widgets.htmltextview.HtmlHttpImageGetter
import cn.seltazo.assis.basic.widgets.statelayout.StateLayout
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.xpopup.core.BottomPopupView

import org.json.JSONObject

/**
 * 查看更多详细内容
 */
@SuppressLint("ViewConstructor")
class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

	private var mTitle: TextView? = null
	private var mContent: TextView? = null
	/**
	 * Switches between the loading, content and error states. It stays null until onCreate binds
	 * it, which is why every use goes through a safe call.
	 */
	private var mLoading: StateLayout? = null

	// 问题id
	var questionId = ""

	override fun getImplLayoutId(): Int {
		return R.layout.main_july_service_more_msg_pop
	}

	/**
	 * Caps the popup at 70% of the app screen height. For example, a 1600 px screen gives 1120.
	 */
	override fun getMaxHeight(): Int {
		return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
	}

	override fun onCreate() {
		super.onCreate()
		mTitle = findViewById(R.id.mTitle)
		mContent = findViewById(R.id.mContent)
		mLoading = findViewById(R.id.mLoading)
		findViewById<View>(R.id.mClear).setOnClickListener {
			dismiss()
		}
		// Called after the views are bound so the response callbacks have targets to write to.
		getQuestionInfo()
	}

	// 获取问题详细内容
	private fun getQuestionInfo() {
		mLoading?.showLoading()
		HttpHelper.newInstance().url("/serviceQuestionInfo")
			.addParam("question_id", questionId)
			.postString {
				successRaw {
					// If the JSON is invalid or has no "info" object, parseData throws. The catch
					// then shows the data exception text instead of content.
					try {
						parseData(it)
						mLoading?.showContent()
					} catch (e: Exception) {
						e.printStackTrace()
						mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.data_exception))
						mLoading?.showError()
					}
				}
				failure {
					// A failed request shows the message carried by the failure result.
					mLoading?.setErrorTextEx(it.msg)
					mLoading?.showError()
				}
				// A cancelled request is reported as having no network.
				cancel {
					mLoading?.setErrorTextEx(ArenTry.getContext().getString(R.string.str_not_network))
					mLoading?.showError()
				}
			}
	}

	// 数据解析
	private fun parseData(json: String) {
		// getJSONObject throws when "info" is missing. optString returns an empty string for a
		// missing title or content.
		val info = JSONObject(json).getJSONObject("info")
		mTitle?.text = info.optString("title")
		val content = info.optString("content")
		// The content is rendered as HTML. Images inside it are loaded into mContent by
		// HtmlHttpImageGetter.
		mContent?.text = HtmlFormatter.formatHtml(
			HtmlFormatterBuilder()
				.setHtml(content)
				.setImageGetter(HtmlHttpImageGetter(mContent, true))
		)
	}

	override fun onDismiss() {
		super.onDismiss()
		// 退出时隐藏系统UI
		if (activity is AppCompatActivity) {
			(activity as AppCompatActivity).hideSysUI()
		}
	}

}
