// Stand-in for PanelSwitchHelper (com.effective.android.panel): switches a fragment's input area
// between three states - NONE, KEYBOARD (the text field has the soft keyboard) and PANEL (one
// PanelView open instead of the keyboard).
// - A click on a PanelView's trigger view (bindingTriggerViewId) opens that panel, closing the
//   keyboard; a second click goes back to the keyboard. A tap on the text field goes to KEYBOARD.
// - hookSystemBackByPanelSwitcher() closes whatever is open (true), or returns false.
// - The soft keyboard is watched through the window's visible frame, so a keyboard opened or closed
//   by the system moves the state too.
// Panels, text fields and triggers are found in the fragment's view when build() runs. A panel is
// as high as the last keyboard seen (or a default); inside a PanelSwitchLayout it slides up from
// the bottom edge, elsewhere it is simply shown at that height. Every change reaches the listeners.
package cn.seltazo.assis.des.panel

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cn.seltazo.assis.des.panel.interfaces.listener.ContentScrollMeasurerBuilder
import cn.seltazo.assis.des.panel.interfaces.listener.OnEditFocusChangeListenerBuilder
import cn.seltazo.assis.des.panel.interfaces.listener.OnKeyboardStateListenerBuilder
import cn.seltazo.assis.des.panel.interfaces.listener.OnPanelChangeListenerBuilder
import cn.seltazo.assis.des.panel.interfaces.listener.OnViewClickListenerBuilder
import cn.seltazo.assis.des.panel.utils.hideSoftInput
import cn.seltazo.assis.des.panel.view.PanelSwitchLayout
import cn.seltazo.assis.des.panel.view.panel.PanelView
import kotlin.math.min

class PanelSwitchHelper private constructor(builder: Builder, root: View, activity: Activity) {

    private enum class State { NONE, KEYBOARD, PANEL }

    private val root: View = root
    private val activity: Activity = activity
    private val focusListeners = builder.focusListeners.toList()
    private val clickListeners = builder.clickListeners.toList()
    private val keyboardListeners = builder.keyboardListeners.toList()
    private val panelListeners = builder.panelListeners.toList()

    private val panels: List<PanelView> = collect(root, PanelView::class.java)
    private val editTexts: List<EditText> = collect(root, EditText::class.java).filter { edit ->
        panels.none { isInside(edit, it) }
    }
    private val switchLayout: PanelSwitchLayout? = collect(root, PanelSwitchLayout::class.java).firstOrNull()

    private var state = State.NONE
    private var openPanel: PanelView? = null
    private var keyboardHeight = 0
    private var lastKeyboardHeight = 0
    private val previousSoftInputMode = activity.window.attributes.softInputMode

    private val keyboardWatcher = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        switchLayout?.let {
            it.scrollOutside = builder.scrollOutside
            it.measurers = builder.scrollMeasurers.toList()
            // The layout moves its content itself, so the window must not pan or resize.
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        panels.forEach { panel ->
            panel.visibility = View.GONE
            root.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { trigger ->
                clickListeners.forEach { it.clickedBefore(trigger) }
                if (state == State.PANEL && openPanel === panel) toKeyboard() else toPanel(panel)
            }
        }
        editTexts.forEach { edit ->
            edit.setOnFocusChangeListener { view, hasFocus ->
                focusListeners.forEach { it.focusChanged(view, hasFocus) }
            }
            edit.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP && state != State.KEYBOARD) {
                    clickListeners.forEach { it.clickedBefore(view) }
                    toKeyboard(view as EditText)
                }
                false
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(keyboardWatcher)
    }

