/*
 * Declares a two-outcome callback: a bare success signal, or failure with a message.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {
    fun onSuccess()

    fun onError(msg: String)
}
