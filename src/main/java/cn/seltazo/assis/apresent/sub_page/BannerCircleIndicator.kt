/*
 * Draws a row of indicator dots where the current item is a filled circle in mPaint and the others
 * are outlined circles in a 1dp stroke paint. The chained setters take resource ids, resolve them
 * to colors or pixel sizes, write them into indicatorConfig and return this. onMeasure sizes the
 * view from those sizes and the item count; onDraw places the circles from left to right using the
 * radii computed in onMeasure.
 */
package cn.seltazo.assis.apresent.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.des.swiper.constant.IndicatorConfig
import cn.seltazo.assis.des.swiper.indicator.CircleIndicator

/** 礼物 --- 指示器自定义层 */
class BannerCircleIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CircleIndicator(context, attrs, defStyle) {
    private var mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    init {
        overDraw = true
        mStrokePaint.style = Paint.Style.STROKE
        // Stroke width comes from the dp_1 dimension resource.
        mStrokePaint.strokeWidth = ArenTry.getContext().resources.getDimension(R.dimen.dp_1)
    }

    fun onSelectedColor(selectedColor:Int):BannerCircleIndicator {
        // Expects a color resource id, not a color value; it is resolved before being stored.
        indicatorConfig.selectedColor = ContextCompat.getColor(ArenTry.getContext(), selectedColor)
        mPaint.color = indicatorConfig.selectedColor
        return this
    }
    fun onNormalColor(mNormalColor:Int):BannerCircleIndicator {
        indicatorConfig.normalColor = ContextCompat.getColor(ArenTry.getContext(),mNormalColor)
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }
    fun onNormalWidth(normalWidth:Int):BannerCircleIndicator {
        // Expects a dimension resource id; the pixel value is truncated to Int.
        indicatorConfig.normalWidth = ArenTry.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedWidth(selectedWidth:Int):BannerCircleIndicator {
        indicatorConfig.selectedWidth = ArenTry.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }

    fun onIndicatorSpace(indicatorSpace:Int):BannerCircleIndicator {
        indicatorConfig.indicatorSpace = ArenTry.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins):BannerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        // With zero or one item, the size set by super is kept and no radii are computed.
        if (count <= 1) {
            return
        }
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = Math.max(mSelectedRadius, mNormalRadius)
        // There is a gap before the first circle, between each pair and after the last, so count+1
        // gaps. Example: count 3, space 4, selected 10, normal 6 gives 4*4 + 10 + 6*2 = 38.
        val width = (count + 1) * config.indicatorSpace + config.selectedWidth +
                config.normalWidth * (count - 1)
        // Tall enough for the larger circle.
        val height = Math.max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val count = config.indicatorSize
        if (count <= 1) {
            return
        }
        // Drawing starts one gap in from the left edge.
        var left = 1f * config.indicatorSpace
        for (i in 0 until count) {
            val width = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            val radius = if (config.currentPosition == i) mSelectedRadius else mNormalRadius
            if (config.currentPosition == i) { //选中
                // Every center sits at y = maxRadius, so smaller circles line up with the middle
                // of the largest.
                canvas?.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(),mPaint)
            }else{
                canvas?.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(),mStrokePaint)
            }
            // Moves past this circle and one gap. Example: with space 4, selected 10 at position 0
            // and normal 6, the centers fall at 9, 21 and 31, and left ends at 38, the measured
            // width.
            left += width + config.indicatorSpace
        }
    }

}
