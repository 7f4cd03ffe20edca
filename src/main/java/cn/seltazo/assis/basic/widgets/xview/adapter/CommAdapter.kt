package cn.seltazo.assis.basic.widgets.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * An XBaseAdapter over a list: each item is inflated from `layoutId` into the host layout
 * (XGridLayout / XFlowLayout) and bound in `convert` through an XQuickViewHolder. Every change of
 * `data` made through the methods below notifies the host, which rebuilds its children.
 */
abstract class CommAdapter<T>(
    protected val mContext: Context,
    @LayoutRes private val layoutId: Int
) : XBaseAdapter() {

    private val mData: MutableList<T> = mutableListOf()

    /** The items shown, in order. */
    val data: MutableList<T>
        get() = mData

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = mData.size

    override fun getView(position: Int, parent: ViewGroup?): View {
        val view = LayoutInflater.from(mContext).inflate(layoutId, parent, false)
        convert(XQuickViewHolder(view), mData.getOrNull(position), position)
        return view
    }

    /** Replaces every item; null clears the list. */
    fun replaceAll(list: List<T>?) {
        // Copied first, so passing `data` itself does not clear what is being added.
        val items = list?.toList()
        mData.clear()
        if (items != null) mData.addAll(items)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        mData.add(item)
        notifyDataSetChanged()
    }

    fun addFirst(item: T) {
        mData.add(0, item)
        notifyDataSetChanged()
    }

    fun clear() {
        mData.clear()
        notifyDataSetChanged()
    }
}
