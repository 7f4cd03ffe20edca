/*
 * Defines what every pager sub-page supplies: tab icon and title resources, a page id matched
 * against configured buttons, and visibility hooks. An opened status hides the root view by
 * setting its alpha to 0.
 */
package cn.seltazo.assis.apresent.sub_page

import android.view.View

interface PresentPackSubPageIdeal {
    fun title(): Int
    fun icon(): Int
    fun onRootView(): View?

    fun onPageSupportVisible() {}
    fun onPageSupportInvisible() {}

    fun isPageOpened(): Boolean = false
    fun animateDuration() = 500.toLong()
    fun pageId(): Int

    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView()?.alpha = if (mOpenedStatus) 0.toFloat() else 1.toFloat()
    }

}
