package cn.seltazo.assis.auth.proxy

/**
 * 用户登出回调
 *
 * Set by the host (MainAgent) on AuthProxy.userLoginExit; called when the user is signed out from
 * inside the SDK (switch account, session expiry, password change), so the game hears of it.
 */
interface AuthExit {
    fun onLoginExit()
}
