// Stand-in for vanniktech emoji's RecentEmoji (des.vanniktech.common.recent): the emoji used
// lately, shown by EmojiView as a first tab when there are any.
package cn.seltazo.assis.des.vanniktech.common.recent

import cn.seltazo.assis.des.vanniktech.common.Emoji

interface RecentEmoji {
    fun getRecentEmojis(): Collection<Emoji>

    fun addEmoji(emoji: Emoji)
}
