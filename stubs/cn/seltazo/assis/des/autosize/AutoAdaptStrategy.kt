// Stand-in for AndroidAutoSize's AutoAdaptStrategy: how AutoSize adapts each created Activity
// (and, with AutoSizeConfig.setCustomFragment(true), each created Fragment).
package cn.seltazo.assis.des.autosize

import android.app.Activity

interface AutoAdaptStrategy {
    fun applyAdapt(target: Any, activity: Activity)
}
