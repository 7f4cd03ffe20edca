// Stand-in for vanniktech emoji's Emoji (des.vanniktech.common): one emoji, as the text it is
// typed with (unicode).
package cn.seltazo.assis.des.vanniktech.common

data class Emoji(val unicode: String)
