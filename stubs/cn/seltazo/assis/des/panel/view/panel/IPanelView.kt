// Stand-in for PanelSwitchHelper's IPanelView: what the panel listeners are told about a panel.
package cn.seltazo.assis.des.panel.view.panel

interface IPanelView {
    /** Id of the view whose click opens this panel (View.NO_ID when none). */
    val bindingTriggerViewId: Int
}
