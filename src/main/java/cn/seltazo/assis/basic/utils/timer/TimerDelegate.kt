/*
 * Runs a one-second java.util.Timer on its own thread and passes each tick and the final expiry to
 * listeners on the main thread. Callers chain the setters to set listeners, duration and count
 * direction, then call startTimer. Each tick adds milliseconds to mCounter and reports whole
 * seconds. Expiry calls stopTimer, which cancels the timer and clears every setting, including the
 * listeners, so a reused instance must be configured again before the next start.
 */
package cn.seltazo.assis.basic.utils.timer

import androidx.arch.core.executor.ArchTaskExecutor

import java.util.Timer
import java.util.TimerTask

class TimerDelegate private constructor() {

    companion object {
        const val COUNT_DOWN_INTERVAL = 1000L

        fun newInstance() = TimerDelegate()
    }

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mCounter = 0L
    private var delay = 0L
    private var mITimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null
    private var mDuration = 0L
    private var isOnCountDown = false


    fun setTimerListener(timerListener: ITimerListener?): TimerDelegate {
        mITimerListener = timerListener
        return this
    }

    fun setEndTimerListener(endTimerListener: EndTimerListener?): TimerDelegate {
        mEndTimerListener = endTimerListener
        return this
    }

    /**
     * Stored in milliseconds to match mCounter, so 5 seconds becomes 5000.
     */
    fun setDuration(second: Long): TimerDelegate {
        mDuration = second * 1000
        return this
    }

    fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
        isOnCountDown = isCountDown
        return this
    }


    /**
     * Ignored while a timer already exists. With a 3-second duration, ticks report 2, 1, 0 when
     * counting down or 1, 2, 3 when counting up; the fourth tick (4000 > 3000) ends it. A zero
     * duration ends on the first tick without any onTimer call.
     */
    fun startTimer() {
        if (timer != null) return

        timer = Timer(this@TimerDelegate::class.java.name)
        val task = object : TimerTask() {
            override fun run() {
                mCounter += COUNT_DOWN_INTERVAL
                if (mCounter > mDuration) {
                    onTheEnd()
                } else {
                    val seconds =
                        if (isOnCountDown) (mDuration - mCounter) / 1000 else mCounter / 1000
                    onTimer(seconds)
                }
            }
        }
        timerTask = task
        timer?.schedule(task, delay, COUNT_DOWN_INTERVAL)
    }

    private fun onTheEnd() {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mEndTimerListener?.onTheEnd()
            stopTimer()
        }
    }

    private fun onTimer(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mITimerListener?.onTimer(counter)
        }
    }


    fun stopTimer() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        mCounter = 0L
        delay = 0L
        mDuration = 0L
        isOnCountDown = false
        mITimerListener = null
        mEndTimerListener = null
    }
}
