package cn.seltazo.assis.basic

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cn.seltazo.assis.des.fragmentation.ISupportFragment
import cn.seltazo.assis.des.fragmentation.anim.FragmentAnimator

/**
 * Base of every SDK fragment (through JinBaseFragmentJin): Fragmentation-style navigation on
 * androidx fragments.
 *
 * - Pages of one container form a stack: loadRootFragment puts the first page in a container,
 *   start() adds the next page over this one (which is hidden) in the same container, pop() takes
 *   the top page off again. Every step is a back-stack entry, so a container showing only its root
 *   has a back-stack count of 1 (JinBaseFragmentJin.onBackPressedSupport relies on this).
 * - Back presses reach the top visible fragment first (see JinSupportActivity.onBackPressed).
 * - onSupportVisible/onSupportInvisible follow what the user sees: resumed, not hidden, and the
 *   parent fragment visible too (pages of a ViewPager2 count only while they are the current one).
 *   onLazyInitView runs once, just before the first onSupportVisible.
 * - onCreateFragmentAnimator's animations are played when this fragment is started or popped.
 */
open class JinSupportFragment : Fragment(), ISupportFragment {

    /** The hosting activity, set from onAttach. */
    protected lateinit var _mActivity: FragmentActivity

    /** start() without the JinBaseFragmentJin redirection to the parent page. */
    val supportDelegate: SupportDelegate by lazy { SupportDelegate(this) }

    private var supportResumed = false
    private var supportVisible = false
    private var lazyInitDone = false
    private var lazySavedState: Bundle? = null
    private var skipNextAnimations = false
    private val supportAnimator: FragmentAnimator? by lazy { onCreateFragmentAnimator() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lazySavedState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        supportResumed = true
        dispatchSupportVisibility()
    }

    override fun onPause() {
        super.onPause()
        supportResumed = false
        dispatchSupportVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchSupportVisibility()
    }

    override fun onDestroyView() {
        supportResumed = false
        dispatchSupportVisibility()
        super.onDestroyView()
    }

    /** Runs once, right before this fragment is visible for the first time. */
    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    /** This fragment became visible to the user. */
    open fun onSupportVisible() {}

    /** This fragment is no longer visible to the user. */
    open fun onSupportInvisible() {}

    /** Animations played when this fragment is started or popped; null plays none. */
    open fun onCreateFragmentAnimator(): FragmentAnimator? = null

    /** Back press; return true when handled. By default the press goes on to the activity. */
    override fun onBackPressedSupport(): Boolean = false

    /** Puts the first page into [containerId] of this fragment's own view (child fragments). */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment?) {
        if (host == null) return
        SupportTransactions.loadRoot(childFragmentManager, containerId, toFragment)
    }

    /** Shows [toFragment] over this fragment, in the same container; back/pop returns here. */
    open fun start(toFragment: ISupportFragment?) {
        startInContainer(toFragment)
    }

    /** Like start, but this fragment is popped first, so back returns to the page below it. */
    open fun startWithPop(toFragment: ISupportFragment?) {
        val to = toFragment as? Fragment ?: return
        if (!isAdded) return
        val fm = parentFragmentManager
        val containerId = id
        val added = fm.fragments
        val index = added.indexOf(this)
        val below = if (index > 0) added.subList(0, index).lastOrNull { it.id == containerId } else null
        // The pop and the new page make one visual step: only the new page animates.
        val quiet = listOfNotNull(this, below).filterIsInstance<JinSupportFragment>()
        quiet.forEach { it.skipNextAnimations = true }
        if (fm.backStackEntryCount > 0) fm.popBackStack()
        val tag = to.javaClass.name
        val transaction = fm.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(containerId, to, tag)
        if (below != null) transaction.hide(below)
        transaction.addToBackStack(tag).commitAllowingStateLoss()
        // Both transactions run from the next main-loop turn; this runs after them.
        Handler(Looper.getMainLooper()).post { quiet.forEach { it.skipNextAnimations = false } }
    }

    /** Takes the top page off the stack this fragment belongs to. */
    open fun pop() {
        if (!isAdded) return
        val fm = parentFragmentManager
        if (fm.backStackEntryCount > 0) fm.popBackStack()
    }

    /** Takes the top page off the stack of this fragment's child fragments. */
    open fun popChild() {
        if (host == null) return
        val fm = childFragmentManager
        if (fm.backStackEntryCount > 0) fm.popBackStack()
    }

    /** Hides the soft keyboard of this fragment's window. */
    open fun hideSoftInput() {
        val activity = activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val token = (activity.currentFocus ?: view)?.windowToken
            ?: activity.window?.decorView?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    internal fun startInContainer(toFragment: ISupportFragment?) {
        val to = toFragment as? Fragment ?: return
        if (!isAdded) return
        val parent = parentFragment
        // A fragment outside any container (e.g. a ViewPager2 page) starts pages in its parent's.
        if (id == 0 && parent is JinSupportFragment) {
            parent.start(toFragment)
            return
        }
        val tag = to.javaClass.name
        parentFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(id, to, tag)
            .hide(this)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (transit != FragmentTransaction.TRANSIT_FRAGMENT_OPEN && transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        val animator = if (skipNextAnimations) null else supportAnimator
        val animation = when {
            animator == null -> null
            transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> if (enter) animator.enter() else animator.exit()
            else -> if (enter) animator.popEnter() else animator.popExit()
        }
        // A still, zero-length animation keeps the fragment library's default transition away.
        return animation ?: AlphaAnimation(1f, 1f).apply { duration = 0 }
    }

    private fun parentSupportVisible(): Boolean = when (val parent = parentFragment) {
        null -> true
        is JinSupportFragment -> parent.supportVisible
        else -> parent.isResumed && !parent.isHidden
    }

    private fun dispatchSupportVisibility() {
        val visible = supportResumed && isAdded && !isHidden && view != null && parentSupportVisible()
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(lazySavedState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        if (host != null) {
            childFragmentManager.fragments.forEach { (it as? JinSupportFragment)?.dispatchSupportVisibility() }
        }
    }

    /** Fragmentation's delegate: its start() stacks the page in this fragment's own container. */
    class SupportDelegate internal constructor(private val fragment: JinSupportFragment) {
        fun start(toFragment: ISupportFragment?) = fragment.startInContainer(toFragment)
    }
}

/** The transactions shared by JinSupportActivity and JinSupportFragment. */
internal object SupportTransactions {

    fun loadRoot(fm: FragmentManager, containerId: Int, toFragment: ISupportFragment?) {
        val to = toFragment as? Fragment ?: return
        if (to.isAdded) return
        val tag = to.javaClass.name
        fm.beginTransaction()
            .add(containerId, to, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    /** The deepest shown and resumed ISupportFragment, top of each stack first. */
    fun activeFragment(fm: FragmentManager): ISupportFragment? {
        for (fragment in fm.fragments.asReversed()) {
            if (fragment is ISupportFragment && fragment.isAdded && !fragment.isHidden && fragment.isResumed) {
                val child = if (fragment.host != null) activeFragment(fragment.childFragmentManager) else null
                return child ?: fragment
            }
        }
        return null
    }
}
