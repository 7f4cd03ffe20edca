package cn.seltazo.assis.utils.extra

/**
 * 汇付宝 (Heepay) order, filled from the server's dataJson (mode "heepay"): tokenId, agentId and
 * order (the bill number).
 */
class PaymentInfo {
    var tokenID: String? = null
    var agentId: String? = null
    var billNo: String? = null
}
