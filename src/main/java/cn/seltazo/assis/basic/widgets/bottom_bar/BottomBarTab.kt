package cn.seltazo.assis.basic.widgets.bottom_bar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R

/**
 * One tab of a BottomBar: an icon over a title, with a small red unread dot at the icon's top
 * right. Built in code. Selection is the view's selected state, which reaches the icon (so a
 * state_selected drawable switches) and the title: g_base_primary_color when selected, grey
 * otherwise.
 */
class BottomBarTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mIcon: ImageView
    private val mTitle: TextView
    private val mUnreadDot: View

    /** Index in the BottomBar, set when the tab is added. */
    var tabPosition: Int = -1
        internal set

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val pad = dp(4f)
        setPadding(0, pad, 0, pad)
        isClickable = true

        val iconFrame = FrameLayout(context)
        mIcon = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        iconFrame.addView(mIcon, FrameLayout.LayoutParams(dp(24f), dp(24f), Gravity.CENTER))
        mUnreadDot = View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.RED)
            }
            visibility = View.GONE
        }
        iconFrame.addView(mUnreadDot, FrameLayout.LayoutParams(dp(8f), dp(8f), Gravity.END or Gravity.TOP))
        addView(iconFrame, LayoutParams(dp(30f), dp(26f)))

        mTitle = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.g_base_primary_color), Color.parseColor("#999999"))
                )
            )
        }
        addView(mTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(2f)
        })
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    fun setIconRes(@DrawableRes res: Int): BottomBarTab {
        mIcon.setImageResource(res)
        return this
    }

    fun setTitleRes(@StringRes res: Int): BottomBarTab {
        mTitle.setText(res)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mUnreadDot.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Unselected icons are dimmed, in case the icon has no state_selected variant.
        mIcon.alpha = if (selected) 1f else 0.6f
    }
}
