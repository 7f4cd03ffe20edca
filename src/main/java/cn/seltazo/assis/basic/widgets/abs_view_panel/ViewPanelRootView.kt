/*
 * A FrameLayout that hosts panels. It either builds an AbsViewPanel subclass by reflection or
 * takes a ready instance, and in both cases calls addToParent with the proxy. It can return the
 * topmost ViewPanelView child, and it can detach lifecycle observers from its activity.
 */
package cn.seltazo.assis.basic.widgets.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

open class ViewPanelRootView: FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int= 0) : super(context, attrs, defStyleAttr)

    fun addViewHolder(mProxy: ViewPanelProxy?, mClazz: Class<out AbsViewPanel>) {
        try {
            // The panel class needs a public (Context, ViewGroup) constructor, and this root view
            // is passed as the ViewGroup.
            val constructor = mClazz.getConstructor(Context::class.java, ViewGroup::class.java)
            val obj = constructor.newInstance(context, this)
            obj.addToParent(mProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addViewHolder(mProxy: ViewPanelProxy?, mAbsViewPanel: AbsViewPanel) {
        mAbsViewPanel.addToParent(mProxy)
    }

    fun getLastViewHolderContentView(): ViewPanelView? {
        // Scanning from the last child returns the most recently added ViewPanelView, or null if
        // there is none.
        var index = childCount-1
        while (index>=0) {
            val v = getChildAt(index--)
            if (v is ViewPanelView) {
                return v
            }
        }
        return null
    }

    /**
     * This does nothing unless the context is an AppCompatActivity.
     */
    fun removeObserver(observer: LifecycleObserver) {
        ((context)as? AppCompatActivity)?.lifecycle?.removeObserver(observer)
    }

}
