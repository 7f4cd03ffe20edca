// Stand-in for AndroidAutoSize's DefaultAutoAdaptStrategy: a CustomAdapt target is adapted to its
// own design size, any other target to the global design size; the config's onAdaptListener is
// told before and after.
package cn.seltazo.assis.des.autosize

import android.app.Activity
import cn.seltazo.assis.des.autosize.internal.CustomAdapt

open class DefaultAutoAdaptStrategy : AutoAdaptStrategy {

    override fun applyAdapt(target: Any, activity: Activity) {
        val listener = AutoSizeConfig.getInstance().adaptListener
        listener?.onAdaptBefore(target, activity)
        if (target is CustomAdapt) {
            AutoSize.autoConvertDensity(activity, target.sizeInDp, target.isBaseOnWidth)
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity)
        }
        listener?.onAdaptAfter(target, activity)
    }
}
