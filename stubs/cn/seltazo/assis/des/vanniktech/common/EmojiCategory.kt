// Stand-in for vanniktech emoji's EmojiCategory (des.vanniktech.common): a named group of emoji,
// shown as one tab of EmojiView (the tab shows icon).
package cn.seltazo.assis.des.vanniktech.common

class EmojiCategory(val name: String, val icon: String, val emojis: List<Emoji>)
