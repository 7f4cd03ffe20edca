package cn.seltazo.assis.basic.almost.basic

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * BRVAH multi-type adapter whose providers are [JinBaseItemProvider]s (rows of type VH). The
 * fragment showing the list is attached with attachFragment(fragment) and read by the providers
 * as adapter?.attachFragment, e.g. to size popups to it; detachFragment() drops it. It has the
 * load-more module JinMultiListFragmentJin sets up, as JinBaseQuickAdapter does.
 */
abstract class JinBaseProviderMultiAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseProviderMultiAdapter<T>(data), LoadMoreModule {

    var attachFragment: Fragment? = null
        private set

    fun attachFragment(fragment: Fragment?) {
        attachFragment = fragment
    }

    fun detachFragment() {
        attachFragment = null
    }
}
