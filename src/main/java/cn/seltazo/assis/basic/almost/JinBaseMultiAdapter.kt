/*
 * Builds a multi-type list adapter from a JinBaseMultiProviders object, registering its providers
 * at construction and delegating that interface to it. Each row's view type is the itemType of the
 * entity at that position.
 */
package cn.seltazo.assis.basic.almost

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.almost.basic.JinBaseProviderMultiAdapter
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder

abstract class JinBaseMultiAdapter<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, JinBaseViewHolder>>(
    mProviders: JinBaseMultiProviders<T, P>,
    mData: MutableList<T>? = null
) : JinBaseProviderMultiAdapter<T, JinBaseViewHolder>(mData), JinBaseMultiProviders<T, P> by mProviders {

    var lifecycleOwner: LifecycleOwner? = null
        private set

    /**
     * Providers are read once, in list order, during construction.
     */
    init {
        mProviders.listItemProvider().forEach {
            addItemProvider(it)
        }
    }

    fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?){
        this.lifecycleOwner = lifecycleOwner
    }

    override fun getItemType(data: List<T>, position: Int): Int {
        return data[position].itemType
    }

    /**
     * Empties the list in place, then redraws every row.
     */
    fun clears(){
        data.clear()
        notifyDataSetChanged()
    }

    fun getJssRecyclerView(): RecyclerView = recyclerView

}
