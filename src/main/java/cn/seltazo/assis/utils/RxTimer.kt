/*
 * Runs one repeating callback on the main thread through a shared instance. interval starts a
 * Timer and is ignored while one is active. cancel stops it and clears the guard so interval can
 * start again.
 */
package cn.seltazo.assis.utils

import androidx.arch.core.executor.ArchTaskExecutor
import cn.seltazo.assis.arentry.ArenTry
import java.util.Timer
import java.util.TimerTask

class RxTimer private constructor() {
    private var timer: Timer? = null
    private var isInterval = false

    fun interval(milliSeconds: Long, call: (time: Long) -> Unit) {
        if (isInterval) {
            return
        }
        isInterval = true
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        timer = Timer(
            "RxTimer_${ArenTry.getConfigurator().gameId}",
            true
        )//创建定时器
        // Fixed-rate scheduling fires the first tick at once. Each tick posts to the main thread
        // and passes wall-clock milliseconds, not elapsed time.
        timer?.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        //因为此方法默认是运行在子线程中，所以需要使用到
                        //ArchTaskExecutor切换到主线程中，然后执行回调方法
                        call(System.currentTimeMillis())
                    }


                }
            },
            0,   //表示延迟多少毫秒执行，设置为 0 表示不延迟，立即执行
            milliSeconds //循环间隔时间
        )
    }

    fun cancel() {
        isInterval = false
        timer?.cancel()
        timer = null
    }

    companion object {
        private var mRxTimer: RxTimer? = null
        private const val TAG = "RxTimer"

        @JvmStatic
        fun getInstance(): RxTimer {
            // Lazily creates one instance on first call and returns it after that.
            return mRxTimer ?: RxTimer().also { mRxTimer = it }
        }
    }
}
