package cn.seltazo.assis.basic.widgets.xview

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards events with the constructor's owner, not the dispatching one; a null observer turns
 * every callback into a no-op.
 */
class XViewLifeCycleObserverAdapter(
    private val mLifecycleOwner: LifecycleOwner,
    private val mObserver: XViewLifeCycleObserver?
) :
    LifecycleEventObserver {

    // DefaultLifecycleObserver (lifecycle-common-java8) is not in the build's lifecycle 2.3.1, so
    // the events arrive here and go to the methods below.
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onStart(source)
            Lifecycle.Event.ON_STOP -> onStop(source)
            Lifecycle.Event.ON_DESTROY -> onDestroy(source)
            else -> {}
        }
    }

    fun onStart(owner: LifecycleOwner) {
        mObserver?.onStart(mLifecycleOwner)
    }

    fun onStop(owner: LifecycleOwner) {
        mObserver?.onStop(mLifecycleOwner)
    }

    fun onDestroy(owner: LifecycleOwner) {
        mObserver?.onDestroy(mLifecycleOwner)
    }
}
