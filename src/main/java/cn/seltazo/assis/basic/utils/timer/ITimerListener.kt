/*
 * Per-tick callback from TimerDelegate on the main thread, given whole seconds elapsed or
 * remaining.
 */
package cn.seltazo.assis.basic.utils.timer

interface ITimerListener {
    fun onTimer(counter: Long)
}
