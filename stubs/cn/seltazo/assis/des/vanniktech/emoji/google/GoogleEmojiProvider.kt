// Stand-in for vanniktech emoji's GoogleEmojiProvider (des.vanniktech.emoji.google): a fixed set of
// Unicode emoji (Unicode 6-9, which every supported Android shows) in eight categories, drawn with
// the system emoji font rather than Google's emoji images.
package cn.seltazo.assis.des.vanniktech.emoji.google

import cn.seltazo.assis.des.vanniktech.common.Emoji
import cn.seltazo.assis.des.vanniktech.common.EmojiCategory
import cn.seltazo.assis.des.vanniktech.common.EmojiProvider

class GoogleEmojiProvider : EmojiProvider {

    override val categories: List<EmojiCategory> = listOf(
        category("Smileys", (0x1F600..0x1F637) + (0x1F641..0x1F644) + (0x1F910..0x1F915) + (0x1F917..0x1F918) +
                (0x1F920..0x1F925) + 0x1F927),
        category("People", (0x1F645..0x1F64F) + (0x1F466..0x1F478) + (0x1F44A..0x1F450) + (0x1F446..0x1F449) +
                0x1F44D + 0x1F44E + 0x1F4AA + 0x1F64C),
        category("Nature", (0x1F400..0x1F43C) + (0x1F330..0x1F335) + (0x1F337..0x1F344) + (0x1F30D..0x1F31F)),
        category("Food", (0x1F345..0x1F37C) + 0x1F37E + 0x1F37F),
        category("Activities", (0x1F380..0x1F393) + (0x1F3A0..0x1F3CA) + (0x1F3E0..0x1F3F0)),
        category("Travel", (0x1F680..0x1F6C5)),
        category("Objects", (0x1F4A0..0x1F4FC)),
        category("Symbols", (0x1F493..0x1F49F) + (0x1F500..0x1F53D)),
    )

    private fun category(name: String, codePoints: Iterable<Int>): EmojiCategory {
        val emojis = codePoints.distinct().map { Emoji(String(Character.toChars(it))) }
        return EmojiCategory(name, emojis.first().unicode, emojis)
    }
}
