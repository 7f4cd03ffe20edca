/*
 * Plays the transition between two stacked panels. Entering shows the content panel and spreads a
 * ripple over it while the previous panel gets a translucent tint; when the ripple ends, the tint
 * is cleared and the previous panel fades out. Exiting fades the previous panel back in and closes
 * the content panel with a ripple, then runs onEnd. When a needed panel is missing, plain alpha
 * fades are used instead.
 */
package cn.seltazo.assis.auth

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation
import cn.seltazo.assis.basic.widgets.RippleAnimation
import cn.seltazo.assis.basic.widgets.abs_view_panel.ViewPanelView

object AuthAnim {
    // 进入动画
    fun enterInAnim(mPreView: ViewPanelView?, mContentView: ViewPanelView?) {
        // The ripple path needs both panels; otherwise each panel that is not null just fades in
        // or out.
        if (null != mPreView && null != mContentView) {
            // The content panel has to be visible before the ripple spreads over it.
            mContentView.visibility = View.VISIBLE;
            //半透明前景
            mPreView.foreground = ColorDrawable(
                ContextCompat.getColor(
                    ArenTry.getContext(),
                    R.color.white_1a
                )
            );
            // This block runs after the spread finishes, so the previous panel stays tinted and
            // visible until then.
            RippleAnimation().spread(mContentView) {
                mPreView.foreground = ColorDrawable(Color.TRANSPARENT);
                mPreView.goneAlphaAnimation();
            }
        } else {
            mPreView?.goneAlphaAnimation();
            mContentView?.visibleAlphaAnimation();
        }
    }

    // 退出动画
    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        // The ripple close is only used when the content panel holds a reference to its previous
        // panel.
        if (mContentView?.mPreView != null) {
            mContentView.mPreView?.visibleAlphaAnimation();
            mContentView.foreground = ColorDrawable(
                ContextCompat.getColor(
                    ArenTry.getContext(),
                    R.color.white_1a
                )
            );
            // onEnd waits for the close animation here, but on the fallback path it runs right
            // away.
            RippleAnimation().close(mContentView) {
                onEnd?.invoke()
            }
        } else {
            mContentView?.mPreView?.visibleAlphaAnimation();
            mContentView?.goneAlphaAnimation();
            onEnd?.invoke()
        }
    }

    /**
     * Adds the view's x to the x of each ancestor that is a View and stops at the first parent
     * that is not. For example, x 10 inside a parent at 40 gives 50.
     */
    private fun getAbsoluteX(view: View): Float {
        val x = view.x;
        return when (val parent = view.parent) {
            is View -> {
                x + getAbsoluteX(parent)
            }
            else -> {
                x;
            }
        }
    }

    private fun getAbsoluteY(view: View): Float {
        val y = view.y;
        return when (val parent = view.parent) {
            is View -> {
                y + getAbsoluteY(parent)
            }
            else -> {
                y;
            }
        }
    }
}
