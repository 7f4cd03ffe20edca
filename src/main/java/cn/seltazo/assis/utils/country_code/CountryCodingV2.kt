/*
 * Holds one country dial-code entry and derives display values from it: a flag emoji from the
 * two-letter locale, a "+"-prefixed code, an index letter for grouping, and a name that prefers
 * countryTag over en. Search matching compares each character of countryName with each character
 * of another string. Equality and hashing use en alone, so entries with different codes but the
 * same English name collide in sets and maps.
 */
package cn.seltazo.assis.utils.country_code

import cn.seltazo.assis.utils.PinyinConverter

data class CountryCodingV2(
        val code: String,
        val locale: String,
        val en: String,
        var countryTag: String? = "",
        var keyWord: String = "",
        var firstLetter: String = "",
        var mLast: CountryCodingV2? = null
) {

    companion object {

        private const val TAG = "CountryCodingV2"
    }

    // 国旗emoji
    val flagUnicode: String
        get() = localeToEmoji(locale)

    val onCode: String
        get() = "+$code"

    val onFirstLetter: String
        get() = if (PinyinConverter.checkIfEnglishOnly(firstLetter))
            firstLetter.uppercase() else "#"

    private fun localeToEmoji(countryCode: String): String {
        // Only two-character locales yield a flag; "uk" becomes "gb", then 'G' (71) + 127397 =
        // 127468 and 'B' (66) + 127397 = 127463, the regional indicator pair.
        if (countryCode.length != 2) return ""
        var country = countryCode
        if (country.lowercase() == "uk") country = "gb"
        // 将小写转换为大写，每个字母偏移到对应的Unicode区域指示符号
        val emojiStr = StringBuilder()
        country.uppercase().forEach { emojiStr.appendCodePoint(it.code + 127397) }
        return emojiStr.toString()
    }

    val countryName: String
        get() = if (countryTag.isNullOrEmpty()) en else countryTag!!

    // 返回相关关键字
    val relatedKeyWord: Collection<String>
        get() = mutableListOf<String>().also { list ->
            countryName.forEach { first ->
                keyWord.forEach { second ->
                    if (first == second) list.add(first.toString())
                }
            }
        }

    /**
     * A single shared character is enough, so a one-letter query matches every name containing
     * that letter.
     */
    fun compared(mSearchText: String) = mSearchText.isEmpty()
            || code == mSearchText || sharedChars(mSearchText).isNotEmpty()

    /**
     * Adds one entry per matching character pair, so repeated letters give duplicates; compared
     * only tests emptiness.
     */
    private fun sharedChars(mSearchText: String): List<String> {
        return mutableListOf<String>().also { list ->
            countryName.forEach { first ->
                mSearchText.forEach { second ->
                    if (second == first) list.add(second.toString())
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CountryCodingV2) return false
        return other.en == en
    }

    // From en alone, as equals compares en alone.
    override fun hashCode(): Int {
        return en.hashCode()
    }

    override fun toString(): String {
        return "CountryCodingV2(code=$code, " +
                "locale=$locale, " +
                "en=$en, " +
                "countryTag=$countryTag, " +
                "keyWord=$keyWord, " +
                "firstLetter=$firstLetter, " +
                "mLast=$mLast)"
    }
}
