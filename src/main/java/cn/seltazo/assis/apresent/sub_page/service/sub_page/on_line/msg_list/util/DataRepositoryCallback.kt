/*
 * Declares the contract for a message-list data source: three methods push OnLineMsgBean lists,
 * one pushes a String-to-String read map, and three query ChatListBean state.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.util

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

interface DataRepositoryCallback {

    fun chatList(ls: List<OnLineMsgBean>)

    fun chatListLooper(ls: List<OnLineMsgBean>)

    fun chatFormer(ls: List<OnLineMsgBean>)

    fun refreshReadList(map: Map<String, String>)

    fun getChatListUnRead(): List<ChatListBean>

    fun getLastChat(): ChatListBean?

    fun getFirstChat(): ChatListBean?
}
