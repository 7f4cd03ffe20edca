/*
 * Keeps the game configuration for the whole app in one lazily created singleton whose values sit
 * in a map keyed by JinSettingKeys. Callers chain the public with and set methods, then call
 * configure. configure stores the game id, the game key, the encrypted base URL and the base URL
 * decrypted from it, and reads each one from AppInfo when the map lacks it. Getters read the map
 * on every access and fall back to resource or AppInfo defaults. The URL helpers join relative
 * paths onto the API entity URL or the base URL.
 */
package cn.seltazo.assis.basic.jin_setting

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.data_clzz.ApiEntity
import cn.seltazo.assis.basic.http_helper.HttpListener
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.utils.ApiCrypter
import cn.seltazo.assis.basic.utils.AppInfo
import cn.seltazo.assis.basic.utils.GameConfigBean
import cn.seltazo.assis.basic.utils.GameConfigHolder
import cn.seltazo.assis.basic.utils.JinParamDecrypt
import cn.seltazo.assis.basic.utils.MD5Util
import cn.seltazo.assis.basic.utils.MenuButtonReadStatusWrapper
import cn.seltazo.assis.basic.utils.SpUtils
import com.blankj.utilcode.util.AppUtils

class JinSettings private constructor() {

    /**
     * Values are untyped, so each reader casts to the type it expects.
     */
    private val mConfigs = ArrayMap<Any, Any?>()
    private var mDecrypt: JinParamDecrypt? = null
    private var mHttpListener : HttpListener?  = null

