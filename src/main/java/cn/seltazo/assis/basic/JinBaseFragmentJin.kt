/*
 * A base fragment that inflates its layout, runs one-time view setup, and delays lazyInit until
 * the fragment is both resumed and visible. It also routes back presses through the child stack, a
 * parent fragment or the activity. Visibility comes from onHiddenChanged and the support visible
 * and invisible callbacks. After either support callback has fired, onResume stops deriving
 * visibility from isHidden. Density is converted before inflation, and size is based on width in
 * landscape and on height in portrait.
 */
package cn.seltazo.assis.basic

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.hideSysUI
import cn.seltazo.assis.des.autosize.AutoSize
import cn.seltazo.assis.des.autosize.internal.CustomAdapt
import cn.seltazo.assis.des.fragmentation.ISupportFragment
import cn.seltazo.assis.des.fragmentation.anim.DefaultHorizontalAnimator
import cn.seltazo.assis.des.fragmentation.anim.FragmentAnimator

abstract class JinBaseFragmentJin : JinSupportFragment(), CustomAdapt {
    protected var isLoaded = false
    private var injected = false
    protected var isCallResume = false
    /**
     * Open so subclasses can preset it; once true, onInitView is skipped even when the view is
     * recreated on the same instance.
     */
    protected open var isInitView = false
    /**
     * When false, onBackPressedSupport skips the stack checks and always passes the press upward.
     */
    protected var mSuperBackPressedSupport = true
    private var isVisibleToUser = false
    private var isCallUserVisibleHint = false

    abstract fun getLayoutId(): Int

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Conversion runs before inflation so the inflated views are measured with the converted
        // metrics.
        AutoSize.autoConvertDensity(_mActivity, sizeInDp, true)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator? {
        return DefaultHorizontalAnimator()
    }

    override fun start(toFragment: ISupportFragment?) {
        val parentFragment = parentFragment
        if (parentFragment is JinBaseFragmentJin) {
            // The recursion climbs to the outermost JinBaseFragmentJin, which starts the new
            // fragment.
            parentFragment.start(toFragment)
        } else {
            super.start(toFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root takes the touches, so they do not reach a fragment lying underneath in
        // the same container.
        view.isClickable = true
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    protected open fun onInitView(view: View, bundle: Bundle?) {

    }

    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        if (!isCallUserVisibleHint) {
            // Until a support visibility callback has fired, visibility is inferred from isHidden.
            isVisibleToUser = !isHidden;
        }
        judgeLazyInit()
    }

    protected open fun lazyInit() {

    }

    private fun hideSysUI() {
        hideSysUI(_mActivity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    private fun judgeLazyInit() {
        // All three conditions must hold. A hidden fragment that resumes waits until
        // onHiddenChanged(false), then lazyInit runs exactly once.
        if (!isLoaded && isVisibleToUser && isCallResume) {
            this.lazyInit()
            isLoaded = true
        }

    }


    override fun onBackPressedSupport(): Boolean {
        val fragmentManager = childFragmentManager
        val supportFragmentManager = _mActivity.supportFragmentManager
        val supportPopCount = supportFragmentManager.backStackEntryCount
        val childPopCount = fragmentManager.backStackEntryCount
        if (mSuperBackPressedSupport) {
            // With two or more child entries, a child is popped and true is returned, consuming
            // the press.
            if (childPopCount > 1) {
                popChild()
            } else if (supportPopCount > 1) {
                if (parentFragment is ISupportFragment) {
                    return (parentFragment as ISupportFragment).onBackPressedSupport()
                }
                if (_mActivity is JinBaseActivityJin) {
                    (_mActivity as JinBaseActivityJin).onBackPressedSupport()
                } else {
                    pop()
                }
            } else {
                if (parentFragment is ISupportFragment) {
                    return (parentFragment as ISupportFragment).onBackPressedSupport()
                }
                if (_mActivity is JinBaseActivityJin) {
                    (_mActivity as JinBaseActivityJin).onBackPressedSupport()
                } else {
                    pop()
                }
                // Reached only without an ISupportFragment parent; false is returned this time,
                // and later presses go straight to the block below.
                mSuperBackPressedSupport = false
            }
            return mSuperBackPressedSupport
        }

        // Runs only after the flag was cleared; the press goes upward and is reported as consumed.
        if (parentFragment is ISupportFragment) {
            return (parentFragment as ISupportFragment).onBackPressedSupport()
        }
        if (_mActivity is JinBaseActivityJin) {
            (_mActivity as JinBaseActivityJin).onBackPressedSupport()
        } else {
            pop()
        }
        return true
    }

    override fun isBaseOnWidth(): Boolean {
        // Landscape bases sizes on width and portrait on height, matching the resource that
        // getSizeInDp picks.
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    override fun getSizeInDp(): Float {
        return (if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            JinContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            JinContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        }) * 1.0f
    }
}
