/*
 * Lays out adapter-supplied children in rows. A child joins the current row while the row width,
 * plus spacing, plus its own width fits the content width; otherwise it starts a new row.
 * onMeasure and onLayout use the same test, so the rows found when measuring are the rows placed.
 * XAdapterBinder adds and removes the children and follows the activity's lifecycle once the view
 * is attached.
 */
package cn.seltazo.assis.basic.widgets.xview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import cn.seltazo.assis.basic.widgets.xview.adapter.XBaseAdapter

/**
 * A flow (tag) layout filled from an XBaseAdapter: items keep their own size and are placed left
 * to right, wrapping to a new line when the next one does not fit the width. The layout sizes
 * itself to its lines.
 *
 * XML: `android:horizontalSpacing`, `android:verticalSpacing` (framework attributes). Children take
 * margins.
 */
open class XFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val mBinder = XAdapterBinder(this)
    private var mHorizontalSpacing = 0
    private var mVerticalSpacing = 0

    init {
        // Attribute ids in ascending order, as obtainStyledAttributes expects.
        val a = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing),
            defStyleAttr, 0
        )
        // Indices 0 and 1 are positions in the array above; a missing attribute gives 0 spacing.
        mHorizontalSpacing = a.getDimensionPixelSize(0, 0)
        mVerticalSpacing = a.getDimensionPixelSize(1, 0)
        a.recycle()
    }

    fun setAdapter(adapter: XBaseAdapter?) {
        mBinder.setAdapter(adapter)
    }

    /** Shows at most `max` adapter items. */
    fun setMaxItem(max: Int) {
        // Negative values become 0, and each call rebuilds the children at once.
        mBinder.maxItem = max
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The binder hooks the activity lifecycle on the first attach only.
        mBinder.onAttached()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val maxLineWidth =
            if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var widest = 0
        var height = 0
        var lines = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Items are measured at their wanted size, capped at the line width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 check gives an item wider than the row a row of its own instead of
            // wrapping before it. Example: width 300, spacing 10, items 120, 120 and 80 give
            // running widths 120 and 250, then 340 > 300 wraps, leaving rows of 250 and 80.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + w > maxLineWidth) {
                // Wrap: close the current line.
                widest = maxOf(widest, lineWidth)
                height += lineHeight
                lines++
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += if (lineWidth > 0) mHorizontalSpacing + w else w
            lineHeight = maxOf(lineHeight, h)
        }
        if (lineWidth > 0) {
            widest = maxOf(widest, lineWidth)
            height += lineHeight
            lines++
        }
        // Spacing goes only between rows: rows of heights 40 and 30 with spacing 8 give 78.
        if (lines > 1) height += (lines - 1) * mVerticalSpacing

        setMeasuredDimension(
            resolveSize(maxOf(widest + paddingLeft + paddingRight, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(height + paddingTop + paddingBottom, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // x already carries the spacing after the previous item, so this matches the measure
            // test lineWidth + spacing + w > content width.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight + mVerticalSpacing
                lineHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            // Each child sits at the top of its row; shorter children are not centered in it.
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w + mHorizontalSpacing
            lineHeight = maxOf(lineHeight, h)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

    /**
     * Returning false makes addView convert the params through generateLayoutParams, which keeps
     * the MarginLayoutParams casts in onMeasure and onLayout valid.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