    /**
     * An absent CONFIG_READY entry counts as not ready.
     */
    private fun checkConfiguration() {
        val ready = (mConfigs[JinSettingKeys.CONFIG_READY] ?: false) as Boolean
        if (!ready) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    private fun withGameId(gameId: String?): JinSettings {
        mConfigs[JinSettingKeys.GameId] = gameId
        return this
    }

    private fun withGameKey(gameKey: String?): JinSettings {
        mConfigs[JinSettingKeys.GameKey] = gameKey
        return this
    }

    fun withInitReFreshToken(mInitReFreshToken: Boolean): JinSettings {
        mConfigs[JinSettingKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): JinSettings {
        mConfigs[JinSettingKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    private fun withGameBaseUrlCrypt(gameBaseUrl: String?): JinSettings {
        mConfigs[JinSettingKeys.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    private fun withGameBaseUrl(mBaseUrl: String?): JinSettings {
        mConfigs[JinSettingKeys.GameBaseUrl] = mBaseUrl
        return this
    }

    fun withGameApiUrl(mGameApiUrl: ApiEntity?): JinSettings {
        mConfigs[JinSettingKeys.GameApiUrl] = mGameApiUrl
        return this
    }

    /**
     * Writes the config to two places: the shared GameConfigHolder instance, and the map under
     * GameBackground, which is what gameConfig reads.
     */
    fun withGameConfig(mGameConfig: GameConfigBean?): JinSettings {
        GameConfigHolder.instance.config = mGameConfig
        mConfigs[JinSettingKeys.GameBackground] = mGameConfig
        return this
    }

    fun withGameReadStatus(mWrapper: MenuButtonReadStatusWrapper?): JinSettings {
        mConfigs[JinSettingKeys.GameMsgRead] = mWrapper
        return this
    }

    fun withLoadingLayoutId(layoutId: Int): JinSettings {
        mConfigs[JinSettingKeys.GameLoadingLayout] = layoutId
        return this
    }

    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int): JinSettings {
        mConfigs[JinSettingKeys.GameRequestWaiting] = mRequestWaitingMsgId
        return this
    }

    /**
     * The default setup runs only once, because CONFIG_READY stays true after it. Public with
     * calls made after this still take effect, since getters read the map each time.
     */
    fun configure() {
        if (!isReady) {
            onDefaultConfigure()
            mConfigs[JinSettingKeys.CONFIG_READY] = true
        }
    }

    fun setGameParamDecrypt(mDecrypt: JinParamDecrypt?): JinSettings {
        this.mDecrypt = mDecrypt
        return this;
    }

    /**
     * When no decryptor was set, each call builds a new JinParamDecrypt and caches nothing.
     */
    val paramDecrypt: JinParamDecrypt get() {
        return mDecrypt ?: JinParamDecrypt()
    }

    val isReady: Boolean get() {
        return (mConfigs[JinSettingKeys.CONFIG_READY] ?: false) as Boolean
    }

    /**
     * The gameId and gameKey getters return the map value or the AppInfo value, and writing the
     * result back means later reads skip AppInfo. The base URL is then decrypted from the
     * encrypted string that was just stored.
     */
    private fun onDefaultConfigure() {
        withGameId(gameId)
        withGameKey(gameKey)
        val mBaseUrlCrypt = getBaseUrlCrypt()
        withGameBaseUrlCrypt(mBaseUrlCrypt)
        withGameBaseUrl(getBaseUrl(mBaseUrlCrypt))
    }

    // Key and IV come from the reversed MD5 of the game id and the game key
    private fun getBaseUrl(mBaseUrlCrypt: String): String {
        val key: String = StringBuilder(MD5Util.toMd5(gameId)).reverse().toString()
        val reversedGameKeyMd5: String = StringBuilder(MD5Util.toMd5(gameKey)).reverse().toString()
        // An MD5 hex digest has 32 characters. key keeps all 32, and iv keeps indices 12 to 27,
        // which is 16 characters.
        val iv = reversedGameKeyMd5.substring(12, 28)
        // key and iv are read through the gameId and gameKey getters, so they come from AppInfo
        // when the map has no entry.
        return ApiCrypter.decrypt(mBaseUrlCrypt, key, iv)
    }

    /**
     * Returns null for a missing or null entry. Otherwise it casts to T, which is reified, so the
     * cast is checked at run time.
     */
    private inline fun <reified T> getConfiguration(key: Any): T? {
        if (mConfigs[key] == null) return null
        return mConfigs[key] as T?
    }

    /**
     * Falls back to the default loading layout resource when withLoadingLayoutId was never called.
     */
    private val loadingLayoutId: Int
        get() = getConfiguration(JinSettingKeys.GameLoadingLayout) ?: R.layout.g_base_july_load_view

    private val requestWaitingMsgId: Int
        get() = getConfiguration(JinSettingKeys.GameRequestWaiting)
            ?: R.string.g_base_state_layout_no_data

    val gameConfig: GameConfigBean?
        get() = getConfiguration(JinSettingKeys.GameBackground)

    val gameReadStatus: MenuButtonReadStatusWrapper?
        get() = getConfiguration(JinSettingKeys.GameMsgRead)

    /**
     * After configure this is the stored value. Before configure, onBaseUrl decrypts the AppInfo
     * value on every access and does not store it.
     */
    private val baseUrl: String
        get() = getConfiguration<String>(JinSettingKeys.GameBaseUrl) ?: onBaseUrl()

    /**
     * Defaults to false when the flag was never set.
     */
    val initReFreshToken: Boolean
        get() = getConfiguration(JinSettingKeys.InitReFreshToken) ?: false

    val reFreshTokenOver: Boolean
        get() = getConfiguration(JinSettingKeys.ReFreshTokenOver) ?: false

    private fun onBaseUrl(): String {
        val mBaseUrlCrypt = AppInfo.baseUrlCrypt(JinContext.getContext())
        return getBaseUrl(mBaseUrlCrypt)
    }

    val gameApiUrl: ApiEntity?
        get() = getConfiguration(JinSettingKeys.GameApiUrl)

    /**
     * Plain concatenation with no separator handling: an entity URL "A" and url "b" give "Ab".
     * Without an entity, the url is returned as is, and a null url becomes the text "null".
     */
    fun urlWrapper(url: String?): String {
        val gameApiUrl = gameApiUrl
        return if (gameApiUrl != null) {
            gameApiUrl.url + url
        } else {
            url.toString()
        }
    }

    /**
     * Absolute http or https URLs pass through unchanged. Anything else is appended to the API
     * entity URL when one is set, or otherwise to baseUrl.
     */
    fun urlWrapperV2(url: String?): String {
        return if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            url ?: ""
        } else {
            val gameApiUrl = gameApiUrl
            if (gameApiUrl != null) {
                gameApiUrl.url + url
            } else {
                this.baseUrl + url
            }
        }
    }

    /**
     * Before configure stores the key, every read goes to AppInfo.
     */
    val gameKey: String get() {
        return getConfiguration<String>(JinSettingKeys.GameKey) ?: AppInfo.gameKey(JinContext.getContext())
    }

    val gameId: String get() {
        return getConfiguration<String>(JinSettingKeys.GameId) ?: AppInfo.gameId(JinContext.getContext())
    }

    private fun getBaseUrlCrypt(): String {
        val mCrypt =
            getConfiguration<String>(JinSettingKeys.GameBaseUrlCrypt)
        return mCrypt ?: AppInfo.baseUrlCrypt(JinContext.getContext())
    }

    /**
     * Checks whether the package that AppInfo.boxPackageName returns is installed.
     */
    fun getCheckBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName(context))
    }

    /**
     * Defaults to true when the flag was never stored, so it reads as first launch until
     * firstLaunched(false) is called.
     */
    val isFirstLaunched: Boolean
        get() = SpUtils.getInstance().getAppFlag("isFirstLaunched", true)

    fun firstLaunched(isFirstLaunched: Boolean) {
        SpUtils.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
    }

    fun setHttpListener(mHttpListener: HttpListener?):JinSettings{
        this.mHttpListener = mHttpListener
        return this;
    }

    fun getHttpListener():HttpListener?{
        return mHttpListener
    }

    /**
     * The JVM creates INSTANCE when Holder is first accessed, which happens in the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private object Holder {
        val INSTANCE = JinSettings()
    }

    companion object {
        @JvmStatic
        fun getInstance(): JinSettings {
            return Holder.INSTANCE
        }
    }

}
