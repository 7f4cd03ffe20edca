// Stand-in for Fragmentation's DefaultHorizontalAnimator: a started fragment slides in from the
// right edge, the covered one moves a little to the left; popping plays the reverse.
package cn.seltazo.assis.des.fragmentation.anim

import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

open class DefaultHorizontalAnimator : FragmentAnimator() {

    override fun enter(): Animation = slide(1f, 0f)

    override fun exit(): Animation = slide(0f, -COVERED_SHIFT)

    override fun popEnter(): Animation = slide(-COVERED_SHIFT, 0f)

    override fun popExit(): Animation = slide(0f, 1f)

    private fun slide(fromX: Float, toX: Float): Animation = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
    ).apply {
        duration = DEFAULT_DURATION
        interpolator = DecelerateInterpolator()
    }

    private companion object {
        /** How far (part of the container width) the covered fragment moves. */
        const val COVERED_SHIFT = 0.3f
    }
}
