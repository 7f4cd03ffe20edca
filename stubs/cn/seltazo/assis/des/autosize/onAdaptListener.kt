// Stand-in for AndroidAutoSize's onAdaptListener: told before and after AutoSize adapts the
// density for a target (an Activity or a Fragment) by the adapt strategy.
package cn.seltazo.assis.des.autosize

import android.app.Activity

@Suppress("ClassName")
interface onAdaptListener {
    fun onAdaptBefore(target: Any?, activity: Activity?)
    fun onAdaptAfter(target: Any?, activity: Activity?)
}
