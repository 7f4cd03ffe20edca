package cn.seltazo.assis.basic.widgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of BottomBarTabs (a column when the XML sets android:orientation="vertical"), each taking
 * an equal share. Exactly one tab is selected: the first one added, until another is chosen by a
 * tap or by setCurrentItem. A change calls the listener's onTabUnselected(old) and then
 * onTabSelected(new, old); choosing the selected tab again calls onTabReselected.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs: MutableList<BottomBarTab> = mutableListOf()
    private var mListener: OnTabSelectedListener? = null

    /** Index of the selected tab, -1 while there is none. */
    var currentItemPosition: Int = -1
        private set

    init {
        if (attrs?.getAttributeValue(ANDROID_NS, "orientation") == null) {
            orientation = HORIZONTAL
        }
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.tabPosition = position
        tab.setOnClickListener { onTabClick(position) }
        val params = if (orientation == HORIZONTAL) {
            LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        } else {
            LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        }
        addView(tab, params)
        mTabs.add(tab)
        if (currentItemPosition < 0) {
            currentItemPosition = 0
            tab.isSelected = true
        } else {
            tab.isSelected = false
        }
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    /** Selects the tab at `position` as a tap would; an index with no tab is ignored. */
    fun setCurrentItem(position: Int) {
        onTabClick(position)
    }

    private fun onTabClick(position: Int) {
        if (position !in mTabs.indices) return
        val pre = currentItemPosition
        if (pre == position) {
            mListener?.onTabReselected(position)
            return
        }
        currentItemPosition = position
        if (pre in mTabs.indices) {
            mTabs[pre].isSelected = false
        }
        mTabs[position].isSelected = true
        if (pre >= 0) mListener?.onTabUnselected(pre)
        mListener?.onTabSelected(position, pre)
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
