/*
 * Turns a chat record into a typed list-item bean, so that a multi-type list can pick a layout for
 * each message. onCreate gets an item-type code from onCreateIndex, then looks through the
 * templates from modelList for the one with that itemType and attaches the record to it. Each bean
 * class sets its itemType to one of the constants here, so the constants and modelList have to
 * match.
 */
package cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.msg_list.bean

import cn.seltazo.assis.apresent.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seltazo.assis.basic.almost.JinNewMultiItemEntity

interface OnLineMsgBean:JinNewMultiItemEntity {

    /**
     * The chat record this item shows; it is null in the blank templates that modelList builds.
     */
    var mChatModel: ChatListBean?

    companion object {

        // modelList builds new instances on every call, so the bean returned here is never shared
        // with an earlier result. It returns null when no template has the computed code.
        fun onCreate(it :ChatListBean) : OnLineMsgBean? {
            val itemType = onCreateIndex(it)

            // the last template whose item type matches is used
            var bean : OnLineMsgBean? = null
            modelList().forEach { candidate ->
                if (itemType == candidate.itemType) {
                    bean = candidate
                }
            }

            bean?.also { created ->
                created.mChatModel = it
            }
            return bean
        }

        // The order of checks matters: for a record not from the user, the question tests come
        // first. So a question that is also text gives ServiceMoreMsg (3000), not ServiceMsg
        // (2000).
        private fun onCreateIndex(model:ChatListBean) : Int{
            if (model.isOnUserId()) {
                when {
                    model.isImg() ->    {
                        return UserMsgImg
                    }
                    model.isTxt() ->    {
                        return UserMsg
                    }
                    model.isVideo() ->  {
                        return UserVideo
                    }
                }
            } else {
                when {
                    model.isMoreQuest() || model.isNorQuestion()-> {
                        return ServiceMoreMsg
                    }
                    model.isImg() -> {
                        return ServiceMsgImg
                    }
                    model.isTxt() -> {
                        return ServiceMsg
                    }
                    model.isEmj() -> {
                        return ServiceMsgEmj
                    }
                    model.isVideo() -> {
                        return ServiceMsgVideo
                    }
                }
            }
            // Reached, for example, by a user record that is neither image, text nor video, such
            // as an emoji. No template uses 0, so onCreate returns null.
            return 0
        }

        const val UserMsg       = 1000
        const val UserMsgImg    = 1010
        const val UserVideo     = 1020
        const val ServiceMsg    = 2000
        const val ServiceMsgImg = 2010
        const val ServiceMsgVideo = 2020
        const val ServiceMsgEmj = 2030
        const val ServiceMoreMsg= 3000

        fun modelList() = listOf<OnLineMsgBean>(
            UserMsgBean         (null),
            UserMsgImgBean      (null),
            UserVideoBean       (null),
            ServiceMsgBean      (null),
            ServiceMsgImgBean   (null),
            ServiceMoreMsgBean  (null),
            ServiceMsgVideoBean (null),
            ServiceMsgEmjBean   (null)
        )
    }
}
