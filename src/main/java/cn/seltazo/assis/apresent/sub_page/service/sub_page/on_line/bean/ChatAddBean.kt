package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean

/**
 * 聊天列表 添加用对象
 */
class ChatAddBean : ChatListBean()
