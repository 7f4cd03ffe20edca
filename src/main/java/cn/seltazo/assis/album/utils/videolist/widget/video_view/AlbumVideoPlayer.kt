package cn.seltazo.assis.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet

import cn.seltazo.assis.R
import cn.seltazo.assis.des.video_player.jzvd.JzvdStd

class AlbumVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {

    /**
     * 使用相册专用的播放器布局
     */
    override fun getLayoutId(): Int {
        return R.layout.album_cad_video_player
    }

}
