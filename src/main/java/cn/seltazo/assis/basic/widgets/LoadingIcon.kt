/*
 * Draws a ring of eight dots whose size and color fade toward a faint version of one color, and
 * moves the bright spot around the ring. A self-reposting runnable bumps a counter every 80 ms and
 * invalidates; onDraw turns the counter into a per-dot factor. Ticking starts on attach or when
 * made visible and stops on detach or when hidden.
 */
package cn.seltazo.assis.basic.widgets

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R
import com.blankj.utilcode.util.ColorUtils
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class LoadingIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var isStart = false
    private var mRadius = 0F
    private var mDotRadius = 0F

    private var time = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()

    private var startColor = ContextCompat.getColor(context, R.color.g_base_white_33)
    private var endColor = Color.WHITE

    private var lineCount = 8
    private var avgAngle = 360F / lineCount
    private var avgRadius = Math.PI * 2 / lineCount

    private var mCenterPoint = PointF()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.GLoadingIcon).run {
            endColor = getColor(R.styleable.GLoadingIcon_mLoadingIcon, endColor)

            // The start color is the end color at one-tenth alpha; in the layout editor both are
            // equal, so the preview shows solid dots.
            startColor = if (!isInEditMode) ColorUtils.setAlphaComponent(endColor, 1 / 10F) else endColor

            recycle()
        }

        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = min(w, h) * 0.5F   // 外径
        // Sized so neighbouring full-size dots touch each other and the outer circle: with R = 50,
        // sin(22.5°) ≈ 0.383 gives about 50 × 0.383 / 1.383 ≈ 13.8.
        mDotRadius = (mRadius * sin(avgRadius * 0.5F) / (1 + sin(avgRadius * 0.5F))).toFloat()  // 内径
        mCenterPoint.set(w * 0.5F, h * 0.5F)

    }

    // 每次更新都是一次渐变一次渐亮
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        // Rotating by -90 points the x axis up, so dot 0 sits at the top; each later dot is turned
        // a further avgAngle counter-clockwise.
        canvas.rotate(-90F, 0f, 0f)
        val dotDistance = mRadius - mDotRadius 
        if (lineCount > 0) {
            for (i in 0 until lineCount) {
                // With k = (i + time) mod 8 the factor is 1 - (k + 1)/8: at time 0 dot 0 gets
                // 0.875 and dot 7 gets 0, raised to 0.05 on the next line so it stays visible.
                // Each tick the pattern moves one dot clockwise.
                val f = 1f - ((i + time).absoluteValue % lineCount + 1) * 1f / lineCount
                val factor = max(0.05F, f)
                val color = argbEvaluator.evaluate(factor, startColor, endColor) as Int
                paint.color = color

                canvas.drawCircle(dotDistance, 0F, mDotRadius * factor, paint)
                canvas.rotate(-avgAngle, 0F, 0F)
            }
        }
    }

    private val increaseTask : Runnable= object : Runnable {
        override fun run() {
            ++time
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            // Reposting itself keeps the loop running until stop removes the callback.
            postDelayed(this, 80)
        }
    }

    fun start() {
        if (isStart)
            return
        stop()
        isStart = true
        postDelayed(increaseTask, 80)
    }

    private fun stop() {
        if (!isStart)
            return
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE)
            start()
        else
            stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }
}
