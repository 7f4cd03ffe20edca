// Stand-in for AndroidAutoSize's AutoSize: screen adaptation by rewriting DisplayMetrics, so that
// the design size (in dp) spans the whole screen: density = screen px / design dp. Once set up it
// adapts every Activity as it is created and started (and Fragments, see
// AutoSizeConfig.setCustomFragment) through the configured AutoAdaptStrategy.
package cn.seltazo.assis.des.autosize

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlin.math.roundToInt

object AutoSize {

    /** Sets AutoSize up from any context of the application (safe in every process). */
    @JvmStatic
    fun initCompatMultiProcess(context: Context) {
        val app = context.applicationContext as? Application ?: context as? Application ?: return
        checkAndInit(app)
    }

    /** Sets AutoSize up once: reads the design size, the screen size, and follows activities. */
    @JvmStatic
    fun checkAndInit(application: Application) {
        if (!AutoSizeConfig.getInstance().init(application)) return
        application.registerActivityLifecycleCallbacks(ActivityAdapter)
        application.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                AutoSizeConfig.getInstance().refreshScreenSize()
            }

            override fun onLowMemory() {}
        })
    }

    /**
     * Adapts [activity] (and the application resources) so that [sizeInDp] spans the screen width
     * ([isBaseOnWidth]) or height.
     */
    @JvmStatic
    fun autoConvertDensity(activity: Activity?, sizeInDp: Float, isBaseOnWidth: Boolean) {
        if (activity == null) return
        convert(activity.resources, sizeInDp, isBaseOnWidth)
        convert(activity.application?.resources, sizeInDp, isBaseOnWidth)
    }

    /** Adapts [activity] to the global design size, when one is configured. */
    internal fun autoConvertDensityOfGlobal(activity: Activity?) {
        if (activity == null) return
        val size = globalDesignSize()
        if (size <= 0f) return
        autoConvertDensity(activity, size, AutoSizeConfig.getInstance().baseOnWidth)
    }

    internal fun globalDesignSize(): Float {
        val config = AutoSizeConfig.getInstance()
        return (if (config.baseOnWidth) config.designWidthInDp else config.designHeightInDp).toFloat()
    }

    internal fun convert(resources: Resources?, sizeInDp: Float, isBaseOnWidth: Boolean) {
        if (resources == null || sizeInDp <= 0f) return
        val config = AutoSizeConfig.getInstance()
        val metrics = resources.displayMetrics
        val screenPx = if (isBaseOnWidth) {
            config.screenWidth.takeIf { it > 0 } ?: metrics.widthPixels
        } else {
            config.screenHeight.takeIf { it > 0 } ?: metrics.heightPixels
        }
        if (screenPx <= 0) return
        val density = screenPx / sizeInDp
        val system = Resources.getSystem().displayMetrics
        val fontRatio = if (config.excludeFontScale || system.density <= 0f) 1f else system.scaledDensity / system.density
        if (config.unitsManager.supportDP) {
            metrics.density = density
            metrics.densityDpi = (density * 160).roundToInt()
        }
        if (config.unitsManager.supportSP) {
            @Suppress("DEPRECATION")
            metrics.scaledDensity = density * fontRatio
        }
    }

    private fun adapt(target: Any, activity: Activity) {
        AutoSizeConfig.getInstance().autoAdaptStrategy.applyAdapt(target, activity)
    }

    private object ActivityAdapter : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (AutoSizeConfig.getInstance().customFragment && activity is FragmentActivity) {
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentAdapter, true)
            }
            adapt(activity, activity)
        }

        override fun onActivityStarted(activity: Activity) = adapt(activity, activity)
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private object FragmentAdapter : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            val activity = f.activity ?: return
            adapt(f, activity)
        }
    }
}
