// Stand-in for PanelSwitchHelper's PanelSwitchLayout: an optional layout root for the input area.
// Its direct PanelView children are kept just below its bottom edge and slide up when opened; the
// other children are the content. When a panel (or, detected, the soft keyboard) opens by h px the
// content either moves up by h (contentScrollOutsideEnable(true)) or is shortened by h; with
// moving content, each ContentScrollMeasurer view moves by its own distance instead.
package cn.seltazo.assis.des.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import cn.seltazo.assis.des.panel.interfaces.listener.ContentScrollMeasurerBuilder
import cn.seltazo.assis.des.panel.view.panel.PanelView
import kotlin.math.max
import kotlin.math.min

open class PanelSwitchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    internal var scrollOutside = false
    internal var measurers: List<ContentScrollMeasurerBuilder> = emptyList()

    /** Height taken by the open panel or keyboard (0 when closed). */
    internal var openHeight = 0
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
            applyTranslations()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (scrollOutside || openHeight <= 0) return
        val height = max(0, measuredHeight - paddingTop - paddingBottom - openHeight)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is PanelView || child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val widthSpec = getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width)
            val heightSpec = if (lp.height == LayoutParams.MATCH_PARENT) {
                MeasureSpec.makeMeasureSpec(max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY)
            } else {
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), lp.topMargin + lp.bottomMargin, lp.height)
            }
            child.measure(widthSpec, heightSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val bottomEdge = bottom - top
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !is PanelView) continue
            val childLeft = paddingLeft
            child.layout(childLeft, bottomEdge, childLeft + child.measuredWidth, bottomEdge + child.measuredHeight)
        }
        applyTranslations()
    }

    private fun applyTranslations() {
        val contentShift = if (scrollOutside) -openHeight.toFloat() else 0f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.translationY = if (child is PanelView) {
                if (child.visibility == View.VISIBLE) -child.measuredHeight.toFloat() else 0f
            } else {
                contentShift
            }
        }
        for (measurer in measurers) {
            val view = findViewById<View>(measurer.viewId()) ?: continue
            if (view === this) continue
            if (!scrollOutside || openHeight <= 0) {
                if (view.parent !== this) view.translationY = 0f
                continue
            }
            val distance = min(max(0, measurer.distance(openHeight)), openHeight)
            // The ancestors below this layout already moved by contentShift.
            var ancestorsShift = 0f
            var parent = view.parent
            while (parent is View && parent !== this) {
                ancestorsShift += parent.translationY
                parent = parent.parent
            }
            view.translationY = -distance - ancestorsShift
        }
    }
}
