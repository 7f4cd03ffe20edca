// Stand-in for Fragmentation's FragmentAnimator (me.yokeyword.fragmentation.anim): the four
// animations of a fragment transaction, built in code (no anim resources). A fragment returns one
// from onCreateFragmentAnimator(); basic.JinSupportFragment plays them from onCreateAnimation.
package cn.seltazo.assis.des.fragmentation.anim

import android.view.animation.Animation

open class FragmentAnimator {
    /** The fragment being started slides in. */
    open fun enter(): Animation? = null

    /** The fragment covered by a newly started one. */
    open fun exit(): Animation? = null

    /** The fragment uncovered again when the one above it is popped. */
    open fun popEnter(): Animation? = null

    /** The fragment being popped. */
    open fun popExit(): Animation? = null

    companion object {
        /** Duration of the default animators, in milliseconds. */
        const val DEFAULT_DURATION = 300L
    }
}
