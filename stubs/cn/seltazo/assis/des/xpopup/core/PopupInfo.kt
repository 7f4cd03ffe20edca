// Stand-in for XPopup's PopupInfo: the options an XPopup.Builder collects for one popup.
package cn.seltazo.assis.des.xpopup.core

import cn.seltazo.assis.des.xpopup.enums.PopupPosition
import cn.seltazo.assis.des.xpopup.interfaces.SimpleCallback

internal class PopupInfo {
    var hasStatusBar = true
    var hasNavigationBar = true
    var hasStatusBarShadow = false
    var hasShadowBg = true
    var hasBlurBg = false
    var shadowBgColor = DEFAULT_SHADOW_COLOR
    var isDestroyOnDismiss = false
    var maxWidth = 0
    var maxHeight = 0
    var popupHeight = 0
    var popupPosition: PopupPosition? = null
    var moveUpToKeyboard = true
    var autoOpenSoftInput = false
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var autoDismiss = true
    var callback: SimpleCallback? = null

    companion object {
        /** Half-transparent black. */
        const val DEFAULT_SHADOW_COLOR = 0x7F000000
    }
}
