/*
 * Sets up every library and helper the SDK relies on, once per process, and then serves as the
 * global lookup point for shared singletons. init works through toasts, screen adaptation, the
 * xUtils runtime, MMKV storage, third-party helpers, emoji, page listening, the JinSettings
 * configurator and crash capture in sequence. It ends by starting the game API fetch and the
 * floating icon. Later callers reach the application context, settings and the auth, update,
 * payment and role helpers through the static getters, which just hand back existing singletons.
 */
package cn.seltazo.assis.arentry

import android.app.Activity
import android.app.Application
import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.proxy.PaymentProxy
import cn.seltazo.assis.auth.proxy.AuthProxy
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.widgets.toasty.Toasty
import cn.seltazo.assis.bchart.GamePartDelegate
import cn.seltazo.assis.dangle.FloatManager
import cn.seltazo.assis.des.autosize.AutoSize
import cn.seltazo.assis.des.autosize.AutoSizeConfig
import cn.seltazo.assis.des.autosize.DefaultAutoAdaptStrategy
import cn.seltazo.assis.des.autosize.onAdaptListener
import cn.seltazo.assis.des.autosize.utils.ScreenUtils
import cn.seltazo.assis.des.vanniktech.common.EmojiManager
import cn.seltazo.assis.des.vanniktech.emoji.google.GoogleEmojiProvider
import org.xutils.DbManager
import org.xutils.x
import cn.seltazo.assis.https_capture.VFHttpListener
import cn.seltazo.assis.page_capture.PageListen
import cn.seltazo.assis.utils.GameParamDecrypt
import cn.seltazo.assis.utils.af_support.KKLibUtil
import cn.seltazo.assis.utils.crash.KKCrashUtils
import cn.seltazo.assis.utils.third_auth.SevenPlayTwitterManager
import cn.seltazo.assis.vers.Vers
import cn.seltazo.assis.workground.WorkGround
import com.tencent.mmkv.MMKV
import kotlin.jvm.JvmStatic

/**
 *   初始化
 */
object ArenTry {

        /**
         * Guards init. It is set before any setup step runs, so a second call returns at once, and
         * so does a call made after an earlier attempt threw part way.
         */
        private var isInit: Boolean = false

        // 初始化所需的东西
        @JvmStatic
        fun init() {
          if (isInit){
              return
          }
            isInit = true
            // Toasty
            Toasty.Config.getInstance()
                .tintIcon(/* tintIcon = */false)
                .allowQueue(/* allowQueue =*/true) // 允许多个toast
                .setRTL(/*isRTL =*/true)
                .setInfoTextColor(R.color.white)  // 文字颜色
                .setInfoBgColor(R.color.cs_line)
                .apply()

            // AutoSize 初始化
            AutoSize.initCompatMultiProcess(getContext())
            AutoSize.checkAndInit(getContext())

            // xUtils must be initialised with the Application before getDaoConfig's DaoConfig or
            // any other x.* facility is used; debug output is switched on unconditionally.
            x.Ext.init(getContext())
            x.Ext.setDebug(true)      // 是否输出debug

            // 适配 AutoSize
            AutoSizeConfig.getInstance().setCustomFragment(true)
                .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
                .setExcludeFontScale(true) // 字体不随着系统设置改变
                .setBaseOnWidth(true)      // 以宽度为基准适配
                .setOnAdaptListener(object : onAdaptListener{
                    // Runs before every adaptation and loads the freshly read screen size into
                    // AutoSizeConfig, with index 0 as width and index 1 as height. Width-based
                    // scaling therefore uses the current value rather than one kept from start-up.
                    override fun onAdaptBefore(target: Any?, activity: Activity?) {
                        val screenSize = ScreenUtils.getScreenSize(getContext())
                        AutoSizeConfig.getInstance().setScreenWidth(screenSize[0]).setScreenHeight(screenSize[1])
                    }

                    override fun onAdaptAfter(target: Any?, activity: Activity?) {
                    }

                }).unitsManager
                .setSupportDP(true)        // 支持dp值
                .setSupportSP(true)        //支持sp值

            // mmkv 初始化
            MMKV.initialize(getContext())

            // 推特
            SevenPlayTwitterManager.getInstance().twitterInit()

            // appsflyer初始化
            KKLibUtil.onInit()

            // 表情包
            EmojiManager.install(
                GoogleEmojiProvider()
            )

            PageListen.get().initialize()

            // 配置
            getConfigurator().withLoadingLayoutId(R.layout.july_loader_layout)
                .withRequestWaitingMsgId(R.string.july_state_layout_no_data)
                .setGameParamDecrypt(GameParamDecrypt())
                .setHttpListener(VFHttpListener())
                .configure()

            KKCrashUtils.getInstance().init(getContext())

            // /api and /config (and /menuRed, /error) are fetched at start, so the login screen,
            // the pay panel and a stored user's session have them before they are first shown.
            WorkGround.getGameApi(getContext())

            // The floating icon: FloatManager polls until a user is signed in over a game screen.
            FloatManager.getInstance().onCreate()
        }

        // 获取配置
        @JvmStatic
        fun getConfigurator(): JinSettings {
            // Each call returns the same JinSettings singleton, so the values set in init are
            // visible to every caller.
            return JinSettings.getInstance()
        }

        // 获取全局上下文
        @JvmStatic
        fun getContext(): Application {
            return JinContext.getContext()
        }

        // Kotlin callers also read these two as properties (ArenTry.context, ArenTry.configurator).
        @get:JvmName("contextProperty") val context: Application get() = getContext()
        /**
         * The JvmName annotations rename the property getters, because their default JVM names,
         * getContext and getConfigurator, would clash with the functions above.
         */
        @get:JvmName("configuratorProperty") val configurator: JinSettings get() = getConfigurator()

        // 用户
        @JvmStatic
        fun userEvent(): AuthProxy {
            return AuthProxy.instance
        }

        // 更新
        @JvmStatic
        fun updateEvent(): Vers {
            return Vers.getInstance()
        }

        // 支付
        @JvmStatic
        fun onPaying():PaymentProxy {
            return PaymentProxy.getInstance()
        }

        // 游戏角色
        @JvmStatic
        fun onGameRole(): GamePartDelegate {
            return GamePartDelegate.getInstance()
        }

        // 悬浮球点击
        fun floatClick(mActivity: Activity, arg: String) {
            FloatManager.getInstance().floatClick(mActivity, arg)
        }

        // 数据库配置
        fun getDaoConfig(): DbManager.DaoConfig{
            // Names the xUtils database after the configured game id, so gameId 1024 gives
            // "1024.adb" and each game keeps its own file. Write-ahead logging is turned on each
            // time the database is opened.
            return DbManager.DaoConfig()
                .setDbName("${getConfigurator().gameId}.adb")
                .setDbOpenListener { db -> db.database.enableWriteAheadLogging() }
        }

        @JvmStatic
        fun addProductConfig(vararg productIds: String){

        }
}
