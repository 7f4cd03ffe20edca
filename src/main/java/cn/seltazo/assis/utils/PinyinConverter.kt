package cn.seltazo.assis.utils

import android.os.Build
import java.text.Collator
import java.text.Normalizer
import java.util.Locale

/**
 * 拼音转换
 *
 * Turns a name into Latin letters so names in any language can be sorted and grouped by letter:
 * Chinese becomes pinyin ("中国" -> "zhong guo"), accented letters lose their accents ("Émirats" ->
 * "Emirats"), other scripts are transliterated where the system can (Android 10+: ICU "Any-Latin").
 */
object PinyinConverter {

    // The first characters, in Chinese (pinyin) collation order, of the pinyin initials
    // A B C D E F G H J K L M N O P Q R S T W X Y Z (no pinyin starts with I, U or V).
    private const val PINYIN_BOUNDARIES = "阿八嚓咑妸发旮哈丌咔垃呣拏噢妑七呥仨他屲夕丫帀"
    private const val PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

    private val mChinaCollator: Collator by lazy { Collator.getInstance(Locale.CHINA) }

    /**
     * The Latin form of text (trimmed); never empty: "#" when nothing is left.
     */
    @JvmStatic
    fun onConverter(text: String): String {
        val source = text.trim()
        if (source.isEmpty()) return "#"
        val latin = transliterate(source) ?: fallback(source)
        val result = latin.trim()
        return if (result.isEmpty()) "#" else result
    }

    /**
     * True when text is made of English letters only (spaces allowed), e.g. "A"; false for "",
     * digits, symbols or any other script.
     */
    @JvmStatic
    fun checkIfEnglishOnly(text: String): Boolean {
        if (text.isBlank()) return false
        return text.all { it in 'a'..'z' || it in 'A'..'Z' || it == ' ' }
    }

    // ICU transliteration of any script to plain ASCII Latin (android.icu, Android 10+); made
    // once, as a list of names is converted in a row.
    private val mTransliterator: android.icu.text.Transliterator? by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            null
        } else try {
            android.icu.text.Transliterator.getInstance("Any-Latin; Latin-ASCII")
        } catch (e: Throwable) {
            null
        }
    }

    @Synchronized
    private fun transliterate(text: String): String? {
        return try {
            mTransliterator?.transliterate(text)
        } catch (e: Throwable) {
            null
        }
    }

    // Older systems: accents stripped, each Chinese character turned into its pinyin initial;
    // anything else kept as it is.
    private fun fallback(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            when {
                isHan(c) -> sb.append(pinyinInitial(c) ?: c)
                c.code < 0x80 -> sb.append(c)
                else -> {
                    val plain = Normalizer.normalize(c.toString(), Normalizer.Form.NFD)
                        .filter { Character.getType(it) != Character.NON_SPACING_MARK.toInt() }
                    sb.append(plain)
                }
            }
        }
        return sb.toString()
    }

    private fun isHan(c: Char): Boolean =
        c in '\u4e00'..'\u9fff' || c in '\u3400'..'\u4dbf' || c in '\uf900'..'\ufaff'

    private fun pinyinInitial(c: Char): Char? {
        val s = c.toString()
        // Before the first boundary there is no pinyin initial.
        if (mChinaCollator.compare(s, PINYIN_BOUNDARIES[0].toString()) < 0) return null
        var letter = PINYIN_LETTERS[0]
        for (i in PINYIN_BOUNDARIES.indices) {
            if (mChinaCollator.compare(s, PINYIN_BOUNDARIES[i].toString()) >= 0) {
                letter = PINYIN_LETTERS[i]
            } else {
                break
            }
        }
        return letter
    }
}