    /** Closes the open panel or keyboard; false when nothing was open. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (state == State.NONE) return false
        toNone()
        return true
    }

    private fun toKeyboard(edit: EditText? = null) {
        closePanel()
        state = State.KEYBOARD
        val field = edit ?: editTexts.firstOrNull { it.hasFocus() } ?: editTexts.firstOrNull()
        field?.let {
            it.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
        switchLayout?.openHeight = keyboardHeight
        panelListeners.forEach { it.keyboardShown() }
    }

    private fun toPanel(panel: PanelView) {
        hideSoftInput(activity)
        if (openPanel !== panel) closePanel()
        state = State.PANEL
        openPanel = panel
        val height = panelHeight()
        val oldHeight = if (panel.visibility == View.VISIBLE) panel.layoutParams.height.coerceAtLeast(0) else 0
        panel.layoutParams = panel.layoutParams.apply { this.height = height }
        panel.visibility = View.VISIBLE
        switchLayout?.openHeight = height
        val width = panelWidth(panel)
        panelListeners.forEach { it.panelShown(panel) }
        if (oldHeight != height) {
            panelListeners.forEach { it.panelSizeChanged(panel, isPortrait(), width, oldHeight, width, height) }
        }
    }

    private fun toNone() {
        hideSoftInput(activity)
        closePanel()
        state = State.NONE
        switchLayout?.openHeight = 0
        panelListeners.forEach { it.noneShown() }
    }

    private fun closePanel() {
        val panel = openPanel ?: return
        openPanel = null
        val oldHeight = panel.layoutParams.height.coerceAtLeast(0)
        panel.visibility = View.GONE
        val width = panelWidth(panel)
        panelListeners.forEach { it.panelSizeChanged(panel, isPortrait(), width, oldHeight, width, 0) }
    }

    private fun checkKeyboard() {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val full = root.rootView.height
        var height = full - frame.bottom
        // Smaller gaps are system bars, not a keyboard.
        if (height < full / KEYBOARD_MIN_PART) height = 0
        if (height == keyboardHeight) return
        keyboardHeight = height
        if (height > 0) lastKeyboardHeight = height
        keyboardListeners.forEach { it.keyboardChanged(height > 0, height) }
        when {
            height > 0 && state != State.KEYBOARD -> toKeyboard()
            height > 0 -> switchLayout?.openHeight = height
            state == State.KEYBOARD -> toNone()
        }
    }

    private fun panelHeight(): Int {
        if (lastKeyboardHeight > 0) return lastKeyboardHeight
        val base = root.height.takeIf { it > 0 } ?: root.resources.displayMetrics.heightPixels
        val preferred = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PANEL_DP, root.resources.displayMetrics).toInt()
        return min(preferred, base / 2)
    }

    private fun panelWidth(panel: PanelView): Int = panel.width.takeIf { it > 0 } ?: root.width

    private fun isPortrait(): Boolean = root.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    private fun release() {
        if (root.viewTreeObserver.isAlive) root.viewTreeObserver.removeOnGlobalLayoutListener(keyboardWatcher)
        if (switchLayout != null) activity.window.setSoftInputMode(previousSoftInputMode)
    }

    private fun isInside(view: View, ancestor: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent === ancestor) return true
            parent = parent.parent
        }
        return false
    }

    private fun <T : View> collect(view: View, type: Class<T>, into: MutableList<T> = mutableListOf()): List<T> {
        if (type.isInstance(view)) into.add(type.cast(view)!!)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i), type, into)
        }
        return into
    }

    class Builder(private val fragment: Fragment) {
        internal var scrollOutside = false
        internal val focusListeners = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboardListeners = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = mutableListOf<ContentScrollMeasurerBuilder>()

        /** true: opening moves the content up (out of the top) instead of shortening it. */
        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focusListeners.add(OnEditFocusChangeListenerBuilder().apply(block)) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { clickListeners.add(OnViewClickListenerBuilder().apply(block)) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardListeners.add(OnKeyboardStateListenerBuilder().apply(block)) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelListeners.add(OnPanelChangeListenerBuilder().apply(block)) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { scrollMeasurers.add(ContentScrollMeasurerBuilder().apply(block)) }

        /** Binds to the fragment's view (it must exist); released when that view is destroyed. */
        fun build(): PanelSwitchHelper {
            val root = fragment.requireView()
            val helper = PanelSwitchHelper(this, root, fragment.requireActivity())
            fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) helper.release()
            })
            return helper
        }
    }

    private companion object {
        const val KEYBOARD_MIN_PART = 6
        const val DEFAULT_PANEL_DP = 260f
    }
}
