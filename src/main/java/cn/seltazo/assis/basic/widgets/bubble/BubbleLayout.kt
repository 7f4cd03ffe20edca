package cn.seltazo.assis.basic.widgets.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import cn.seltazo.assis.R

/**
 * A FrameLayout (the chat message bubble) whose background is a Bubble drawable: rounded body and
 * an arrow on one side. It reads the same R.styleable.BubbleLayout attributes as BubbleTextView
 * (bl_arrowWidth, bl_arrowHeight, bl_arrowPosition, bl_arrowDirection, bl_cornersRadius,
 * bl_bubbleColor, bl_bubbleColorStart, bl_bubbleColorEnd, bl_strokeWidth, bl_strokeColor,
 * bl_padding). The padding reserves room for the arrow and the stroke, so children sit inside the
 * body. The drawable is rebuilt whenever the size changes.
 */
open class BubbleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mBubble: Bubble = Bubble()
    private val mRectF: RectF = RectF()
    private var mArrowWidth: Float
    private var mArrowHeight: Float
    private var mPadding: Float
    private var mArrowPosition: Float
    private var mStrokeWidth: Float
    private var mArrowDirection: ArrowDirection

    init {
        val density = context.resources.displayMetrics.density
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        mArrowWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, 8f * density)
        mArrowHeight = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, 8f * density)
        mPadding = typedArray.getDimension(R.styleable.BubbleLayout_bl_padding, 0f)
        val cornersRadius = typedArray.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0f)
        mArrowPosition = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, 12f * density)
        val bubbleColor = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.WHITE)
        // Without start/end colours the bubble is flat in bl_bubbleColor.
        val bubbleColorStart = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorStart, bubbleColor)
        val bubbleColorEnd = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorEnd, bubbleColor)
        // -1 (the default) means no stroke.
        mStrokeWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, BubbleTextView.DEFAULT_STROKE_WIDTH)
        val strokeColor = typedArray.getColor(R.styleable.BubbleLayout_bl_strokeColor, Color.GRAY)
        mArrowDirection = ArrowDirection.fromInt(
            typedArray.getInt(R.styleable.BubbleLayout_bl_arrowDirection, ArrowDirection.LEFT.value)
        )
        typedArray.recycle()

        // bl_padding, when given, replaces the XML padding; otherwise the XML padding is kept and
        // the arrow and stroke room is added to it.
        val hasPad = mPadding > 0f
        initPadding(
            if (hasPad) mPadding.toInt() else paddingLeft,
            if (hasPad) mPadding.toInt() else paddingTop,
            if (hasPad) mPadding.toInt() else paddingRight,
            if (hasPad) mPadding.toInt() else paddingBottom
        )
        mBubble
            .arrowWidth(mArrowWidth)
            .cornersRadius(cornersRadius)
            .arrowHeight(mArrowHeight)
            .strokeWidth(mStrokeWidth)
            .strokeColor(strokeColor)
            .bubbleColor(bubbleColor)
            .bubbleColorStart(bubbleColorStart)
            .bubbleColorEnd(bubbleColorEnd)
            .arrowDirection(mArrowDirection)
            .initPaint()
        background = mBubble
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initDrawable(w, h)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) initDrawable(right - left, bottom - top)
    }

    private fun initDrawable(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        mRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        val arrowPosition = when (mArrowDirection) {
            ArrowDirection.LEFT_CENTER, ArrowDirection.RIGHT_CENTER -> (mRectF.height() - mArrowWidth) * 0.5f
            ArrowDirection.TOP_CENTER, ArrowDirection.BOTTOM_CENTER -> (mRectF.width() - mArrowWidth) * 0.5f
            // Measured from the right edge to the arrow's middle.
            ArrowDirection.TOP_RIGHT, ArrowDirection.BOTTOM_RIGHT -> mRectF.right - mArrowPosition - mArrowWidth * 0.5f
            else -> mArrowPosition
        }
        mBubble.bounds(mRectF)
            .arrowPosition(arrowPosition)
            .paintGradient()
            .refreshPath()
            .enableDrawing()
        mBubble.invalidateSelf()
    }

    private fun initPadding(left: Int, top: Int, right: Int, bottom: Int) {
        var l = left
        var t = top
        var r = right
        var b = bottom
        val arrow = mArrowHeight.toInt()
        when {
            mArrowDirection.isLeft -> l += arrow
            mArrowDirection.isRight -> r += arrow
            mArrowDirection.isTop -> t += arrow
            mArrowDirection.isBottom -> b += arrow
        }
        if (mStrokeWidth > 0) {
            val s = mStrokeWidth.toInt()
            l += s
            t += s
            r += s
            b += s
        }
        setPadding(l, t, r, b)
    }
}
