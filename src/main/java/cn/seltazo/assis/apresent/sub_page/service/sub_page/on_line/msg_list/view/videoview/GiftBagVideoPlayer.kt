/*
 * Reuses JzvdStd's standard video player for the gift bag hall screen and only replaces the layout
 * it inflates, which getLayoutId returns.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import cn.seltazo.assis.R
import cn.seltazo.assis.des.video_player.jzvd.JzvdStd

// 礼包大厅视频播放页
class GiftBagVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_video_player
    }
}
