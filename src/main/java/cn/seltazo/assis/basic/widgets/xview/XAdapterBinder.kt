package cn.seltazo.assis.basic.widgets.xview

import android.content.Context
import android.content.ContextWrapper
import android.database.DataSetObserver
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import cn.seltazo.assis.basic.widgets.xview.adapter.XBaseAdapter

/**
 * Shared by XGridLayout and XFlowLayout: keeps the host's children equal to the adapter's first
 * `maxItem` views. Every notifyDataSetChanged of the adapter rebuilds the children. The data
 * observer is dropped when the host's LifecycleOwner (its activity) is destroyed, through
 * XViewLifeCycleObserverAdapter.
 */
internal class XAdapterBinder(private val mHost: ViewGroup) : XViewLifeCycleObserver {

    private var mAdapter: XBaseAdapter? = null
    private var mLifecycleOwner: LifecycleOwner? = null
    private var mLifecycleObserver: XViewLifeCycleObserverAdapter? = null

    /** Largest number of adapter items shown; unlimited until setMaxItem is called. */
    var maxItem: Int = Int.MAX_VALUE
        set(value) {
            field = value.coerceAtLeast(0)
            rebuild()
        }

    private val mObserver = object : DataSetObserver() {
        override fun onChanged() {
            rebuild()
        }

        override fun onInvalidated() {
            rebuild()
        }
    }

    fun setAdapter(adapter: XBaseAdapter?) {
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter?.registerDataSetObserver(mObserver)
        rebuild()
    }

    fun rebuild() {
        val adapter = mAdapter ?: return
        mHost.removeAllViews()
        val count = minOf(adapter.count, maxItem)
        for (i in 0 until count) {
            mHost.addView(adapter.getView(i, mHost))
        }
    }

    /** Called from the host's onAttachedToWindow: follows the activity's lifecycle once. */
    fun onAttached() {
        if (mLifecycleOwner != null) return
        val owner = findOwner(mHost.context) ?: return
        mLifecycleOwner = owner
        XViewLifeCycleObserverAdapter(owner, this).also {
            mLifecycleObserver = it
            owner.lifecycle.addObserver(it)
        }
    }

    private fun findOwner(context: Context?): LifecycleOwner? {
        var c = context
        while (c != null) {
            if (c is LifecycleOwner) return c
            c = if (c is ContextWrapper) c.baseContext else null
        }
        return null
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mAdapter?.unregisterDataSetObserver(mObserver)
        mLifecycleObserver?.let { owner.lifecycle.removeObserver(it) }
        mLifecycleObserver = null
    }
}
