/*
 * Bottom popup with one text field, used either for a custom money amount or for a goods count,
 * depending on mType. mType and mSelectedItem must be set before onCreate, which picks the filter
 * and prefills the field. Tapping mSureTv copies the field into text and dismisses, so callers
 * read text after dismissal. The popup also closes when the keyboard, once seen open, drops to
 * zero height, leaving text unchanged.
 */
package cn.seltazo.assis.apresent.sub_page.charge

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.charge.bean.ChargeItem
import cn.seltazo.assis.des.xpopup.core.BottomPopupView
import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }

    override fun getImplLayoutId() = R.layout.main_cus_money_input_pop

    private var mInput: EditText? = null
    private var mSureTv: View? = null

    var mSelectedItem: ChargeItem? = null

    /**
     * Stays "" unless mSureTv is tapped.
     */
    var text = ""
    var mType = CusMoney

    /**
     * Last positive keyboard height. It starts at 1 so that a zero report before the keyboard
     * opens does not dismiss.
     */
    private var lastHeight = 1

    override fun onCreate() {
        super.onCreate()

        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)

        // Any other mType leaves the field without a filter, input type or prefill.
        when (mType) {
            CusMoney -> {
                // Two decimal places, capped at 10^10.
                mInput?.filters = arrayOf<InputFilter>(MoneyInputFilter(maxInput = 10.0.pow(10.0)))
                mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // When isCusMoneyZero() is true, or the item is null, the field starts empty.
                // setSelection then puts the cursor after the prefilled text.
                val str = if (mSelectedItem?.isCusMoneyZero() == true) "" else (mSelectedItem?.mCusMoney ?: "")
                mInput?.setText(str)
                mInput?.setSelection(str.length)
            }
            GoodsNum -> {
                // The count is capped at 10^6 = 1000000.
                mInput?.filters = arrayOf<InputFilter>(MaxValueInputFilter(10.0.pow(6.0).toInt()))
                mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                val str = mSelectedItem?.goodsNumText() ?: ""
                mInput?.setText(str)
                mInput?.setSelection(str.length)
            }
        }

        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }

    }

    private fun textValue(): String {
        return mInput?.text?.toString() ?: ""
    }

    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        // For example, reports of 0, then 600, then 0: the first 0 is ignored because lastHeight
        // is still 1, and the second 0 dismisses.
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) lastHeight = mHeight
    }
}
