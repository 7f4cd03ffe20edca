// Stand-in for vanniktech emoji's EmojiTheming (des.vanniktech.emoji): the product builds it from
// one colour, EmojiView's background (0: transparent, so the panel behind shows).
package cn.seltazo.assis.des.vanniktech.emoji

class EmojiTheming(val backgroundColor: Int)
