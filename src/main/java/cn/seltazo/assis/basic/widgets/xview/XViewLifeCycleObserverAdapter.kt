/*
 * Forwards start, stop and destroy events from a DefaultLifecycleObserver registration to an
 * XViewLifeCycleObserver. The owner passed on is always the one given to the constructor, not the
 * event's owner. A null observer makes every event a no-op.
 */
package cn.seltazo.assis.basic.widgets.xview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class XViewLifeCycleObserverAdapter(
    private val mLifecycleOwner: LifecycleOwner,
    private val mObserver: XViewLifeCycleObserver?
) :
    DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        mObserver?.onStart(mLifecycleOwner)
    }

    override fun onStop(owner: LifecycleOwner) {
        mObserver?.onStop(mLifecycleOwner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mObserver?.onDestroy(mLifecycleOwner)
    }
}
