// Stand-in for vanniktech emoji's OnEmojiBackspaceClickListener (des.vanniktech.emoji.listeners).
package cn.seltazo.assis.des.vanniktech.emoji.listeners

fun interface OnEmojiBackspaceClickListener {
    fun onEmojiBackspaceClick()
}
