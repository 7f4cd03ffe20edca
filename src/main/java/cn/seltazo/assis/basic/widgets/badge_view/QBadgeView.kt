/*
 * Draws a count badge over another view and handles placing itself in that view's hierarchy.
 * setBadgeNumber turns the count into display text, where null draws nothing and an empty string
 * draws a dot. Every setter stores its value in px and invalidates, so onDraw rebuilds the badge
 * rectangle from the current fields. Placement relies on this view having the same bounds as the
 * target: bindTarget adds it with MATCH_PARENT params into a FrameLayout that the target fills.
 */
package cn.seltazo.assis.basic.widgets.badge_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A view that draws a red (by default) rounded badge with a count over a target view.
 *
 * bindTarget: when the target is a FrameLayout the badge is added inside it, filling it; otherwise
 * the target is wrapped, at its place and with its layout params, in a FrameLayout holding the
 * target and the badge. Binding a new badge to a target that already carries one replaces it.
 * The badge is drawn within the target at the badge gravity plus the gravity offset.
 */
class QBadgeView(context: Context) : View(context), Badge {

    private val mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBadgeRect = RectF()

    private var mBadgeNumber = 0
    private var mBadgeText: String? = null
    /**
     * These defaults are converted to px once, with the display metrics at construction, like
     * every later dp or sp value.
     */
    private var mBadgePadding = dp(5f)
    private var mGravityOffsetX = dp(1f)
    private var mGravityOffsetY = dp(1f)
    private var mBadgeGravity = Gravity.END or Gravity.TOP

    init {
        mBackgroundPaint.color = 0xFFE84E40.toInt()
        mBackgroundPaint.style = Paint.Style.FILL
        mTextPaint.color = Color.WHITE
        mTextPaint.textSize = dp(11f)
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.textAlign = Paint.Align.CENTER
        // bindTarget calls addView without params, so these MATCH_PARENT params make the badge
        // fill its container, and onDraw can use its own size as the target's.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    override fun setBadgeNumber(badgeNumber: Int): Badge {
        mBadgeNumber = badgeNumber
        // For example, -3 gives "" (a dot), 0 gives null (nothing drawn), 42 gives "42", and 150
        // gives "99+".
        mBadgeText = when {
            badgeNumber < 0 -> ""
            badgeNumber == 0 -> null
            badgeNumber > 99 -> "99+"
            else -> badgeNumber.toString()
        }
        invalidate()
        return this
    }

    override fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge {
        mTextPaint.textSize = if (isSpValue) sp(size) else size
        invalidate()
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        mGravityOffsetX = if (isDpValue) dp(offsetX) else offsetX
        mGravityOffsetY = if (isDpValue) dp(offsetY) else offsetY
        invalidate()
        return this
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge {
        mBadgePadding = if (isDpValue) dp(padding) else padding
        invalidate()
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        mBadgeGravity = gravity
        invalidate()
        return this
    }

    override fun setBadgeBackgroundColor(color: Int): Badge {
        mBackgroundPaint.color = color
        invalidate()
        return this
    }

    override fun bindTarget(targetView: View?): Badge {
        (parent as? ViewGroup)?.removeView(this)
        if (targetView == null) return this
        if (targetView is FrameLayout && targetView !is BadgeContainer) {
            removeBadges(targetView)
            targetView.addView(this)
            return this
        }
        // A target with no ViewGroup parent cannot be wrapped, so the badge stays unattached.
        val targetParent = targetView.parent as? ViewGroup ?: return this
        // The target was wrapped by an earlier bind, so that container is reused and only its
        // older badges are dropped.
        if (targetParent is BadgeContainer) {
            removeBadges(targetParent)
            targetParent.addView(this)
            return this
        }
        // Wrap the target: the container takes its place, index and layout params.
        val index = targetParent.indexOfChild(targetView)
        // The layout params are read before removeView, and the container takes them so the parent
        // lays it out where the target was.
        val params = targetView.layoutParams
        targetParent.removeView(targetView)
        val container = BadgeContainer(context)
        targetParent.addView(container, index, params)
        container.addView(
            targetView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        container.addView(this)
        return this
    }

    private fun removeBadges(group: ViewGroup) {
        // The loop walks backwards so that removing a child does not shift the indices still to be
        // visited.
        for (i in group.childCount - 1 downTo 0) {
            val child = group.getChildAt(i)
            if (child is QBadgeView && child !== this) group.removeView(child)
        }
    }

    override fun hide(animate: Boolean) {
        // The text becomes null, so the view draws nothing if it is bound again before a new
        // number is set.
        setBadgeNumber(0)
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = mBadgeText ?: return
        // The badge fills the target (or the target's wrapper), so its own bounds are the target's.
        val areaLeft = 0f
        val areaTop = 0f
        val areaRight = width.toFloat()
        val areaBottom = height.toFloat()

        val fm = mTextPaint.fontMetrics
        val textHeight = fm.descent - fm.ascent
        val badgeHeight: Float
        val badgeWidth: Float
        // An empty text means a negative count was set.
        if (text.isEmpty()) {
            // A dot.
            badgeHeight = mBadgePadding * 2
            badgeWidth = badgeHeight
        } else {
            // For example, with a 10 px padding and a 30 px text height, badgeHeight is 40. "7"
            // measuring 12 px gives max(40, 32) = 40, a circle. "99+" measuring 40 px gives 60, a
            // pill.
            badgeHeight = textHeight + mBadgePadding
            badgeWidth = maxOf(badgeHeight, mTextPaint.measureText(text) + mBadgePadding * 2)
        }

        // START and END are resolved to LEFT and RIGHT for the layout direction, so the mask
        // comparisons below match.
        val gravity = Gravity.getAbsoluteGravity(mBadgeGravity, layoutDirection)
        val left = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> areaLeft + mGravityOffsetX
            // For example, a width of 200, an offset of 2 and a badgeWidth of 40 give left = 158.
            Gravity.RIGHT -> areaRight - mGravityOffsetX - badgeWidth
            else -> (areaLeft + areaRight - badgeWidth) / 2f + mGravityOffsetX
        }
        val top = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> areaTop + mGravityOffsetY
            Gravity.BOTTOM -> areaBottom - mGravityOffsetY - badgeHeight
            else -> (areaTop + areaBottom - badgeHeight) / 2f + mGravityOffsetY
        }
        mBadgeRect.set(left, top, left + badgeWidth, top + badgeHeight)
        // badgeWidth is never less than badgeHeight, so half the height rounds both ends into
        // semicircles.
        val radius = badgeHeight / 2f
        canvas.drawRoundRect(mBadgeRect, radius, radius, mBackgroundPaint)
        if (text.isNotEmpty()) {
            // ascent is negative, so this centres the glyph box vertically. For example, ascent
            // -24 and descent 6 put the baseline 9 px below centerY.
            val baseline = mBadgeRect.centerY() - (fm.ascent + fm.descent) / 2f
            canvas.drawText(text, mBadgeRect.centerX(), baseline, mTextPaint)
        }
    }

    /** The FrameLayout that wraps a non-FrameLayout target together with its badge. */
    private class BadgeContainer(context: Context) : FrameLayout(context)
}
