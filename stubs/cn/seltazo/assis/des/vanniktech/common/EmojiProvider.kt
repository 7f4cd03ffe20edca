// Stand-in for vanniktech emoji's EmojiProvider (des.vanniktech.common): the emoji set installed
// with EmojiManager.install, by category.
package cn.seltazo.assis.des.vanniktech.common

interface EmojiProvider {
    val categories: List<EmojiCategory>
}
