// Stand-in for XPopup's PopupPosition: the side a DrawerPopupView opens from.
package cn.seltazo.assis.des.xpopup.enums

enum class PopupPosition {
    Left, Right
}
