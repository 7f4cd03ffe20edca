// Stand-in for XPopup's BottomPopupView: the content is docked to the bottom edge of the window,
// centred horizontally, as wide as the window unless getMaxWidth() limits it.
package cn.seltazo.assis.des.xpopup.core

import android.content.Context
import android.view.Gravity

open class BottomPopupView(context: Context) : BasePopupView(context) {

    override fun contentGravity(): Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}
