/*
 * A TextView drawn on a Bubble background. The constructor reads BubbleLayout attributes, pads the
 * text clear of the arrow and stroke, and configures the Bubble once. After each measure, size
 * change and setText, initDrawable rebuilds the bubble's bounds and arrow offset from the current
 * size and asks it to redraw.
 */
package cn.seltazo.assis.basic.widgets.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cn.seltazo.assis.R

class BubbleTextView : AppCompatTextView {
    companion object{
        /**
         * This negative value marks "no stroke", because initPadding adds stroke padding only when
         * the width is above zero.
         */
        const val DEFAULT_STROKE_WIDTH = -1f
    }

    private val mBubble: Bubble = Bubble()
    private val mRectF: RectF = RectF()
    private var mArrowWidth: Float = 0f
    private var mArrowHeight: Float = 0f
    private var mPadding: Float = 0f // 如果设置了这个,就无需再设置其他内边距padding
    /**
     * The arrow offset along its edge, in pixels. initDrawable replaces it for centred directions
     * and measures it from the right for TOP_RIGHT and BOTTOM_RIGHT.
     */
    private var mArrowPosition: Float = 0f
    private var mStrokeWidth: Float = DEFAULT_STROKE_WIDTH
    private var mArrowDirection: ArrowDirection? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        mArrowWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, convertDpToPixel(8f, context))
        mArrowHeight = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, convertDpToPixel(8f, context))
        mPadding = typedArray.getDimension(R.styleable.BubbleLayout_bl_padding, mPadding)
        val cornersRadius = typedArray.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0f)
        mArrowPosition = typedArray.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, convertDpToPixel(12f, context))
        val bubbleColor = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.TRANSPARENT)
        // The gradient ends fall back to bl_bubbleColor, so leaving them unset gives two equal
        // ends.
        val bubbleColorStart = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorStart, bubbleColor)
        val bubbleColorEnd = typedArray.getColor(R.styleable.BubbleLayout_bl_bubbleColorEnd, bubbleColor)
        mStrokeWidth = typedArray.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, DEFAULT_STROKE_WIDTH)
        val strokeColor = typedArray.getColor(R.styleable.BubbleLayout_bl_strokeColor, Color.GRAY)
        // If the attribute is missing, the direction defaults to LEFT.
        mArrowDirection  = ArrowDirection.fromInt(typedArray.getInt(R.styleable.BubbleLayout_bl_arrowDirection, ArrowDirection.LEFT.value))
        typedArray.recycle()
        // Padding runs only after every attribute is read, because it depends on mPadding,
        // mArrowHeight, mStrokeWidth and mArrowDirection.
        initPadding()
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
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Here width and height are still the last layout's size, not the size just measured.
        // onSizeChanged follows with the new values.
        initDrawable(0, width, 0, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initDrawable(0, w, 0, h)
    }

    private fun initDrawable(left: Int, right: Int, top: Int, bottom: Int) {
        // With left and top at 0, this only skips a negative width or height.
        if (right >= left && bottom >= top) {
            mRectF.set(left * 1f, top * 1f, right * 1f, bottom * 1f)
            var arrowPosition = this.mArrowPosition
            when(mArrowDirection) {
                ArrowDirection.LEFT_CENTER,ArrowDirection.RIGHT_CENTER->{
                    // For example, a height of 100 with mArrowWidth 20 gives 40, so equal space of
                    // 40 lies on each side of the arrow width.
                    arrowPosition = (mRectF.height()-mArrowWidth)*0.5f
                }
                ArrowDirection.TOP_CENTER,ArrowDirection.BOTTOM_CENTER->{
                    arrowPosition = (mRectF.width()-mArrowWidth)*0.5f
                }
                ArrowDirection.TOP_RIGHT,ArrowDirection.BOTTOM_RIGHT->{
                    // Left is 0, so right equals the width. A width of 200, mArrowPosition 12 and
                    // mArrowWidth 20 give 200 - 12 - 10 = 178.
                    arrowPosition = mRectF.right - mArrowPosition - (mArrowWidth*0.5f)
                }
                else -> {}
            }
            mBubble.bounds(mRectF)
                    .arrowPosition(arrowPosition)
                    .paintGradient()
                    .refreshPath()
                    .enableDrawing()
            // invalidateSelf asks the drawable's callback, here this view, to redraw it with the
            // new path.
            mBubble.invalidateSelf()
        }
    }

    private fun initPadding() {
        val pad = mPadding
        var t = pad
        var r = pad
        var l = pad
        var b = pad
        // Only the side the arrow points from gets the arrow height. Any other direction, or null,
        // adds nothing.
        when (mArrowDirection) {
            ArrowDirection.LEFT_CENTER, ArrowDirection.LEFT -> {
                // Both the arrow height and the stroke are truncated before they are added, and
                // the float total is truncated again in setPadding. For example, 10.6 + 21 (from
                // 21.7) + 2 (from 2.5) = 33.6 becomes 33.
                l += mArrowHeight.toInt()
            }
            ArrowDirection.RIGHT_CENTER, ArrowDirection.RIGHT -> {
                r += mArrowHeight.toInt()
            }
            ArrowDirection.TOP_CENTER, ArrowDirection.TOP_RIGHT, ArrowDirection.TOP -> {
                t += mArrowHeight.toInt()
            }
            ArrowDirection.BOTTOM_CENTER, ArrowDirection.BOTTOM_RIGHT, ArrowDirection.BOTTOM -> {
                b += mArrowHeight.toInt()
            }
            else -> {}
        }
        // The default of -1 and a width of 0 add no stroke padding.
        if (mStrokeWidth > 0) {
            t += mStrokeWidth.toInt()
            r += mStrokeWidth.toInt()
            b += mStrokeWidth.toInt()
            l += mStrokeWidth.toInt()
        }
        setPadding(l.toInt(), t.toInt(), r.toInt(), b.toInt())
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // A text change redraws the bubble at the current width and height. If the text changes
        // the size, onSizeChanged redraws it again.
        initDrawable(0, width, 0, height)
    }

    private fun convertDpToPixel(dp: Float, context: Context): Float {
        // Float division, so 8dp is 21px at 420 dpi and the defaults stay non-zero below 160 dpi.
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }
}
