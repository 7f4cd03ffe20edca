/*
 * Limits an EditText to a non-negative decimal amount with at most digits places after the point
 * and a value no larger than maxInput. Android calls filter for each edit: returning "" rejects
 * it, and returning head plus source accepts it. Range checks use the whole field text with the
 * new text appended, wherever the cursor is.
 */
package cn.seltazo.assis.apresent.sub_page.charge

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

class MoneyInputFilter(private val digits: Int = 2, private val maxInput: Double = Int.MAX_VALUE.toDouble()) : InputFilter {

    companion object {
        private const val POINTER = "."
        private const val ZERO = "0"
        private const val MAX_VALUE = Int.MAX_VALUE
        private const val POINTER_LENGTH = 2
    }

    /**
     * Accepts only strings made of digits and points, including the empty string.
     */
    private val mPattern: Pattern = Pattern.compile("([0-9]|\\.)*")

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {

        val sourceText = source.toString()

        val destText = dest.toString()

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) return ""

        //小数点
        if (destText.contains(POINTER)) {
            if (!mPattern.matcher(sourceText).matches()) {
                return ""
            }
            // A second point is refused once the field already has one.
            if (POINTER.contentEquals(source)) {
                return ""
            }
            val index = destText.indexOf(POINTER)
            // Counts the characters from the point to the edit's end. For example, with digits 2,
            // typing at the end of "12.34" gives dend 5, index 2 and length 3, so the copied empty
            // range rejects the digit.
            val length = dend - index
            if (length > digits) {
                return dest?.subSequence(dstart, dend) ?: ""
            }
        } else {
            if (!mPattern.matcher(sourceText).matches()) {
                return ""
            }
            if ((POINTER.contentEquals(source) || ZERO.contentEquals(source)) && TextUtils.isEmpty(
                    destText
                )
            ) {
                // Typing "." or "0" into an empty field yields "0.".
                return "0."
            }
        }
        // Pasted text that makes no number with the field's text (two points) is refused.
        if ((destText + sourceText).toDoubleOrNull() == null) return ""
        // double 类型转换,超出最大输入值
        if ((destText + sourceText).toDouble() > maxInput) {
            // For example, with maxInput 10^10, appending "9" to "9999999999" exceeds the cap.
            // Without a point, the replaced range is returned, which is empty when inserting.
            if (destText.indexOf(POINTER) >= 0) return ""
            return dest?.subSequence(dstart, dend) ?: ""
        }

        val index = destText.indexOf(POINTER)
        val length = dend - index
        // Blocks runs of zeros after the point. With digits 2, "0." accepts "0" (length 1), but
        // "0.0" refuses a further "0" (length 2).
        if ((destText + sourceText).toDouble() <= 0.0) { // 禁止输入0之后纯0
            if (length >= digits) {
                return ""
            }
        }

        // The text the edit would replace is kept and followed by the source.
        val head = dest?.subSequence(dstart, dend) ?: ""

        return "$head$sourceText"
    }
}
