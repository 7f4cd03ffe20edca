// Stand-in for vanniktech emoji's OnEmojiClickListener (des.vanniktech.emoji.listeners).
package cn.seltazo.assis.des.vanniktech.emoji.listeners

import cn.seltazo.assis.des.vanniktech.common.Emoji

fun interface OnEmojiClickListener {
    fun onEmojiClick(emoji: Emoji)
}
