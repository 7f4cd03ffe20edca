package cn.seltazo.assis.basic.utils

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Small event bus by key, built on LiveData so observers follow their owner's lifecycle: they
 * receive events only while the owner is started and are dropped when it is destroyed.
 *
 * EventNotify.instance.with("To_Refresh").observerSticky(fragment, true) { refresh() }
 * EventNotify.getInstance().with("To_Refresh").postStickyData("")
 *
 * Every channel keeps its last event. A sticky observer also receives that last event when it
 * subscribes; a non-sticky one receives only events posted after it subscribed.
 */
class EventNotify private constructor() {

    private val mChannels = HashMap<String, Channel>()

    fun with(key: String): Channel {
        synchronized(mChannels) {
            return mChannels.getOrPut(key) { Channel() }
        }
    }

    class Channel internal constructor() {

        private class Event(val version: Int, val value: Any?)

        private val mData = MutableLiveData<Event>()
        private var mVersion = 0

        /**
         * Posts from any thread; on the main thread observers are called at once.
         */
        fun postStickyData(value: Any?) {
            val event = synchronized(this) { Event(++mVersion, value) }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mData.value = event
            } else {
                mData.postValue(event)
            }
        }

        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (Any?) -> Unit) {
            val since = synchronized(this) { mVersion }
            mData.observe(owner, Observer { event ->
                if (event != null && (sticky || event.version > since)) {
                    observer(event.value)
                }
            })
        }
    }

    companion object {
        @JvmField
        val instance = EventNotify()

        @JvmStatic
        fun getInstance(): EventNotify = instance
    }
}
