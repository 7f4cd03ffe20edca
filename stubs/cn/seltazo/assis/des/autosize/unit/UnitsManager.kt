// Stand-in for AndroidAutoSize's UnitsManager: which units AutoSize adapts. dp follows the adapted
// DisplayMetrics.density, sp follows DisplayMetrics.scaledDensity.
package cn.seltazo.assis.des.autosize.unit

class UnitsManager {
    internal var supportDP = true
    internal var supportSP = true

    fun setSupportDP(supportDP: Boolean): UnitsManager {
        this.supportDP = supportDP
        return this
    }

    fun setSupportSP(supportSP: Boolean): UnitsManager {
        this.supportSP = supportSP
        return this
    }
}
