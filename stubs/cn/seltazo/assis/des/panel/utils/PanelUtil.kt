// Stand-in for PanelSwitchHelper's utils: the top-level hideSoftInput(Activity) the SDK imports.
package cn.seltazo.assis.des.panel.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Closes the soft keyboard of [activity]'s window. */
fun hideSoftInput(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    val token = activity.currentFocus?.windowToken ?: activity.window?.decorView?.windowToken ?: return
    imm.hideSoftInputFromWindow(token, 0)
}
