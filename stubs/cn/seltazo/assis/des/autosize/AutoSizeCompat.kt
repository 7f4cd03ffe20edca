// Stand-in for AndroidAutoSize's AutoSizeCompat: re-applies the global design size to a Resources
// object (for code paths that read resources outside the activity callbacks).
package cn.seltazo.assis.des.autosize

import android.content.res.Resources

object AutoSizeCompat {

    /** Applies the global design size to [resources]; no-op when no design size is configured. */
    @JvmStatic
    fun autoConvertDensityOfGlobal(resources: Resources?) {
        val size = AutoSize.globalDesignSize()
        if (size <= 0f) return
        AutoSize.convert(resources, size, AutoSizeConfig.getInstance().baseOnWidth)
    }
}
