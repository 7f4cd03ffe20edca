// Stand-in for PanelSwitchHelper's PanelView: a panel (e.g. an emoji board) that
// PanelSwitchHelper opens in place of the soft keyboard when its trigger view is clicked.
// Declared in a layout: the trigger is the attribute named panel_trigger (app namespace, declared
// by the app) or else android:labelFor; an optional panel_layout attribute is inflated into it,
// otherwise its children are the panel. The helper hides it until it is opened.
package cn.seltazo.assis.des.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

open class PanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPanelView {

    final override val bindingTriggerViewId: Int

    init {
        var trigger = View.NO_ID
        var layout = 0
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                when (attrs.getAttributeName(i)) {
                    "panel_trigger" -> trigger = attrs.getAttributeResourceValue(i, View.NO_ID)
                    "panel_layout" -> layout = attrs.getAttributeResourceValue(i, 0)
                }
            }
        }
        bindingTriggerViewId = if (trigger != View.NO_ID) trigger else labelFor
        if (layout != 0) LayoutInflater.from(context).inflate(layout, this, true)
    }
}
