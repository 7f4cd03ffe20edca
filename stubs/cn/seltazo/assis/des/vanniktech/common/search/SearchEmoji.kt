// Stand-in for vanniktech emoji's SearchEmoji (des.vanniktech.common.search): finds emoji for a
// query typed in EmojiView's search field.
package cn.seltazo.assis.des.vanniktech.common.search

import cn.seltazo.assis.des.vanniktech.common.Emoji

interface SearchEmoji {
    fun search(query: String): List<Emoji>
}
