package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.seltazo.assis.album.utils.JZMediaExo

/**
 * The chat video player's engine for Jzvd (GiftBagVideoPlayer.setUp(source, 0,
 * GiftBagJZMediaExo::class.java)): the album's MediaPlayer engine under the name the chat uses,
 * so both players play, loop and report back the same way.
 */
typealias GiftBagJZMediaExo = JZMediaExo
