/*
 * A base activity that keeps layout sizes independent of user settings. It pins the font scale to
 * 1 and applies the autosize global density conversion, which is based on the width in
 * R.integer.g_base_screen_width. The conversion runs in onCreate and again on every main-thread
 * getResources call. The keyboard pans the window instead of resizing it, and system UI is hidden
 * again on each resume.
 */
package cn.seltazo.assis.basic

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.des.autosize.AutoSizeCompat
import cn.seltazo.assis.des.autosize.internal.CustomAdapt

open class JinBaseActivityJin : JinSupportActivity(), CustomAdapt {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }

    private fun hideSysUIs() {
        hideSysUI(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Resetting before super applies the configuration keeps a system font-size change from
        // reaching this activity.
        if (newConfig.fontScale != 1f)
            newConfig.fontScale = 1f
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources.configuration.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.fontScale = 1f//设置默认
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) { //如果在主线程中，则主动调用 autoConvertDensityOfGlobal()
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        return resources
    }


    override fun getSizeInDp(): Float {
        return JinContext.getContext().resources.getInteger(R.integer.g_base_screen_width) * 1.0f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }
}
