/*
 * Entry points for startup config: onConfig starts three separate requests, and getGameApi fetches
 * the game API URL only when the configurator is ready and has no URL yet.
 */
package cn.seltazo.assis.workground

import android.content.Context

import cn.seltazo.assis.arentry.ArenTry

class WorkGround {
    companion object {
        const val GAME_API = "GameApi"

        @JvmStatic
        fun onConfig(context: Context) {
            wuYiConfig()
            msgReadCount()
            uploadStoredCrash()
        }

        @JvmStatic
        fun getGameApi(context: Context) {
            if (!ArenTry.getConfigurator().isReady) {
                return
            }
            // An URL that is already stored skips the fetch, so it runs at most until one fetch
            // succeeds.
            if (ArenTry.getConfigurator().gameApiUrl != null) {
                return
            }
            gameApi(ArenTry.getContext())
        }
    }
}
