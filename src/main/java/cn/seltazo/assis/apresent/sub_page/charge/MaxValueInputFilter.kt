package cn.seltazo.assis.apresent.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit whose result is not a number or is greater than maxValue (e.g. the goods
 * count, capped at 1,000,000). Deleting is always allowed.
 */
class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val insert = source?.subSequence(start, end)?.toString() ?: ""
        if (insert.isEmpty()) return null
        val destText = dest?.toString() ?: ""
        val result = destText.substring(0, dstart) + insert + destText.substring(dend)
        val value = result.toDoubleOrNull() ?: return ""
        // Keeps the edit (null) when within the cap; drops it ("") otherwise.
        return if (value > maxValue) "" else null
    }
}
