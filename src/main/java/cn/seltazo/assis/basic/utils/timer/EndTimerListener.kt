/*
 * Callback that TimerDelegate invokes on the main thread when its duration runs out.
 */
package cn.seltazo.assis.basic.utils.timer

interface EndTimerListener {
    fun onTheEnd()
}
