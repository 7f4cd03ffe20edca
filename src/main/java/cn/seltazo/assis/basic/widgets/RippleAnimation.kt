/*
 * Runs a 500 ms circular reveal centred on a view, either growing from nothing (spread) or
 * shrinking to nothing (close), and calls an optional callback when it ends. The radius is half
 * the larger of the view's width and height, taken from layout or, before layout, from an
 * unspecified measure.
 */
package cn.seltazo.assis.basic.widgets

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import kotlin.math.max

class RippleAnimation {

    fun spread(mTargetView: View, onEnd: (() -> Unit)? = null) {

        val top = getViewHeight(mTargetView) * 0.5f
        val left = getViewWidth(mTargetView) * 0.5f

        // For a 200 x 100 view the circle is centred at (100, 50) and grows from 0 to max(100, 50)
        // = 100.
        val animator = ViewAnimationUtils.createCircularReveal(mTargetView, left.toInt(), top.toInt(), 0f,
                max(left, top))

        animator.interpolator = FastOutLinearInInterpolator()
        animator.duration = 500L
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Animator also calls onAnimationEnd after a cancel, so the callback runs in that
                // case too.
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.start()
    }

    fun close(mTargetView: View, onEnd: (() -> Unit)? = null) {
        val top = getViewHeight(mTargetView) * 0.5f
        val left = getViewWidth(mTargetView) * 0.5f

        val animator = ViewAnimationUtils.createCircularReveal(mTargetView, left.toInt(), top.toInt(), max(left, top),
            0f
        )

        animator.interpolator = FastOutLinearInInterpolator()
        animator.duration = 500L
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun getViewHeight(view: View): Float {
        // Before layout the size is 0, so both helpers measure the view with unspecified specs (0,
        // 0) and use its desired size instead.
        return if (view.height > 0)
            view.height * 1f
        else {
            view.measure(0, 0)
            view.measuredHeight * 1.0f
        }
    }
    private fun getViewWidth(view: View): Float {
        return if (view.width > 0)
            view.width * 1f
        else {
            view.measure(0, 0)
            view.measuredWidth * 1.0f
        }
    }
}
