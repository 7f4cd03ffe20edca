package com.example.game

import cn.seltazo.assis.arentry.ArenTryApplication

/** The app under test: the SDK's Application, with the stand-in server already up when the SDK starts (as a real server is). */
class TestGameApplication : ArenTryApplication() {
    override fun onCreate() {
        HostDriver.server
        super.onCreate()
    }
}
