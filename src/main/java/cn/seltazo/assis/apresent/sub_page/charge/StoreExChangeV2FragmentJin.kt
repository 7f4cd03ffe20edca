/*
 * A charge sub-page fragment that, on lazy init, sets its title and builds a
 * StoreExChangeV3ViewPanel over the root container. It registers the panel with that container and
 * shows the panel's apply-order text on a button, which opens ChargeFragmentJinSimpleListFragment.
 * Visibility callbacks drive the panel: becoming visible calls onFirstLoading, and becoming
 * invisible calls resetFirstLoading. onPageOpenedStatus stores an opened flag that isPageOpened
 * returns.
 */
package cn.seltazo.assis.apresent.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.PresentPackSubPageIdeal
import cn.seltazo.assis.apresent.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelProxy
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelRootView
import com.blankj.utilcode.util.DebouncingUtils

class StoreExChangeV2FragmentJin : JinBaseFragmentJin(), PresentPackSubPageIdeal,
    ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null
    private var mMainApplyOrder: Button? = null
    private var mViewHolder: StoreExChangeV3ViewPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        requireView().findViewById<TextView>(R.id.mTitle)
            ?.setText(title())

        mRootContainer = requireView().findViewById(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById(R.id.main_apply_order)

        // The panel is built only when the container is found; every later panel step is
        // null-safe, so a missing container leaves the page without a panel.
        mRootContainer?.let {
            mViewHolder = StoreExChangeV3ViewPanel(
                _mActivity,
                it
            )
        }

        // This is assigned before onFirstLoading runs below, so text the panel sets during that
        // first load can reach the button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }

        mViewHolder?.let {
            mRootContainer?.addViewHolder(
                this,
                it
            )
        }

        // DebouncingUtils.isValid rejects repeat taps on the same view within its interval, so a
        // burst of taps starts the list page once.
        mMainApplyOrder?.setOnClickListener { target ->
            if (DebouncingUtils.isValid(target)) {
                start(ChargeFragmentJinSimpleListFragment.newInstance())
            }
        }

        mViewHolder?.onFirstLoading()
    }

    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v2_fragment_layout
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_charge
    }

    override fun title(): Int {
        return R.string.gift_floating_charge
    }

    private var onViewOpened = false

    override fun onRootView(): View {
        return requireView()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()

        // Paired with resetFirstLoading in onSupportInvisible, so each hide-then-show cycle calls
        // onFirstLoading on a reset panel.
        mViewHolder?.onFirstLoading()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()

        mViewHolder?.resetFirstLoading()
    }

    companion object {
        fun newInstance(): StoreExChangeV2FragmentJin {
            val args = Bundle()
            val fragment = StoreExChangeV2FragmentJin()
            fragment.arguments = args
            return fragment
        }
    }

    override fun pageId(): Int {
        return 3
    }
}
