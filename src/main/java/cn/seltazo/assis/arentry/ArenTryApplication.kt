/*
 * Installs MultiDex in attachBaseContext, before onCreate runs, so classes in secondary dex files
 * can load when onCreate then calls ArenTry.init.
 */
package cn.seltazo.assis.arentry

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

/**
 *   自定义的Application， 用于初始化第三方框架
 */
open class ArenTryApplication : Application(){

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        /*   初始化SDK  */
        onSDKInit()
    }

    /*   初始化SDK  */
    private fun onSDKInit() {
        ArenTry.init()
    }
}
