// Stand-in for AndroidAutoSize's utils.ScreenUtils: the full size of the device screen in pixels.
package cn.seltazo.assis.des.autosize.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ScreenUtils {

    /** {width, height} of the whole display in pixels (system bars included). */
    @JvmStatic
    fun getScreenSize(context: Context): IntArray {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager != null) {
            val point = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(point)
            if (point.x > 0 && point.y > 0) return intArrayOf(point.x, point.y)
        }
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
