package cn.seltazo.assis.basic.almost.basic

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * BRVAH item provider whose rows are [JinBaseViewHolder]s: subclasses give itemViewType and
 * layoutId, bind in convert(helper: VH?, item) and may use onViewAttachedToWindow(holder: VH).
 * adapter is the owning [JinBaseProviderMultiAdapter], whose attachFragment is the fragment
 * showing the list.
 */
abstract class JinBaseItemProvider<T, VH : JinBaseViewHolder> : BaseItemProvider<T>() {

    @Suppress("UNCHECKED_CAST")
    val adapter: JinBaseProviderMultiAdapter<T, VH>?
        @JvmName("getJinAdapter")
        get() = getAdapter() as? JinBaseProviderMultiAdapter<T, VH>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return JinBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    @Suppress("UNCHECKED_CAST")
    final override fun convert(helper: BaseViewHolder, item: T) {
        convert(helper as? VH, item)
    }

    abstract fun convert(helper: VH?, item: T)

    @Suppress("UNCHECKED_CAST")
    final override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        (holder as? VH)?.let { onViewAttachedToWindow(it) }
    }

    open fun onViewAttachedToWindow(holder: VH) {}
}
