package cn.seltazo.assis.basic.utils

import android.content.Context

/**
 * Plain-function form of [Context.hideSysUI] (kept in its own file so the two do not share one
 * JVM signature): hideSysUI(activity) makes the bars of an AppCompatActivity transparent and full
 * screen; any other or null context does nothing.
 */
fun hideSysUI(context: Context?) {
    context?.hideSysUI()
}
