// Stand-in for PanelSwitchHelper's Kotlin DSL listener builders: the receivers of the lambdas given
// to PanelSwitchHelper.Builder.addEditTextFocusChangeListener / addViewClickListener /
// addKeyboardStateListener / addPanelChangeListener / addContentScrollMeasurer. Each records the
// blocks it is given; PanelSwitchHelper calls them.
package cn.seltazo.assis.des.panel.interfaces.listener

import android.view.View
import cn.seltazo.assis.des.panel.view.panel.IPanelView

class OnEditFocusChangeListenerBuilder {
    private var focusChange: ((View?, Boolean) -> Unit)? = null

    /** The text field's focus changed. */
    fun onFocusChange(block: (view: View?, hasFocus: Boolean) -> Unit) {
        focusChange = block
    }

    internal fun focusChanged(view: View?, hasFocus: Boolean) = focusChange?.invoke(view, hasFocus)
}

class OnViewClickListenerBuilder {
    private var clickBefore: ((View?) -> Unit)? = null

    /** A trigger view or the text field was clicked; runs before the helper switches. */
    fun onClickBefore(block: (view: View?) -> Unit) {
        clickBefore = block
    }

    internal fun clickedBefore(view: View?) = clickBefore?.invoke(view)
}

class OnKeyboardStateListenerBuilder {
    private var keyboardChange: ((Boolean, Int) -> Unit)? = null

    /** The soft keyboard opened (visible, its height) or closed (false, 0). */
    fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) {
        keyboardChange = block
    }

    internal fun keyboardChanged(visible: Boolean, height: Int) = keyboardChange?.invoke(visible, height)
}

class OnPanelChangeListenerBuilder {
    private var keyboard: (() -> Unit)? = null
    private var none: (() -> Unit)? = null
    private var panel: ((IPanelView?) -> Unit)? = null
    private var panelSizeChange: ((IPanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null

    /** The keyboard took over the input area. */
    fun onKeyboard(block: () -> Unit) {
        keyboard = block
    }

    /** Neither the keyboard nor a panel is open. */
    fun onNone(block: () -> Unit) {
        none = block
    }

    /** A panel opened. */
    fun onPanel(block: (view: IPanelView?) -> Unit) {
        panel = block
    }

    /** A panel's size changed (to 0 height when it closes). */
    fun onPanelSizeChange(
        block: (view: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit
    ) {
        panelSizeChange = block
    }

    internal fun keyboardShown() = keyboard?.invoke()
    internal fun noneShown() = none?.invoke()
    internal fun panelShown(view: IPanelView?) = panel?.invoke(view)
    internal fun panelSizeChanged(view: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) =
        panelSizeChange?.invoke(view, portrait, oldWidth, oldHeight, width, height)
}

class ContentScrollMeasurerBuilder {
    private var scrollDistance: ((Int) -> Int)? = null
    private var scrollViewId: (() -> Int)? = null

    /** How far the measured view moves when the input area opens by defaultDistance px. */
    fun getScrollDistance(block: (defaultDistance: Int) -> Int) {
        scrollDistance = block
    }

    /** Id of the view this measurer moves. */
    fun getScrollViewId(block: () -> Int) {
        scrollViewId = block
    }

    internal fun distance(defaultDistance: Int): Int = scrollDistance?.invoke(defaultDistance) ?: defaultDistance
    internal fun viewId(): Int = scrollViewId?.invoke() ?: View.NO_ID
}
