/*
 * Applies transparent, full-screen system bars through ImmersionBar when the context is an
 * AppCompatActivity; any other context is left unchanged.
 */
package cn.seltazo.assis.basic.utils

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

fun Context.hideSysUI() {
    if (this is AppCompatActivity) {
        val bar = ImmersionBar.with(this, false)
        bar.transparentBar()
        bar.fullScreen(true)
        bar.autoDarkModeEnable(true)
        bar.init()
    }
}
