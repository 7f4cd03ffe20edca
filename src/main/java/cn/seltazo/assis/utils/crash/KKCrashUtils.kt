package cn.seltazo.assis.utils.crash

import android.content.Context
import android.os.Build
import android.util.Log
import cn.seltazo.assis.utils.KKUtil
import com.blankj.utilcode.util.AppUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃日志
 *
 * An uncaught-exception handler: it saves a crash log (time, app and device, thread, stack
 * trace) through KKUtil.saveCrash, which the next start uploads to /error (uploadStoredCrash), and
 * then hands the exception on to the handler that was there before, so the app ends as usual.
 */
class KKCrashUtils private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        private const val TAG = "KKCrashUtils"

        private var mInstance: KKCrashUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): KKCrashUtils {
            var instance = mInstance
            if (instance == null) {
                instance = KKCrashUtils()
                mInstance = instance
            }
            return instance
        }
    }

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mContext: Context? = null

    /**
     * Installs the handler; a second call only updates the context.
     */
    fun init(context: Context) {
        mContext = context.applicationContext ?: context
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current === this) return
        mDefaultHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            KKUtil.saveCrash(crashLog(thread, ex))
        } catch (e: Throwable) {
            // Saving must never hide the crash itself.
            Log.e(TAG, "saving the crash log failed", e)
        }
        val handler = mDefaultHandler
        if (handler != null) {
            handler.uncaughtException(thread, ex)
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(10)
        }
    }

    private fun crashLog(thread: Thread, ex: Throwable): String {
        val writer = StringWriter()
        PrintWriter(writer).use { ex.printStackTrace(it) }
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        val packageName = mContext?.packageName ?: ""
        return buildString {
            append("time: ").append(time).append('\n')
            append("app: ").append(packageName)
            append(' ').append(AppUtils.getAppVersionName())
            append(" (").append(AppUtils.getAppVersionCode()).append(")\n")
            append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            append(", Android ").append(Build.VERSION.RELEASE)
            append(" (API ").append(Build.VERSION.SDK_INT).append(")\n")
            append("thread: ").append(thread.name).append('\n')
            append(writer.toString())
        }
    }
}
