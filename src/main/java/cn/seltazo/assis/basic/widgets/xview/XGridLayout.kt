package cn.seltazo.assis.basic.widgets.xview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import cn.seltazo.assis.basic.widgets.xview.adapter.XBaseAdapter

/**
 * A grid filled from an XBaseAdapter (e.g. CommAdapter): the items are laid out left to right in
 * `columnCount` equal columns, row after row; each row is as tall as its tallest item. The layout
 * sizes itself to its content (it does not scroll).
 *
 * XML: `android:columnCount` (default 1), `android:horizontalSpacing`, `android:verticalSpacing`
 * (framework attributes, so no styleable of its own). Children take margins.
 */
open class XGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val mBinder = XAdapterBinder(this)
    private var mColumnCount = 1
    private var mHorizontalSpacing = 0
    private var mVerticalSpacing = 0

    init {
        // Attribute ids in ascending order, as obtainStyledAttributes expects.
        val a = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.columnCount),
            defStyleAttr, 0
        )
        mHorizontalSpacing = a.getDimensionPixelSize(0, 0)
        mVerticalSpacing = a.getDimensionPixelSize(1, 0)
        mColumnCount = a.getInt(2, 1).coerceAtLeast(1)
        a.recycle()
    }

    fun setAdapter(adapter: XBaseAdapter?) {
        mBinder.setAdapter(adapter)
    }

    /** Shows at most `max` adapter items. */
    fun setMaxItem(max: Int) {
        mBinder.maxItem = max
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mBinder.onAttached()
    }

    private fun visibleChildren(): List<View> =
        (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val children = visibleChildren()
        val cols = mColumnCount
        val hPad = paddingLeft + paddingRight

        val cellWidth: Int
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // No width given: each column is as wide as the widest item.
            var widest = 0
            children.forEach {
                val lp = it.layoutParams as MarginLayoutParams
                it.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpecFor(lp))
                widest = maxOf(widest, it.measuredWidth + lp.leftMargin + lp.rightMargin)
            }
            cellWidth = widest
        } else {
            cellWidth = ((widthSize - hPad - (cols - 1) * mHorizontalSpacing) / cols).coerceAtLeast(0)
        }

        var height = 0
        var rowHeight = 0
        children.forEachIndexed { index, child ->
            val lp = child.layoutParams as MarginLayoutParams
            val w = (cellWidth - lp.leftMargin - lp.rightMargin).coerceAtLeast(0)
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightSpecFor(lp))
            rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            if (index % cols == cols - 1 || index == children.size - 1) {
                height += rowHeight
                if (index != children.size - 1) height += mVerticalSpacing
                rowHeight = 0
            }
        }

        val contentWidth = if (children.isEmpty()) 0 else cols * cellWidth + (cols - 1) * mHorizontalSpacing
        val measuredWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> widthSize
            else -> contentWidth + hPad
        }
        setMeasuredDimension(
            resolveSize(maxOf(measuredWidth, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(height + paddingTop + paddingBottom, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    private fun heightSpecFor(lp: LayoutParams): Int =
        if (lp.height >= 0) MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
        else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val children = visibleChildren()
        val cols = mColumnCount
        val cellWidth = ((r - l - paddingLeft - paddingRight - (cols - 1) * mHorizontalSpacing) / cols).coerceAtLeast(0)
        var top = paddingTop
        var index = 0
        while (index < children.size) {
            val row = children.subList(index, minOf(index + cols, children.size))
            var rowHeight = 0
            row.forEachIndexed { col, child ->
                val lp = child.layoutParams as MarginLayoutParams
                val left = paddingLeft + col * (cellWidth + mHorizontalSpacing) + lp.leftMargin
                val childTop = top + lp.topMargin
                child.layout(left, childTop, left + child.measuredWidth, childTop + child.measuredHeight)
                rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            }
            top += rowHeight + mVerticalSpacing
            index += cols
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
