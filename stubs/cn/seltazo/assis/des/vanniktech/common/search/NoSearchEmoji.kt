// Stand-in for vanniktech emoji's NoSearchEmoji (des.vanniktech.common.search): no search; EmojiView
// shows no search field.
package cn.seltazo.assis.des.vanniktech.common.search

import cn.seltazo.assis.des.vanniktech.common.Emoji

object NoSearchEmoji : SearchEmoji {
    override fun search(query: String): List<Emoji> = emptyList()
}
