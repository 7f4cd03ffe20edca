/*
 * Bottom popup that shows one network image with a close button. The caller must set imgUrl before
 * the popup is created, because onCreate reads it once to load the image. Dismissing it hides the
 * host's system UI.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.des.xpopup.core.BottomPopupView

/**
 * 图片预览弹窗
 */
@SuppressLint("ViewConstructor")
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

	/**
	 * Empty by default. A change made after onCreate does not reload the image.
	 */
	var imgUrl: String = ""

	override fun getImplLayoutId(): Int {
		return R.layout.main_july_img_preview_pop
	}

	override fun onCreate() {
		super.onCreate()
		findViewById<View>(R.id.mClose).setOnClickListener(this)
		// 加载图片
		findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.mClose -> {
				dismiss()
			}
		}
	}

	/**
	 * The system UI is hidden only when the host activity is an AppCompatActivity. Any other host
	 * is left unchanged.
	 */
	override fun onDismiss() {
		super.onDismiss()
		// 退出时隐藏系统UI
		if (activity is AppCompatActivity) {
			(activity as AppCompatActivity).hideSysUI()
		}
	}

}
