/*
 * Bottom popup that plays one video in a loop, with a cover image and a close button. mVideoPath
 * and mVideoCoverPath must be set before onCreate. onCreate builds the data source from them, sets
 * up the player with GiftBagJZMediaExo and starts playback immediately. Dismissing releases all
 * Jzvd players and hides the host's system UI, so the video does not keep playing after the popup
 * closes.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.basic.utils.netVideoUrl
import com.blankj.utilcode.util.ScreenUtils
import cn.seltazo.assis.des.video_player.jzvd.JZDataSource
import cn.seltazo.assis.des.video_player.jzvd.Jzvd
import cn.seltazo.assis.des.xpopup.core.BottomPopupView

/**
 * 查看视频相关
 */
@SuppressLint("ViewConstructor")
class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

	private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null
	// 视频地址
	var mVideoPath = ""
	// 视频封面地址
	var mVideoCoverPath = ""

	override fun getImplLayoutId(): Int {
		return R.layout.main_july_service_video_view_pop
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.mClose -> {
				dismiss()
			}
		}
	}

	override fun onCreate() {
		super.onCreate()
		findViewById<View>(R.id.mClose)?.setOnClickListener(this)
		// 视频播放器
		mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)
		// 循环播放视频并自动开始
		val dataSourceLocal = JZDataSource(mVideoPath)
		// Looping restarts the video when it ends instead of letting it stop.
		dataSourceLocal.looping = true
		// setUp must run before startVideo so the player has a source and engine to play.
		mGiftBagVideoPlayer?.setUp(dataSourceLocal, 0, GiftBagJZMediaExo::class.java)
		mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
		mGiftBagVideoPlayer?.startVideo()
	}

	/**
	 * Limits the popup to 70% of the app screen height.
	 */
	override fun getMaxHeight(): Int {
		return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
	}

	override fun onDismiss() {
		super.onDismiss()
		// 释放掉所有的播放视频内容
		Jzvd.releaseAllVideos()
		// 退出时隐藏系统UI
		if (activity is AppCompatActivity) {
			(activity as AppCompatActivity).hideSysUI()
		}
	}

}
