// Stand-in for XPopup's DrawerPopupView: the content is a full-height panel at the left edge of
// the window, or the right edge with XPopup.Builder.popupPosition(PopupPosition.Right).
package cn.seltazo.assis.des.xpopup.core

import android.content.Context
import android.view.Gravity
import cn.seltazo.assis.des.xpopup.enums.PopupPosition

open class DrawerPopupView(context: Context) : BasePopupView(context) {

    override fun contentGravity(): Int =
        if (popupInfo.popupPosition == PopupPosition.Right) Gravity.END or Gravity.TOP else Gravity.START or Gravity.TOP

    override fun fillsHeight(): Boolean = true
}
