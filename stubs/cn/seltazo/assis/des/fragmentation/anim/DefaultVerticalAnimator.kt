// Stand-in for Fragmentation's DefaultVerticalAnimator: a started fragment rises from the bottom
// edge over the covered one, which stays where it is; popping lets it fall back down.
package cn.seltazo.assis.des.fragmentation.anim

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

open class DefaultVerticalAnimator : FragmentAnimator() {

    override fun enter(): Animation = slide(1f, 0f)

    override fun exit(): Animation = stay()

    override fun popEnter(): Animation = stay()

    override fun popExit(): Animation = slide(0f, 1f)

    private fun slide(fromY: Float, toY: Float): Animation = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
        Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY
    ).apply {
        duration = DEFAULT_DURATION
        interpolator = DecelerateInterpolator()
    }

    /** Keeps the lower fragment drawn, unmoved, while the upper one slides. */
    private fun stay(): Animation = AlphaAnimation(1f, 1f).apply { duration = DEFAULT_DURATION }
}
