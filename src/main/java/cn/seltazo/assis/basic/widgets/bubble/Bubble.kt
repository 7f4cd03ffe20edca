package cn.seltazo.assis.basic.widgets.bubble

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * The drawable behind BubbleTextView and BubbleLayout: a rounded rectangle with a triangular
 * arrow on one side, filled with one colour or a left-to-right gradient, with an optional stroke.
 *
 * Built with chained setters; `initPaint()` creates the paints, then for every size
 * `bounds(rect).arrowPosition(p).paintGradient().refreshPath().enableDrawing()`. Nothing is drawn
 * before `enableDrawing()`. The rect given to `bounds` includes the arrow: the body is the rect
 * minus `arrowHeight` on the arrow's side. `arrowPosition` is where the arrow's base starts, from
 * the rect's top (left/right arrows) or left (top/bottom arrows).
 */
class Bubble : Drawable() {

    private val mRect = RectF()
    private val mPath = Path()
    private val mStrokePath = Path()
    private val mOval = RectF()
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mStrokePaint: Paint? = null

    private var mArrowWidth = 0f
    private var mArrowHeight = 0f
    private var mArrowPosition = 0f
    private var mCornersRadius = 0f
    private var mStrokeWidth = 0f
    private var mStrokeColor = 0
    private var mBubbleColor = 0
    private var mBubbleColorStart = 0
    private var mBubbleColorEnd = 0
    private var mArrowDirection: ArrowDirection = ArrowDirection.LEFT
    private var mDrawingEnabled = false

    fun arrowWidth(arrowWidth: Float): Bubble = apply { mArrowWidth = arrowWidth }

    fun arrowHeight(arrowHeight: Float): Bubble = apply { mArrowHeight = arrowHeight }

    fun arrowPosition(arrowPosition: Float): Bubble = apply { mArrowPosition = arrowPosition }

    fun cornersRadius(cornersRadius: Float): Bubble = apply { mCornersRadius = cornersRadius }

    fun strokeWidth(strokeWidth: Float): Bubble = apply { mStrokeWidth = strokeWidth }

    fun strokeColor(strokeColor: Int): Bubble = apply { mStrokeColor = strokeColor }

    fun bubbleColor(bubbleColor: Int): Bubble = apply { mBubbleColor = bubbleColor }

    fun bubbleColorStart(bubbleColorStart: Int): Bubble = apply { mBubbleColorStart = bubbleColorStart }

    fun bubbleColorEnd(bubbleColorEnd: Int): Bubble = apply { mBubbleColorEnd = bubbleColorEnd }

    /** Null keeps the arrow on the left. */
    fun arrowDirection(arrowDirection: ArrowDirection?): Bubble =
        apply { mArrowDirection = arrowDirection ?: ArrowDirection.LEFT }

    fun initPaint(): Bubble {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = mBubbleColor
        }
        // A stroke width of 0 or less (the -1 default) means no stroke.
        mStrokePaint = if (mStrokeWidth > 0) Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = mStrokeColor
        } else null
        return this
    }

    fun bounds(rect: RectF): Bubble {
        mRect.set(rect)
        setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        return this
    }

    /** Equal start and end colours fill flat with that colour; otherwise a horizontal gradient. */
    fun paintGradient(): Bubble {
        if (mBubbleColorStart != mBubbleColorEnd && mRect.width() > 0) {
            mPaint.shader = LinearGradient(
                mRect.left, mRect.top, mRect.right, mRect.top,
                mBubbleColorStart, mBubbleColorEnd, Shader.TileMode.CLAMP
            )
        } else {
            mPaint.shader = null
            mPaint.color = if (mBubbleColorStart == mBubbleColorEnd) mBubbleColorStart else mBubbleColor
        }
        return this
    }

    fun refreshPath(): Bubble {
        val stroke = mStrokePaint
        if (stroke != null) {
            // The stroke is the full shape in the stroke colour; the fill is the same shape inset
            // by the stroke width, drawn over it.
            buildPath(mStrokePath, mRect, mArrowPosition, mCornersRadius)
            val inner = RectF(
                mRect.left + mStrokeWidth, mRect.top + mStrokeWidth,
                mRect.right - mStrokeWidth, mRect.bottom - mStrokeWidth
            )
            buildPath(mPath, inner, mArrowPosition - mStrokeWidth, (mCornersRadius - mStrokeWidth).coerceAtLeast(0f))
        } else {
            mStrokePath.reset()
            buildPath(mPath, mRect, mArrowPosition, mCornersRadius)
        }
        return this
    }

    fun enableDrawing(): Bubble = apply { mDrawingEnabled = true }

    private fun buildPath(path: Path, rect: RectF, arrowPosition: Float, cornersRadius: Float) {
        path.reset()
        val dir = mArrowDirection
        val ah = mArrowHeight
        val aw = mArrowWidth
        // The body leaves arrowHeight free on the arrow's side.
        val l = rect.left + if (dir.isLeft) ah else 0f
        val t = rect.top + if (dir.isTop) ah else 0f
        val r = rect.right - if (dir.isRight) ah else 0f
        val b = rect.bottom - if (dir.isBottom) ah else 0f
        if (r <= l || b <= t) return
        val rad = cornersRadius.coerceIn(0f, minOf(r - l, b - t) / 2f)
        // The arrow base stays on the straight part of its side.
        val ax = (rect.left + arrowPosition).coerceIn(l + rad, (r - rad - aw).coerceAtLeast(l + rad))
        val ay = (rect.top + arrowPosition).coerceIn(t + rad, (b - rad - aw).coerceAtLeast(t + rad))

        path.moveTo(l + rad, t)
        if (dir.isTop) {
            path.lineTo(ax, t)
            path.lineTo(ax + aw / 2f, t - ah)
            path.lineTo(ax + aw, t)
        }
        path.lineTo(r - rad, t)
        if (rad > 0) {
            mOval.set(r - 2 * rad, t, r, t + 2 * rad)
            path.arcTo(mOval, 270f, 90f)
        }
        if (dir.isRight) {
            path.lineTo(r, ay)
            path.lineTo(r + ah, ay + aw / 2f)
            path.lineTo(r, ay + aw)
        }
        path.lineTo(r, b - rad)
        if (rad > 0) {
            mOval.set(r - 2 * rad, b - 2 * rad, r, b)
            path.arcTo(mOval, 0f, 90f)
        }
        if (dir.isBottom) {
            path.lineTo(ax + aw, b)
            path.lineTo(ax + aw / 2f, b + ah)
            path.lineTo(ax, b)
        }
        path.lineTo(l + rad, b)
        if (rad > 0) {
            mOval.set(l, b - 2 * rad, l + 2 * rad, b)
            path.arcTo(mOval, 90f, 90f)
        }
        if (dir.isLeft) {
            path.lineTo(l, ay + aw)
            path.lineTo(l - ah, ay + aw / 2f)
            path.lineTo(l, ay)
        }
        path.lineTo(l, t + rad)
        if (rad > 0) {
            mOval.set(l, t, l + 2 * rad, t + 2 * rad)
            path.arcTo(mOval, 180f, 90f)
        }
        path.close()
    }

    override fun draw(canvas: Canvas) {
        if (!mDrawingEnabled) return
        mStrokePaint?.let { canvas.drawPath(mStrokePath, it) }
        canvas.drawPath(mPath, mPaint)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
        mStrokePaint?.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
        mStrokePaint?.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
