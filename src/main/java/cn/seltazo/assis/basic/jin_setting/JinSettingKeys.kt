/*
 * Lists the keys under which JinSettings stores configuration values in its single map, including
 * the ready flag.
 */
package cn.seltazo.assis.basic.jin_setting

enum class JinSettingKeys {
    CONFIG_READY,
    GameId,
    GameKey,
    GameBaseUrlCrypt,
    GameBaseUrl,
    GameLoadingLayout,
    GameRequestWaiting,
    GameApiUrl,
    GameBackground,
    GameMsgRead,
    ApiInterceptor,
    COOKIEJAR,
    InitReFreshToken,
    ReFreshTokenOver
}
