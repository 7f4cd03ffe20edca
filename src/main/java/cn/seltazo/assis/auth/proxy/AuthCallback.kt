package cn.seltazo.assis.auth.proxy

/**
 * 登录回调
 *
 */
interface AuthCallback {
    /**
     * @param res user info -> JsonString
     */
    fun onLoginSuccess(res: String?)
}
