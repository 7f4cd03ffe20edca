/*
 * Runs TikTok sign-in and sign-out for the app through one shared instance. logIn stores a
 * callback and asks the TikTok app to authorize, using the scopes that are on in viewState, the
 * client key from resources and a PKCE code verifier kept in shared preferences. After the
 * redirect, accessTokens trades the auth code for tokens with the same redirect URI and verifier,
 * caches the tokens, fetches user info and reports on the main thread. logOut revokes the cached
 * token and then blanks the cache. While mAuthApi is set, a new authorization is skipped until
 * clear() is called.
 */
package cn.seltazo.assis.utils.third_auth.tiktok

import android.app.Activity
import android.net.Uri

import androidx.arch.core.executor.ArchTaskExecutor

import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.SpUtils
import cn.seltazo.assis.basic.utils.otherlogin.AuthData
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import cn.seltazo.assis.utils.third_auth.tiktok.TiktokAccessTokenResponse as AccessTokenResponse
import cn.seltazo.assis.utils.third_auth.tiktok.model.MainViewModelViewState
import cn.seltazo.assis.utils.third_auth.tiktok.model.ScopeModel
import cn.seltazo.assis.utils.third_auth.tiktok.model.ScopeType
import cn.seltazo.assis.utils.third_auth.tiktok.model.UserInfoQuery
import cn.seltazo.assis.utils.third_auth.tiktok.model.UserInfoTiktok
import cn.seltazo.assis.utils.third_auth.tiktok.uitl.TiktokACache

import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

class TiktokManager private constructor() {

    /**
     * Tiktok Data Callback
     */
    private var mCallBack: TiktokLoginCallBack? = null

    val callBack: TiktokLoginCallBack?
        get() = mCallBack

    /**
     * Non-null means a request was already started; it acts as the guard in onAuthorize.
     */
    private var mAuthApi: AuthApi? = null

