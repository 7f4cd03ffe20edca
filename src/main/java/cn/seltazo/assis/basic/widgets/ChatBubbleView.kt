/*
 * FrameLayout that paints a speech-bubble outline and fill behind its children, with a small
 * triangular tail at the top-left or top-right corner. The init block reads the colors and
 * direction from XML, sets up the stroke and fill paints and makes the padding wider on the tail
 * side. onSizeChanged fits the body rectangle mRect into the view, and dispatchDraw builds the
 * outline from mRect again on every draw. A direction value other than 0 or 1 gets no padding, no
 * tail offset and no bubble.
 */
package cn.seltazo.assis.basic.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import cn.seltazo.assis.R
import com.blankj.utilcode.util.SizeUtils

class ChatBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        // 方向
        private const val Direction_Left = 0 // 左边
        private const val Direction_Right = 1 // 右边
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mPaintFill = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mRect = RectF()
    private val mPath = Path()
    private val mBodyPath = Path()
    private val mArrowPath = Path()
    private val hPadding = SizeUtils.dp2px(20F) * 1F
    private val vPadding = SizeUtils.dp2px(8F) * 1F
    private var mDirection = Direction_Left


    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
        val strokeColor =
            attributes.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, Color.WHITE)
        val fillColor =
            attributes.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, Color.WHITE)
        mDirection = attributes.getInt(R.styleable.ChatBubbleView_BubbleDirection, Direction_Left)
        attributes.recycle()
        mPaint.style = Paint.Style.STROKE
        //描边宽度
        mPaint.strokeWidth = strokeWidth()
        mPaint.color = strokeColor
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPath.fillType = Path.FillType.EVEN_ODD
        mPaint.isAntiAlias = true
        mPaint.isDither = true

        mPaintFill.style = Paint.Style.FILL
        mPaintFill.color = fillColor
        mPaintFill.isAntiAlias = true
        mPaintFill.isDither = true
        // The tail side gets hPadding (20dp) and the opposite side half of that, 10dp, so the
        // content clears the 10dp tail; top and bottom get 8dp.
        when (mDirection) {
            Direction_Left -> setPadding(hPadding.toInt(), vPadding.toInt(), ((hPadding * 0.5)).toInt(), vPadding.toInt())
            Direction_Right -> setPadding(((hPadding * 0.5)).toInt(), vPadding.toInt(), hPadding.toInt(), vPadding.toInt())
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // mRect is the bubble body: the view bounds inset by the 1dp stroke width so the centered
        // stroke stays inside the view, then narrowed by the 10dp tail on the tail side. For a
        // 200dp-wide view with a left tail, left = 1 + 10 = 11dp and right = 199dp.
        mRect.set(0F, 0F, w * 1F, h * 1F)
        mRect.inset(strokeWidth(), strokeWidth())
        when (mDirection) {
            Direction_Left -> { mRect.left += arrowHeight() }
            Direction_Right -> { mRect.right -= arrowHeight() }
        }

    }

    override fun dispatchDraw(canvas: Canvas?) {
        // The bubble goes under the children, so its fill does not hide them.
        when (mDirection) {
            Direction_Left -> onDrawLeft(canvas)
            Direction_Right -> onDrawRight(canvas)
        }
        super.dispatchDraw(canvas)

    }

    private fun onDrawRight(canvas: Canvas?) {
        val arrowHeight = this.arrowHeight()
        val radius = radius()
        mArrowPath.reset()
        // The tail is a right triangle on the body's top-right corner. It runs out by arrowHeight
        // along the top edge, then back to the right edge arrowHeight lower, so its tip lands at
        // the stroke inset from the view edge.
        mArrowPath.moveTo(mRect.right, mRect.top)
        mArrowPath.lineTo(mRect.right + arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.right, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.reset()
        mBodyPath.moveTo(mRect.left, mRect.top)
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left; the zero
        // top-right pair keeps that corner square so the tail joins a straight edge.
        mBodyPath.addRoundRect(
            mRect,
            floatArrayOf(
                radius,
                radius,
                0f,
                0f,
                radius,
                radius,
                radius,
                radius
            ), Path.Direction.CW
        )

        // UNION merges both shapes into one outline, so the stroke has no seam where the arrow
        // joins. The fill goes first, so it does not cover the inner half of the stroke.
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaintFill)
        canvas?.drawPath(mPath, mPaint)

    }

    private fun onDrawLeft(canvas: Canvas?) {
        val arrowHeight = this.arrowHeight()
        val radius = radius()
        mArrowPath.reset()
        mArrowPath.moveTo(mRect.left, mRect.top)
        mArrowPath.lineTo(mRect.left - arrowHeight, mRect.top)
        mArrowPath.lineTo(mRect.left, mRect.top + arrowHeight)
        mArrowPath.close()

        mBodyPath.reset()
        mBodyPath.moveTo(mRect.left, mRect.top)
        // Mirror of onDrawRight: the tail and the square corner are on the top-left instead.
        mBodyPath.addRoundRect(
            mRect,
            floatArrayOf(
                0f,
                0f,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
            ), Path.Direction.CW
        )

        // op overwrites mPath with the union on each draw, so earlier contents do not build up.
        mPath.op(mBodyPath, mArrowPath, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaintFill)
        canvas?.drawPath(mPath, mPaint)

    }

    private fun radius(): Float = SizeUtils.dp2px(10F) * 1F

    private fun arrowHeight(): Float = SizeUtils.dp2px(10F) * 1F

    private fun strokeWidth(): Float = SizeUtils.dp2px(1F) * 1F
}
