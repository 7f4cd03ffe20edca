/*
 * Start, stop and destroy callbacks that XViewLifeCycleObserverAdapter forwards to, each receiving
 * the adapter's stored owner.
 */
package cn.seltazo.assis.basic.widgets.xview

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

interface XViewLifeCycleObserver : LifecycleObserver {
    fun onStart(owner: LifecycleOwner)
    fun onStop(owner: LifecycleOwner)
    fun onDestroy(owner: LifecycleOwner)
}
