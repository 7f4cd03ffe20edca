package cn.seltazo.assis.page_capture

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import cn.seltazo.assis.arentry.ArenTry
import java.lang.ref.WeakReference

/**
 * 页面监听
 *
 * Follows the pages (activities) of the app through the Application's lifecycle callbacks and
 * keeps the one in front; each page shown or left is logged with how long it stayed in front.
 */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "PageListen"

        private var mInstance: PageListen? = null

        @JvmStatic
        @Synchronized
        fun get(): PageListen {
            var instance = mInstance
            if (instance == null) {
                instance = PageListen()
                mInstance = instance
            }
            return instance
        }
    }

    private var isInitialized = false

    // The page in front, held weakly so a finished page is not kept.
    private var mCurrentPage: WeakReference<Activity>? = null
    private var mResumeTime = 0L

    /**
     * Registers the callbacks on the Application; a second call does nothing.
     */
    @Synchronized
    fun initialize() {
        if (isInitialized) return
        isInitialized = true
        ArenTry.getContext().registerActivityLifecycleCallbacks(this)
    }

    private fun pageName(activity: Activity): String = activity.javaClass.simpleName

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "created: ${pageName(activity)}")
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        mCurrentPage = WeakReference(activity)
        mResumeTime = System.currentTimeMillis()
        Log.d(TAG, "page in: ${pageName(activity)}")
    }

    override fun onActivityPaused(activity: Activity) {
        if (mCurrentPage?.get() === activity) {
            val stay = System.currentTimeMillis() - mResumeTime
            Log.d(TAG, "page out: ${pageName(activity)} after ${stay}ms")
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (mCurrentPage?.get() === activity) {
            mCurrentPage = null
        }
        Log.d(TAG, "destroyed: ${pageName(activity)}")
    }
}
