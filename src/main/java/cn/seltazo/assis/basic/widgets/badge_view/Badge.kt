package cn.seltazo.assis.basic.widgets.badge_view

import android.view.View

/**
 * A count badge drawn over a target view (QBadgeView). Setters chain. Sizes taken with
 * `isDpValue = true` are in dp, otherwise in px.
 */
interface Badge {

    /** A positive number is shown (above 99 as "99+"), 0 shows nothing, a negative one a dot. */
    fun setBadgeNumber(badgeNumber: Int): Badge

    fun setBadgeTextSize(size: Float, isSpValue: Boolean): Badge

    /** Distance from the target's edges given by the badge gravity. */
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge

    /** Space between the number and the badge's edge. */
    fun setBadgePadding(padding: Float, isDpValue: Boolean): Badge

    /** Corner or side of the target the badge sits at (Gravity.START or Gravity.TOP, ...). */
    fun setBadgeGravity(gravity: Int): Badge

    fun setBadgeBackgroundColor(color: Int): Badge

    /** Puts the badge over `targetView`; the badge follows the target's position and size. */
    fun bindTarget(targetView: View?): Badge

    /** Stops showing the badge and takes it off the target. */
    fun hide(animate: Boolean)
}
