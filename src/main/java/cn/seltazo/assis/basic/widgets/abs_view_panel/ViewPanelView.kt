/*
 * A FrameLayout that starts out GONE and carries a link to a previous ViewPanelView plus two
 * nullable proxies.
 */
package cn.seltazo.assis.basic.widgets.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class ViewPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        visibility = View.GONE
    }

    var mPreView: ViewPanelView? = null

    var mCurrentProxy: ViewPanelProxy? = null

    var mProxy: ViewPanelProxy? = null
}
