/*
 * Floating icon whose drawable depends on which screen side it is on, an isFirst flag and two
 * integers, vip and yz; a back view is shown while it is pressed. onInvalidate stores the side and
 * pressed state, then calls setIcon. setIcon rebuilds the whole look from the stored fields, so
 * any argument a caller leaves out keeps its last value. Taps reach clickFloat, which forwards
 * them to the optional ClickFloat listener. Callers get the extra read-icon view from the inflated
 * layout through readIcon.
 */
package cn.seltazo.assis.floats

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext

@SuppressLint("ViewConstructor")
class KKIconFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : KKFloatView(context, attrs, defStyle) {

    private val sevenPlayIv: ImageView
    private val sevenPlayBack: View
    private val mReadIcon: View

    private var mViewWidth = 0

    /**
     * Starts false, so the right-side drawables are used until the first onInvalidate call.
     */
    private var isLeft = false

    private var yz = 0

    private var vip = 0

    private var isFirst = false

    private var isBlack = false

    /**
     * The layout must be inflated into this view before the lookups, because all three vals are
     * taken from it.
     */
    init {
        inflate(context, R.layout.main_july_floating_view, this)
        sevenPlayIv = findViewById(R.id.img_f_iv)
        sevenPlayBack = findViewById(R.id.v_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the size from the incoming spec, not the measured width; under AT_MOST this is the
        // parent's limit.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    /**
     * isActionDown becomes isBlack, so the back view shows on press and hides on release, while
     * vip, yz and isFirst keep their stored values.
     */
    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        this.isLeft = isOnLeft
        setIcon(isBlack = isActionDown)
    }

    override fun clickFloat() {
        super.clickFloat()
        clickFloat?.onClick()
    }

    fun readIcon(): View {
        return mReadIcon
    }

    /**
     * Defaults read the stored fields, so setIcon(vip = 2) keeps yz, isBlack and isFirst as they
     * were and stores all four again.
     */
    fun setIcon(
        vip: Int = this.vip,
        yz: Int = this.yz,
        isBlack: Boolean = this.isBlack,
        isFirst: Boolean = this.isFirst
    ) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst
        // Either value above zero selects the vip drawables; for example, vip = 0 and yz = 1 gives
        // isV = true.
        val isV = vip > 0 || yz > 0
        // The drawable is chosen by side, then isFirst, then isV; on the right side both non-V
        // branches use the same drawable.
        val res = if (isLeft) {
            if (isFirst) {
                if (isV) {
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_left_nor_gift_vip_v
                    )
                } else {
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_left_hg_v
                    )
                }
            } else {
                if (isV)
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_vip_v
                    )
                else
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_left_hg_gift_v
                    )
            }
        } else {
            if (isFirst) {
                if (isV) {
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_right_nor_gift_vip_v
                    )
                } else {
                    ContextCompat.getDrawable(
                        JinContext.getContext(),
                        R.drawable.btn_float_s_right_nor_vip_v
                    )
                }
            } else {
                if (isV)
                    ContextCompat.getDrawable(
                        JinContext.getContext(), R.drawable.btn_float_s_right_hg_gift_vip_v
                    )
                else
                    ContextCompat.getDrawable(
                        JinContext.getContext(), R.drawable.btn_float_s_right_nor_vip_v
                    )
            }
        }
        // If no drawable is returned, the previous image stays in place.
        res?.let {
            sevenPlayIv.setImageDrawable(it)
        }
        sevenPlayBack.visibility = if (isBlack) VISIBLE else GONE
    }

    /**
     * Optional listener; when it is null, clickFloat() does nothing beyond the base call.
     */
    var clickFloat: ClickFloat? = null


    interface ClickFloat {
        fun onClick()
    }

}
