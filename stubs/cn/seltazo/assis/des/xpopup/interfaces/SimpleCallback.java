// Stand-in for XPopup's SimpleCallback: popup life-cycle callback set with
// XPopup.Builder.setPopupCallback. Java, so overrides may declare the parameter nullable or not.
package cn.seltazo.assis.des.xpopup.interfaces;

import cn.seltazo.assis.des.xpopup.core.BasePopupView;

public class SimpleCallback {

    /** Called once the popup has been taken off the screen (after its own onDismiss). */
    public void onDismiss(BasePopupView popupView) {
    }
}
