package cn.seltazo.assis.utils.trade

/**
 * A host of the pay web page (PayWebViewActivityPanelJin). PayWebView and PayWebViewViewPanel
 * call pageBack() when the user leaves the page by going back, so the host can mark the result.
 */
interface PayWebViewActivityIdeal {

    fun pageBack()
}
