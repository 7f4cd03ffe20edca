// Stand-in for vanniktech emoji's NoRecentEmoji (des.vanniktech.common.recent): keeps no recent
// emoji, so EmojiView shows no recent tab.
package cn.seltazo.assis.des.vanniktech.common.recent

import cn.seltazo.assis.des.vanniktech.common.Emoji

object NoRecentEmoji : RecentEmoji {
    override fun getRecentEmojis(): Collection<Emoji> = emptyList()

    override fun addEmoji(emoji: Emoji) {
    }
}
