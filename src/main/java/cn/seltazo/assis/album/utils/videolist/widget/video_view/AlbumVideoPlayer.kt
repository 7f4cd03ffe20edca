package cn.seltazo.assis.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.seltazo.assis.R
import cn.seltazo.assis.album.utils.videolist.visibility.items.ListItem
import cn.seltazo.assis.des.video_player.jzvd.Jzvd
import cn.seltazo.assis.des.video_player.jzvd.JzvdStd

class AlbumVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs), ListItem {

    /**
     * 使用相册专用的播放器布局
     */
    override fun getLayoutId(): Int {
        return R.layout.album_cad_video_player
    }

    /**
     * The page holding this player became the shown one: play it.
     */
    override fun setActive(newActiveView: View, newActiveViewPosition: Int) {
        startVideoAfterPreloading()
    }

    /**
     * The page left the screen: stop the video if it is this player's.
     */
    override fun deactivate(currentView: View, position: Int) {
        if (Jzvd.CURRENT_JZVD === this) {
            Jzvd.releaseAllVideos()
        }
    }

}
