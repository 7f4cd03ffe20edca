// Stand-in for XPopup's XPopupUtils: the one helper the SDK calls.
package cn.seltazo.assis.des.xpopup.util

import android.view.Window

object XPopupUtils {

    /** Height in pixels of the status bar of [window]'s display (the system dimension). */
    @JvmStatic
    fun getStatusBarHeight(window: Window): Int {
        val resources = window.context.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
