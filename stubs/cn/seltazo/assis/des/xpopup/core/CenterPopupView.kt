// Stand-in for XPopup's CenterPopupView: the content sits in the middle of the window, at most
// 80% of the window wide unless getMaxWidth() says otherwise.
package cn.seltazo.assis.des.xpopup.core

import android.content.Context
import android.view.Gravity

open class CenterPopupView(context: Context) : BasePopupView(context) {

    override fun contentGravity(): Int = Gravity.CENTER

    override fun defaultMaxWidth(windowWidth: Int): Int = (windowWidth * DEFAULT_WIDTH_PART).toInt()

    private companion object {
        const val DEFAULT_WIDTH_PART = 0.8f
    }
}
