/*
 * Extensions for Android views: a layout request that is posted to the view's message queue when
 * the view or an ancestor already has a layout pending, show and hide helpers that change
 * visibility and play a one-shot alpha or translate animation, and a ViewGroup inflate shortcut.
 * Each animation helper does nothing for a null receiver and returns at once when the view already
 * has the target visibility, so repeated calls do not replay it.
 */
package cn.seltazo.assis.basic.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * View 相关扩展
 */

fun View.isSafeToRequestDirectly(): Boolean {
    // Decides whether requestLayout may be called now; while the view itself is in a layout pass
    // only its own pending flag counts and ancestors are not checked.
    val inLayout = isInLayout
    // 处于布局过程中时，仅当自身未请求布局才可直接请求
    var shouldPost = inLayout && isLayoutRequested
    // Outside a layout pass, any ancestor with a pending layout forces posting; e.g. a grandparent
    // with isLayoutRequested true sets shouldPost and the result is false.
    if (!inLayout) {
        var currentParent = parent
        while (currentParent != null) {
            if (currentParent.isLayoutRequested) {
                shouldPost = true
                break
            }
            // Climbs ViewParent links until the root, whose parent is null, ends the loop.
            currentParent = currentParent.parent
        }
    }
    return !shouldPost
}

fun View.safeRequestLayout() {
    // The posted call runs later from the view's message queue, after the current work on the UI
    // thread.
    if (isSafeToRequestDirectly()) requestLayout() else post { requestLayout() }
}

fun View?.goneVerticalTranAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.GONE) return
    // Visibility becomes GONE before the animation starts, while goneAlphaAnimation starts its
    // fade first.
    this?.visibility = View.GONE
    this?.run {
        // Y moves from 0 to -1 of the view's own height, so a 200 px tall view ends 200 px above
        // its laid-out spot.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        ani.duration = duration
        // fillAfter keeps the end transform once the animation finishes instead of snapping back.
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.visibleAlphaAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    this?.run {
        // Fades from fully transparent to opaque over duration milliseconds.
        val ani = AlphaAnimation(0f, 1f)
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.goneAlphaAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.GONE) return
    this?.run {
        val ani = AlphaAnimation(1f, 0f)
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
    // GONE is set right after the fade starts, in the same call.
    this?.visibility = View.GONE
}

fun View?.visibleVerticalTranAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    this?.run {
        // Starts one own height above and slides down into place, the reverse of
        // goneVerticalTranAnimation.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.visibleVerticalTranBottomAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    this?.run {
        // Starts one own height below and slides up into place.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.visibleFromLeftAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    this?.run {
        // X starts at -1 of the view's width, so it enters from one own width to the left.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.visibleFromRightAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    this?.run {
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.goneToRightAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.GONE) return
    this?.visibility = View.GONE
    this?.run {
        // X moves from 0 to +1 of the width, leaving toward the right.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.goneToLeftAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.GONE) return
    this?.visibility = View.GONE
    this?.run {
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun View?.goneVerticalTranBottomAnimation(duration: Long = 500) {
    if (this != null && this.visibility == View.GONE) return
    this?.visibility = View.GONE
    this?.run {
        // Moves down by one own height, the reverse of visibleVerticalTranBottomAnimation.
        val ani = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f
        )
        ani.duration = duration
        ani.fillAfter = true
        startAnimation(ani)
    }
}

fun ViewGroup.inflate(layoutId: Int, attachedToRoot: Boolean = false): View {
    // The group supplies layout params; with attachedToRoot false the inflated root comes back
    // unattached, with true the inflater returns the group itself.
    return LayoutInflater.from(context).inflate(layoutId, this, attachedToRoot)
}
