/*
 * Lazily created process-wide holder for one GameConfigBean; config stays null until something
 * assigns it.
 */
package cn.seltazo.assis.basic.utils

class GameConfigHolder {

    private constructor()

    companion object {
        private var mHolder: GameConfigHolder? = null
        val instance get() = mHolder ?: GameConfigHolder().also { mHolder = it }
    }

    var config: GameConfigBean? = null
}
