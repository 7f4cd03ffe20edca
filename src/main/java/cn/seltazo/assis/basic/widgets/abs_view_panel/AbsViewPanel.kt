package cn.seltazo.assis.basic.widgets.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.seltazo.assis.basic.utils.goneAlphaAnimation
import cn.seltazo.assis.basic.utils.visibleAlphaAnimation

/**
 * A screen part stacked inside a parent ViewGroup (usually a [ViewPanelRootView]). Nothing is
 * built until addToParent: then the layout of getLayoutId() is inflated into a [ViewPanelView]
 * (mContentView), which is added to mParentView with layoutParams(); initView() runs, and
 * enterInAnim(previous panel) shows it. Setters called before addToParent are therefore seen by
 * initView and layoutParams.
 *
 * Stacking: a panel added over another one (addToParent(otherPanel.mContentView), or
 * addToParent(proxy) when the parent already holds panels) remembers it as mPreView.
 * removeFromParent() runs exitAnim() and onRemove(): this panel's view leaves the parent and the
 * previous panel shows again; when there was none, onVanish() tells the proxy. removeAllFromParent()
 * removes this panel and passes the call down to its proxy, so the whole stack closes.
 */
abstract class AbsViewPanel(context: Context, mParentView: ViewGroup) : ViewPanelProxy,
    LifecycleEventObserver {

    val mContext: Context = context

    val mParentView: ViewGroup = mParentView

    /**
     * Null until addToParent.
     */
    @JvmField
    var mContentView: ViewPanelView? = null

    fun getMContentView(): ViewPanelView? = mContentView

    private var mProxy: ViewPanelProxy? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    /**
     * How mContentView sits in mParentView; wrap_content in both directions by default.
     */
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Adds the panel for the given host; the last panel already in mParentView, if any, becomes
     * the previous panel.
     */
    open fun addToParent(mProxy: ViewPanelProxy?) {
        attach(mProxy, lastPanelView())
    }

    /**
     * Adds the panel over the given panel view, which becomes the previous panel; that panel is
     * also the host removeAllFromParent is passed to.
     */
    open fun addToParent(mPreView: ViewPanelView?) {
        attach(mPreView?.mCurrentProxy, mPreView)
    }

    private fun attach(proxy: ViewPanelProxy?, preView: ViewPanelView?) {
        this.mProxy = proxy
        val contentView = ViewPanelView(mContext)
        contentView.mPreView = preView
        contentView.mProxy = proxy
        contentView.mCurrentProxy = this
        LayoutInflater.from(mContext).inflate(getLayoutId(), contentView, true)
        mContentView = contentView
        mParentView.addView(contentView, layoutParams())
        initView()
        (mContext as? AppCompatActivity)?.lifecycle?.addObserver(this)
        enterInAnim(preView)
    }

    private fun lastPanelView(): ViewPanelView? {
        if (mParentView is ViewPanelRootView) {
            return mParentView.getLastViewHolderContentView()
        }
        for (index in mParentView.childCount - 1 downTo 0) {
            val child = mParentView.getChildAt(index)
            if (child is ViewPanelView) return child
        }
        return null
    }

    /**
     * Shows the panel: the previous panel fades out and this one fades in.
     */
    open fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView.goneAlphaAnimation()
        mContentView.visibleAlphaAnimation()
    }

    /**
     * The visual part of removeFromParent: the previous panel fades back in and this one out.
     */
    open fun exitAnim() {
        mContentView?.mPreView.visibleAlphaAnimation()
        mContentView.goneAlphaAnimation()
    }

    override fun removeFromParent() {
        exitAnim()
        onRemove()
    }

    /**
     * Takes this panel's view out of the parent and shows the previous panel again; with no
     * previous panel the screen part is now empty and onVanish() runs.
     */
    open fun onRemove() {
        val contentView = mContentView ?: return
        val preView = contentView.mPreView
        detach(contentView)
        if (preView != null) {
            preView.visibility = View.VISIBLE
        } else {
            onVanish()
        }
    }

    /**
     * The last panel of its parent is gone: tells the host.
     */
    open fun onVanish() {
        mProxy?.removeFromParent()
    }

    override fun removeAllFromParent() {
        mContentView?.let { detach(it) }
        mProxy?.removeAllFromParent()
    }

    private fun detach(contentView: ViewPanelView) {
        contentView.clearAnimation()
        mParentView.removeView(contentView)
        mContentView = null
        (mContext as? AppCompatActivity)?.lifecycle?.removeObserver(this)
    }

    /**
     * Follows the hosting activity's lifecycle while the panel is added; stops observing when it
     * is destroyed.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
        }
    }
}
