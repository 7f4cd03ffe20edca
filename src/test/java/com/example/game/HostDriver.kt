package com.example.game

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.jin_setting.JinSettings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * Runs the example host under Robolectric as the system would: it launches the activities the app
 * starts, hands results back to their callers, and pumps the main looper while the SDK talks to
 * the stand-in server on loopback.
 */
class HostDriver {

    private class Launched(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int)

    private val live = ArrayList<Launched>()
    /** Intents that no activity of the app handles (browser, other apps), in order. */
    val external = ArrayList<Intent>()

    val server: StandInServer get() = Companion.server

    /** Starts the game screen, as the launcher would. */
    fun start(): GameActivity = launch(GameActivity::class.java, Intent(), null, -1) as GameActivity

    private fun launch(cls: Class<out Activity>, intent: Intent, caller: Activity?, requestCode: Int): Activity {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        live.add(Launched(controller, caller, requestCode))
        return controller.get()
    }

    /**
     * One round: moves the main looper's clock on by [stepMs] running what falls due, starts the
     * activities asked for, ends finished ones.
     */
    fun pump(stepMs: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        val any = live.firstOrNull()?.controller?.get() ?: return
        while (true) {
            val started = shadowOf(any).nextStartedActivityForResult ?: break
            val caller = top()
            val component = started.intent.component
                ?: started.intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager)
            val cls = component?.let { runCatching { Class.forName(it.className) }.getOrNull() }
            if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
                external.add(started.intent)
                continue
            }
            @Suppress("UNCHECKED_CAST")
            launch(cls as Class<out Activity>, started.intent, caller, started.requestCode)
            shadowOf(Looper.getMainLooper()).idle()
        }
        for (l in live.toList()) {
            val activity = l.controller.get()
            if (!activity.isFinishing) continue
            live.remove(l)
            l.controller.pause().stop().destroy()
            if (l.caller != null && l.requestCode >= 0) {
                val shadow = shadowOf(activity)
                shadowOf(l.caller).receiveResult(l.controller.intent, shadow.resultCode, shadow.resultIntent)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        frame()
    }

    private var frameCanvas: Canvas? = null

    /** Draws the top screen once, as a display frame would: view animations move on with the clock. */
    private fun frame() {
        val root = live.lastOrNull()?.controller?.get()?.window?.decorView ?: return
        val canvas = frameCanvas ?: Canvas(Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888)).also { frameCanvas = it }
        // The frame's time, which the window's root sets before a frame is drawn.
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root)
        attachInfo?.javaClass?.getDeclaredField("mDrawingTime")?.apply { isAccessible = true }?.setLong(attachInfo, SystemClock.uptimeMillis())
        root.draw(canvas)
        shownDialog()?.window?.decorView?.draw(canvas)
    }

    /** Pumps until [done] holds or [timeoutMs] passes; returns whether it holds. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            pump()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** Pumps for a while, letting requests and posted work finish. */
    fun settle(ms: Long = 1_000) {
        waitUntil(ms) { false }
    }

    /** The newest live activity. */
    fun top(): Activity = live.last().controller.get()

    /** Waits for an activity of [cls] to be on top and returns it. */
    fun <T : Activity> waitFor(cls: Class<T>, timeoutMs: Long = 10_000): T {
        check(waitUntil(timeoutMs) { cls.isInstance(top()) }) { "${cls.simpleName} did not open; on top: ${top().javaClass.simpleName}" }
        return cls.cast(top())
    }

    /**
     * Signs in as the game does: Login on the game screen, then, past the saved-account panel's
     * "other account", account and password on the SDK's login screen (consent ticked). The account
     * is created on the stand-in server first when [create] is set. Returns the login data the game
     * received.
     */
    fun signIn(game: GameActivity, account: String, password: String = "secret1", create: Boolean = true): String {
        if (create && server.state.users.byAccount(account) == null) server.state.users.create(account, password)
        val before = game.agent.events.size
        game.findButton("Login").performClick()
        val login = waitFor(AuthActivityJin::class.java)
        waitUntil { JinSettings.getInstance().gameConfig != null }
        fun shown(id: Int) = find(login.window.decorView) { it.id == id && it.isShown }
        shown(R.id.rl_other_login)?.let { it.performClick(); settle(400) }
        (shown(R.id.ext_account) as EditText).setText(account)
        (shown(R.id.ext_pass) as EditText).setText(password)
        (shown(R.id.checkbox) as CheckBox).isChecked = true
        shown(R.id.btn_login)!!.performClick()
        check(waitUntil { game.agent.events.drop(before).any { it.name == "login" } }) { "no login event; toast: ${lastToast()}" }
        return game.agent.events.last { it.name == "login" }.data
    }

    /** The texts of the visible views of the top screen and of a dialog shown over it. */
    fun screenText(): List<String> {
        val texts = ArrayList<String>()
        collect(top().window.decorView, texts)
        shownDialog()?.window?.decorView?.let { collect(it, texts) }
        return texts
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().trim()
            val hint = if (view is EditText) view.hint?.toString().orEmpty().trim() else ""
            when {
                text.isNotEmpty() -> out.add(text)
                hint.isNotEmpty() -> out.add("[$hint]")
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** The latest toast's text (or the texts of its custom view, as Toasty builds it), or null. */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.let { v -> ArrayList<String>().also { collect(v, it) }.joinToString(" ") }

    /** Draws the top screen (and a dialog over it) into a PNG. */
    fun screenshot(file: File): File {
        val root = top().window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        shownDialog()?.window?.decorView?.draw(canvas)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        /** One stand-in server for the JVM, on the port the manifest's BaseUrl names. */
        val server: StandInServer by lazy { StandInServer.create().start() }
    }
}
