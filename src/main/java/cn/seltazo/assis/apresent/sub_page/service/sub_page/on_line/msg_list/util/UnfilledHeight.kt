/*
 * Declares a single-method listener that is handed a new unfilled height.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util

interface UnfilledHeight {

    fun setUnfilledHeight(newUnfilledHeight: Int)
}
