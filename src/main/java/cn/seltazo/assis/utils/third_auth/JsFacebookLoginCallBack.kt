/*
 * Receives the outcome of a Facebook login: AuthData, a cancel, or an error message.
 */
package cn.seltazo.assis.utils.third_auth

import cn.seltazo.assis.basic.utils.otherlogin.AuthData

interface JsFacebookLoginCallBack {
    fun onSuccess(authData: AuthData)
    fun onCancel()
    fun onError(message: String?)
}
