// Stand-in for XPopup's XPopup: the Builder that collects a popup's options and hands them to a
// custom popup (asCustom) or to a ready-made confirm popup (asConfirm).
package cn.seltazo.assis.des.xpopup

import android.content.Context
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import cn.seltazo.assis.des.xpopup.core.PopupInfo
import cn.seltazo.assis.des.xpopup.enums.PopupPosition
import cn.seltazo.assis.des.xpopup.impl.ConfirmPopupView
import cn.seltazo.assis.des.xpopup.interfaces.OnConfirmListener
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback

class XPopup private constructor() {

    class Builder(private val context: Context?) {
        private val popupInfo = PopupInfo()

        /** false hides the status bar while the popup is shown. */
        fun hasStatusBar(hasStatusBar: Boolean) = apply { popupInfo.hasStatusBar = hasStatusBar }

        /** false hides the navigation bar while the popup is shown. */
        fun hasNavigationBar(hasNavigationBar: Boolean) = apply { popupInfo.hasNavigationBar = hasNavigationBar }

        /** true paints the status bar area with the shadow colour. */
        fun hasStatusBarShadow(hasStatusBarShadow: Boolean) = apply { popupInfo.hasStatusBarShadow = hasStatusBarShadow }

        /** false leaves the window behind the popup undimmed (it still cannot be touched). */
        fun hasShadowBg(hasShadowBg: Boolean) = apply { popupInfo.hasShadowBg = hasShadowBg }

        /** true shows a blurred picture of the window behind the popup. */
        fun hasBlurBg(hasBlurBg: Boolean) = apply { popupInfo.hasBlurBg = hasBlurBg }

        fun shadowBgColor(color: Int) = apply { popupInfo.shadowBgColor = color }

        /** true releases the content on dismiss (onDestroy); a later show() inflates it again. */
        fun isDestroyOnDismiss(isDestroyOnDismiss: Boolean) = apply { popupInfo.isDestroyOnDismiss = isDestroyOnDismiss }

        fun maxWidth(maxWidth: Int) = apply { popupInfo.maxWidth = maxWidth }

        fun maxHeight(maxHeight: Int) = apply { popupInfo.maxHeight = maxHeight }

        fun popupHeight(popupHeight: Int) = apply { popupInfo.popupHeight = popupHeight }

        fun popupPosition(position: PopupPosition?) = apply { popupInfo.popupPosition = position }

        /** true lifts the content above the soft keyboard. */
        fun moveUpToKeyboard(moveUp: Boolean) = apply { popupInfo.moveUpToKeyboard = moveUp }

        /** true focuses the first text field of the popup and opens the keyboard. */
        fun autoOpenSoftInput(autoOpen: Boolean) = apply { popupInfo.autoOpenSoftInput = autoOpen }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { popupInfo.dismissOnBackPressed = dismiss }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { popupInfo.dismissOnTouchOutside = dismiss }

        /** false keeps a confirm popup open after its confirm button. */
        fun autoDismiss(autoDismiss: Boolean) = apply { popupInfo.autoDismiss = autoDismiss }

        fun setPopupCallback(callback: SimpleCallback?) = apply { popupInfo.callback = callback }

        /** Gives the collected options to [popupView]; call show() on the result. */
        fun asCustom(popupView: BasePopupView?): BasePopupView {
            val popup = requireNotNull(popupView) { "asCustom needs a popup view" }
            popup.popupInfo = popupInfo
            return popup
        }

        /** A confirm popup with [title], [content], a cancel and a confirm button. */
        fun asConfirm(title: CharSequence?, content: CharSequence?, confirmListener: OnConfirmListener?): ConfirmPopupView {
            val popup = ConfirmPopupView(requireNotNull(context) { "asConfirm needs a context" })
            popup.setTitleContent(title, content)
            popup.setConfirmListener(confirmListener)
            popup.popupInfo = popupInfo
            return popup
        }
    }
}