    val authApi: AuthApi?
        get() = mAuthApi

    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        // The callback is replaced even when onAuthorize returns early, so a repeated logIn before
        // clear() only swaps the listener.
        this.mCallBack = mCallBack
        onAuthorize(activity)
    }

    fun restCallBack() {
        this.mCallBack = null
    }

    /**
     * 通过TikTok授权
     */
    private fun onAuthorize(mContext: Activity) {
        // Without this check, a second tap would send a second authorize request while the first
        // is still pending.
        if (mAuthApi != null) {
            return
        }

        mAuthApi = AuthApi(mContext)

        val mScope = selectedScopes()
        val redirectUri = Uri.parse(redirectUri()).toString()

        LogUtils.dTag("onAuthorize mScope", mScope)
        LogUtils.dTag("onAuthorize redirectUri", redirectUri)

        // AuthMethod.TikTokApp hands the request to the installed TikTok app rather than a web
        // flow.
        mAuthApi?.authorize(
            AuthRequest(
                tiktokClientKey(),
                mScope,
                redirectUri,
                codeVerifier()
            ),
            AuthApi.AuthMethod.TikTokApp
        )
    }

    private fun selectedScopes(): String {
        val mState = viewState.scopeStates

        // Keeps map order and uses joinToString's default ", " separator; with the default states
        // only USER_INFO_BASIC is on, so a single scope value is returned.
        val mSelectedList = mState.filter { it.value.isOn }.map { it.key.value }

        return mSelectedList.joinToString()
    }

    private fun codeVerifier(): String {
        // 拼接key
        val savers = "${AppUtils.getAppPackageName()}_key_code_verifier"
        // 获取本地保存
        var codeVerifier = SpUtils.getInstance().getCustomAppProfile(savers)
        // An empty value means none is stored yet, so a verifier is made once and then reused;
        // accessTokens must send the same verifier the authorize request used.
        if (codeVerifier.isEmpty()) {
            // 创建
            codeVerifier = PKCEUtils.generateCodeVerifier()
            SpUtils.getInstance().addCustomAppProfile(savers, codeVerifier)
        }
        return codeVerifier
    }

    fun clear() {
        mAuthApi = null
    }

    /**
     * linkedMapOf keeps insertion order (basic, upload, list), and that order sets the scope
     * string; the basic scope starts on and cannot be toggled.
     */
    private val viewState = MainViewModelViewState(
        isLoading = false,
        scopeStates = linkedMapOf(
            ScopeType.USER_INFO_BASIC to ScopeModel(
                ScopeType.USER_INFO_BASIC,
                R.string.basic_scope_description,
                isOn = true,
                isToggleEnabled = false,
            ),
            ScopeType.VIDEO_UPLOAD to ScopeModel(
                ScopeType.VIDEO_UPLOAD,
                R.string.video_upload_scope_description,
                isOn = false,
                isToggleEnabled = true,
            ),
            ScopeType.VIDEO_LIST to ScopeModel(
                ScopeType.VIDEO_LIST,
                R.string.video_list_scope_description,
                isOn = false,
                isToggleEnabled = true,
            )
        )
    )

    /**
     * 回调地址
     */
    fun redirectUri() = "game365ego://${AppUtils.getAppPackageName()}/callback/"

    /**
     * key
     */
    fun tiktokClientKey(): String {
        return ArenTry.getContext().getString(R.string.tiktok_client_key)
    }

    /**
     * secret
     */
    fun tiktokClientSecret(): String {
        return ArenTry.getContext().getString(R.string.tiktok_client_secret)
    }

    /**
     * 更新授权权限
     */
    fun updateGrantedScope(grantedPermissions: String) {
        // Splits on "," and drops any value that ScopeType.fromValue cannot map. If only the basic
        // scope comes back, VIDEO_UPLOAD and VIDEO_LIST are switched off.
        val granted = grantedPermissions.split(",")
            .mapNotNull { ScopeType.fromValue(it) }
        // The new states are built in a separate map, and putAll then overwrites the existing
        // keys, so the map keeps its order and is not changed while it is iterated.
        val newStates = viewState.scopeStates.mapValues { (type, state) ->
            if (granted.contains(type)) {
                state.copy(isOn = true)
            } else {
                state.copy(isOn = false)
            }
        }
        viewState.scopeStates.putAll(newStates)
    }

    /**
     * 授权后获取token
     */
    fun accessTokens(authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        //获取AccessToken
        UserInfoQuery.getAccessToken(authCode, redirectUri(), codeVerifier()) { mTokens, mErrMsg ->
            if (mErrMsg != null) {
                // On an error the user sees the localized access-token message and the raw text is
                // only logged; if tokens and error are both null, no callback fires.
                onHandleFailure(
                    mErrMsg,
                    ArenTry.getContext().getString(R.string.access_token_error),
                    mAccessTokensCallBack
                )
            } else if (mTokens != null) {
                // 存储token
                onSave(mTokens)
                //获取用户信息
                UserInfoQuery.getUserInfo("${mTokens.tokenType} ${mTokens.accessToken}") { mResult, mErrMsg ->
                    if (mErrMsg == null) {
                        // A null result without an error ends silently, and neither callback
                        // method is called.
                        mResult?.let {
                            onHandleRes(it, mAccessTokensCallBack)
                        }
                    } else {
                        onHandleFailure(
                            mErrMsg,
                            ArenTry.getContext().getString(R.string.user_info_error),
                            mAccessTokensCallBack
                        )
                    }
                }
            }
        }
    }

    /**
     * token存储
     */
    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        // A null response is stored as an empty string, which onGetToken reads as no token; 360 *
        // 86400 = 31,104,000, which is 360 days counted in seconds.
        val mSaveData = if (mTokenResponse == null) "" else GsonUtils.toJson(mTokenResponse)
        TiktokACache.getInstance().put(accessTokenSaveKey, mSaveData, 360 * 86400)
    }

    /**
     * 获取token
     */
    private fun onGetToken(): AccessTokenResponse? {
        val mString = TiktokACache.getInstance().getAsString(accessTokenSaveKey)
        // An empty cache entry and unparsable JSON both give null, so logOut stops.
        if (mString.isEmpty()) return null

        return try {
            GsonUtils.fromJson(mString, AccessTokenResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 处理结果
     */
    internal fun onHandleRes(
        mUserInfoTiktok: UserInfoTiktok,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        //主线程返回数据
        ArchTaskExecutor.getInstance().executeOnMainThread {
            // Posted to the main thread so listeners can update UI whatever thread the query
            // callback runs on.
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    /**
     * 错误处理
     */
    internal fun onHandleFailure(
        errorMsg: String,
        errorMsgPresent: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        LogUtils.dTag("onHandleFailure", errorMsg)
        // 主线程返回
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    fun logOut() {
        // With no cached token nothing is revoked or cleared.
        val mTokenResponse = onGetToken() ?: return

        // 取消授权
        UserInfoQuery.revokeAccess(mTokenResponse.accessToken) { _, _ ->
            // 清除token
            onHandleLogOutResult()
        }
    }

    private fun onHandleLogOutResult() {
        // 主线程返回
        ArchTaskExecutor.getInstance().executeOnMainThread {
            onSave(null)
        }
    }

    interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    interface TiktokAccessTokensCallBack {
        fun onAccessToken(userInfo: UserInfoTiktok)
        fun onAccessTokenFailed(mMsg: String)
    }


    companion object {
        private const val accessTokenSaveKey = "accessTokenSaveKey"

        private var mTiktokManager: TiktokManager? = null
        /**
         * Created on first call and reused afterwards, so mAuthApi, the callback and the scope
         * states persist across screens.
         */
        fun getInstance(): TiktokManager {
                if (mTiktokManager == null) {
                    mTiktokManager = TiktokManager()
                }
                return mTiktokManager!!
            }
    }
}
