package cn.seltazo.assis.apresent.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filters of the work-order text.
 */
object CharFilter {

    /**
     * Keeps words (letters and digits of any script), whitespace with new lines and returns, and
     * punctuation; drops emoji (surrogate pairs and other symbols), control and format characters.
     * Typed or pasted text is filtered the same way.
     */
    @JvmStatic
    fun wnrCharFilter(): InputFilter {
        return object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                if (source == null) return null
                var changed = false
                val sb = StringBuilder(end - start)
                for (i in start until end) {
                    val c = source[i]
                    if (isAllowed(c)) sb.append(c) else changed = true
                }
                // null keeps the source as it is (with its spans).
                return if (changed) sb.toString() else null
            }
        }
    }

    private fun isAllowed(c: Char): Boolean {
        // Whitespace takes in '\n' and '\r'.
        if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) return true
        return when (Character.getType(c).toByte()) {
            Character.CONNECTOR_PUNCTUATION,
            Character.DASH_PUNCTUATION,
            Character.START_PUNCTUATION,
            Character.END_PUNCTUATION,
            Character.INITIAL_QUOTE_PUNCTUATION,
            Character.FINAL_QUOTE_PUNCTUATION,
            Character.OTHER_PUNCTUATION,
            Character.MATH_SYMBOL,
            Character.CURRENCY_SYMBOL,
            Character.MODIFIER_SYMBOL,
            Character.SPACE_SEPARATOR,
            Character.NON_SPACING_MARK,
            Character.COMBINING_SPACING_MARK -> true
            else -> false
        }
    }
}
