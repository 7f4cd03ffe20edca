/*
 * Draws the text itself in onDraw without calling the superclass draw. It paints the text twice:
 * first with the view's shadow settings and no shader, then on top with a cached linear gradient
 * and no shadow. The result is a gradient fill over its own shadow.
 */
package cn.seltazo.assis.apresent.sub_page.charge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import cn.seltazo.assis.R

class TextMoneyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mGradient: LinearGradient? = null
    private val mTextBound: Rect = Rect()    //绘制文字所占的矩形
    private var mViewWidth: Float = 0.0f
    private var mViewHeight: Float = 0.0f

    private fun colorList(): Array<Int> = arrayOf(
        ContextCompat.getColor(context, R.color.cs_line_second),
        ContextCompat.getColor(context, R.color.cs_line_second)
    )

    override fun onDraw(canvas: Canvas?) {
        mViewHeight = textSize * 1.0f
        paint.isFakeBoldText = true
        val mText = text.toString()
        paint.getTextBounds(mText, 0, mText.length, mTextBound)

        // Centers the text horizontally and puts the baseline at 0.3 of (height plus text height).
        // For example, width 200, height 100 and text 80×20 give x 60 and baseline 36.
        val hAlignPosition = (measuredWidth - mTextBound.width()) * 0.5f
        val vAlignPosition = (measuredHeight + mTextBound.height()) * 0.3f

        //添加阴影
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        // Clears the gradient left on the shared paint by the previous draw, so the shadow pass is
        // plain.
        paint.shader = null
        canvas?.drawText(mText, hAlignPosition, vAlignPosition, paint)

        //设置渐变色,初始化时只生成一次渐变背景颜色对象
        val colors = colorList()
        // The gradient is built on the first draw and reused afterwards, so later textSize changes
        // do not alter it.
        if (mGradient == null) {
            mGradient = LinearGradient(
                0.0f, 0.0f, mViewWidth, mViewHeight,
                colors[0], colors[1],
                Shader.TileMode.CLAMP
            )

        }
        paint.clearShadowLayer()    //清空阴影
        paint.shader = mGradient
        canvas?.drawText(mText, hAlignPosition, vAlignPosition, paint)
    }

}
