// Stand-in for XPopup's OnConfirmListener: the confirm button of XPopup.Builder.asConfirm.
package cn.seltazo.assis.des.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
