package cn.seltazo.assis.basic.widgets.abs_view_panel

/**
 * The host a panel reports to (an activity, fragment, popup or the previous panel).
 * removeFromParent: the panel that was its last one is gone. removeAllFromParent: the whole panel
 * stack is closing, e.g. after a login (activities finish here). Both do nothing by default.
 */
interface ViewPanelProxy {

    fun removeFromParent() {}

    fun removeAllFromParent() {}
}
