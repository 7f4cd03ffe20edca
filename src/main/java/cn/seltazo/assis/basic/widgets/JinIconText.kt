/*
 * Shows text with compound drawables resized so their shorter side matches a configured icon size,
 * optionally tinted with one configured color. At construction it reads the size and color
 * attributes, builds a SRC_IN color filter when a color was given, then rescales and filters the
 * drawables already declared in XML. Later drawables go through setDrawableLeft or setDrawableTop,
 * which apply the same sizing and filter, store the drawable in its slot and re-apply all four
 * slots so the others are kept.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R
import kotlin.math.max

/**
 * Text view whose compound drawables are scaled to the configured icon size
 * and optionally tinted with the configured icon color.
 * */
class JinIconText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Icon edge length; starts as 20 in dp, but after init holds pixels, either from the attribute
     * or 20 dp converted through dp2px.
     */
    private var iconSize = 20F

    /**
     * Holds the four compound drawables in the order passed to setCompoundDrawables; a null slot
     * shows nothing there.
     */
    private var mDrawableArray = arrayOf<Drawable?>(null, null, null, null)

    companion object {
        const val NO_COLOR_ID = android.R.color.transparent
    }

    private var iconColor = 0
    private var iconColorFilter: ColorFilter? = null

    init {
        val defaultColor = ContextCompat.getColor(context, NO_COLOR_ID)
        context.obtainStyledAttributes(attrs, R.styleable.GIconText).run {
            iconSize = getDimensionPixelSize(R.styleable.GIconText_jw_text_icon_size,
                dp2px(context, iconSize)) * 1F
            iconColor = getColor(R.styleable.GIconText_jw_text_icon_color, defaultColor)
            recycle()
        }
        // The filter is built only when the configured color differs from the resolved transparent
        // default, so leaving the attribute unset, or setting it to that same color, leaves
        // drawables untinted.
        if (iconColor != defaultColor)
            iconColorFilter = PorterDuffColorFilter(iconColor , PorterDuff.Mode.SRC_IN)

        mDrawableArray = compoundDrawablesRelative
        for (i in 0..mDrawableArray.size - 1) {
            scaledSize(mDrawableArray[i]).let {
                mDrawableArray[i]?.apply {
                    setBounds(0, 0, it.width, it.height)
                    iconColorFilter?.let { colorFilter = iconColorFilter }
                }
            }
        }
        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val ds = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 20 dp at density 2.625
        // gives 52.5, plus 0.5 is 53.
        return (dpValue * ds + 0.5F).toInt()
    }

    private fun scaledSize(mDrawable: Drawable?): Size {
        if (mDrawable == null)
            return Size(0, 0)
        val intrinsicWidth = mDrawable.intrinsicWidth * 1F
        val intrinsicHeight = mDrawable.intrinsicHeight * 1F
        // Taking the larger of the two ratios makes the shorter side equal iconSize and keeps the
        // aspect ratio, so the longer side exceeds it: a 40 x 20 drawable with iconSize 60 scales
        // by max(1.5, 3) = 3 to 120 x 60.
        val scale = max(iconSize * 1F / intrinsicWidth, iconSize * 1F / intrinsicHeight)
        return Size((intrinsicWidth * scale).toInt(), (intrinsicHeight *
                scale).toInt())
    }

    fun setDrawableLeft(mDrawable: Drawable) {
        scaledSize(mDrawable).let {
            mDrawable.setBounds(0, 0, it.width, it.height)
            iconColorFilter?.let { mDrawable.colorFilter = iconColorFilter }
        }
        mDrawableArray[0] = mDrawable
        // mDrawableArray is the only record of the other slots, so re-applying all four keeps them
        // instead of clearing them.
        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }
    fun setDrawableTop(mDrawable: Drawable) {
        scaledSize(mDrawable).let {
            mDrawable.setBounds(0, 0, it.width, it.height)
            iconColorFilter?.let { mDrawable.colorFilter = iconColorFilter }
        }
        mDrawableArray[1] = mDrawable
        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }
}
