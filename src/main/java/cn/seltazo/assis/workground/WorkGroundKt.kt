/*
 * Top-level network calls that load and store app config. gameApi stores the fetched API URL,
 * fires the GAME_API callback, and then calls WorkGround.onConfig, which starts the other three
 * calls. Each call changes state only inside its success block, so a failed request leaves the
 * stored values unchanged.
 */
@file:JvmName("WorkGroundKt")

package cn.seltazo.assis.workground

import android.content.Context

import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.data_clzz.ApiEntity
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.http_helper.success
import cn.seltazo.assis.basic.http_helper.successRaw
import cn.seltazo.assis.basic.utils.GameConfigBean
import cn.seltazo.assis.basic.utils.MenuButtonReadStatusWrapper
import cn.seltazo.assis.basic.utils.callback.CallbackManager
import cn.seltazo.assis.basic.utils.callback.IGlobalCallback
import cn.seltazo.assis.basic.widgets.JinBeiJinView
import cn.seltazo.assis.utils.KKUtil
import cn.seltazo.assis.utils.trade.TradeHelper

internal fun gameApi(context: Context) {
    HttpHelper.newInstance().url("/api").post(null, ClazzParse(ApiEntity::class.java)) {
        result ->
        result.success {
            // Storing the URL makes later getGameApi calls return early.
            ArenTry.getConfigurator().withGameApiUrl(it)
            val callback: IGlobalCallback? = CallbackManager.getInstance()
                    .getCallback(WorkGround.GAME_API)
            if (callback != null) {
                callback.executeCallback(true)
            }
            // The follow-up requests start only after the URL is stored and the callback has run.
            WorkGround.onConfig(context)
        }
    }
}

fun msgReadCount() {
    // Logged-out users skip the read-status request.
    if (ArenTry.userEvent().isLogOut()) {
        return
    }
    HttpHelper.newInstance().url("/menuRed").post(null,
        ClazzParse(MenuButtonReadStatusWrapper::class.java)) {
        result ->
        result.success {
            onSaveReadStatus(it)
        }
    }
}

internal fun onSaveReadStatus(response: MenuButtonReadStatusWrapper?) {
    ArenTry.getConfigurator().withGameReadStatus(response)
}

internal fun onSaveConfig(config: GameConfigBean) {
    // 保存 google pay
    TradeHelper.getInstance().onPayIngVersion(config.googlePayNews)
    // 保存 背景图列表
    ArenTry.getConfigurator().withGameConfig(config)
    // The callback fires only for a non-null, non-empty background list; a null or empty list
    // stores the config but notifies no one.
    if (config.gameBackground?.isEmpty() != true && config
                    .gameBackground != null) {
        val callback: IGlobalCallback? = CallbackManager.getInstance().getCallback(JinBeiJinView.TAG)
        if (callback != null) {
            callback.executeCallback(true)
        }
    }
}

fun wuYiConfig() {
    HttpHelper.newInstance().url("/config").post(null,
        ClazzParse(GameConfigBean::class.java)) {
        result ->
        result.success {
            onSaveConfig(it)
        }
    }
}

fun uploadStoredCrash() {
    // Null crash info is treated as empty, so nothing is sent.
    val crashInfo: String = KKUtil.getCrashInfo() ?: ""
    if (crashInfo.isEmpty()) {
        return
    }
    val builder = HttpHelper.newInstance().url("/error").addParam("error", crashInfo)
    builder.postString { result ->
        result.successRaw {
            // The stored crash is cleared only after a successful upload, so a failed upload is
            // sent again on the next call.
            KKUtil.saveCrash("")
        }
    }
}
