// Stand-in for AndroidAutoSize's AutoSizeConfig: the settings AutoSize adapts with (global design
// size, screen size, font-scale handling, strategy, listener, units). The global design size is
// read, as AutoSize does, from the application's <meta-data> design_width_in_dp and
// design_height_in_dp; without them only CustomAdapt targets are adapted.
package cn.seltazo.assis.des.autosize

import android.app.Application
import android.content.pm.PackageManager
import cn.seltazo.assis.des.autosize.unit.UnitsManager
import cn.seltazo.assis.des.autosize.utils.ScreenUtils

class AutoSizeConfig private constructor() {

    companion object {
        private const val KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp"
        private const val KEY_DESIGN_HEIGHT_IN_DP = "design_height_in_dp"

        private val sInstance: AutoSizeConfig by lazy { AutoSizeConfig() }

        @JvmStatic
        fun getInstance(): AutoSizeConfig = sInstance
    }

    internal var application: Application? = null
        private set
    internal var designWidthInDp = 0
        private set
    internal var designHeightInDp = 0
        private set
    internal var baseOnWidth = true
        private set
    internal var excludeFontScale = false
        private set
    internal var customFragment = false
        private set
    internal var autoAdaptStrategy: AutoAdaptStrategy = DefaultAutoAdaptStrategy()
        private set
    internal var adaptListener: onAdaptListener? = null
        private set

    private var mScreenWidth = 0
    private var mScreenHeight = 0

    val unitsManager = UnitsManager()

    /** Screen width in pixels that design sizes map onto (0 until known). */
    val screenWidth: Int get() = mScreenWidth

    /** Screen height in pixels that design sizes map onto (0 until known). */
    val screenHeight: Int get() = mScreenHeight

    fun setScreenWidth(screenWidth: Int): AutoSizeConfig {
        mScreenWidth = screenWidth
        return this
    }

    fun setScreenHeight(screenHeight: Int): AutoSizeConfig {
        mScreenHeight = screenHeight
        return this
    }

    /** True: Fragments are adapted as they are created (CustomAdapt ones to their own size). */
    fun setCustomFragment(customFragment: Boolean): AutoSizeConfig {
        this.customFragment = customFragment
        return this
    }

    fun setAutoAdaptStrategy(strategy: AutoAdaptStrategy): AutoSizeConfig {
        autoAdaptStrategy = strategy
        return this
    }

    /** True: sp ignores the system font scale (sp == dp). */
    fun setExcludeFontScale(excludeFontScale: Boolean): AutoSizeConfig {
        this.excludeFontScale = excludeFontScale
        return this
    }

    /** True: the global design size is a width; false: a height. */
    fun setBaseOnWidth(baseOnWidth: Boolean): AutoSizeConfig {
        this.baseOnWidth = baseOnWidth
        return this
    }

    fun setOnAdaptListener(listener: onAdaptListener?): AutoSizeConfig {
        adaptListener = listener
        return this
    }

    /** First call wins; returns false when already set up. */
    internal fun init(application: Application): Boolean {
        if (this.application != null) return false
        this.application = application
        try {
            val info = application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            info.metaData?.let { meta ->
                designWidthInDp = meta.getInt(KEY_DESIGN_WIDTH_IN_DP, 0)
                designHeightInDp = meta.getInt(KEY_DESIGN_HEIGHT_IN_DP, 0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // No package info: only CustomAdapt targets will be adapted.
        }
        refreshScreenSize()
        return true
    }

    internal fun refreshScreenSize() {
        val app = application ?: return
        val size = ScreenUtils.getScreenSize(app)
        mScreenWidth = size[0]
        mScreenHeight = size[1]
    }
}
