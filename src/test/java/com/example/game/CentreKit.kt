// Test helpers of the user-centre area (CentreRoleTest, CentreFloatTest, CentreShellTest,
// CentreGiftTest, CentreUpdateTest): the floating icon, the user centre's tabs, toasts the SDK
// shows through Toasty (custom views), back presses and a browser for ACTION_VIEW links.
package com.example.game

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.basic.widgets.bottom_bar.BottomBar
import cn.seltazo.assis.basic.widgets.bottom_bar.BottomBarTab
import cn.seltazo.assis.floats.KKIconFloatView
import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the game screen. Robolectric gives each test method a new Application while statics stay
 * for the class: utilcode (ActivityUtils.getTopActivity, which the floating icon, the update prompt
 * and the session expiry use) is pointed at this method's Application first, as at an app start.
 */
fun HostDriver.startGame(): GameActivity {
    Utils.init(RuntimeEnvironment.getApplication())
    return start()
}

/** Waits until the screen shows every one of [texts]; fails with what it shows otherwise. */
fun HostDriver.assertShows(vararg texts: String) {
    if (!waitUntil { screenText().containsAll(texts.toList()) }) throw AssertionError("${texts.toList()} not on ${top().javaClass.simpleName}: ${screenText()}")
}

/** The texts of the gift-pack list, scrolled through as the user does (the banner fills a landscape screen). */
fun HostDriver.giftList(centre: Activity): List<String> {
    val list = centre.findViewById<RecyclerView>(R.id.mRecyclerView)
    val texts = LinkedHashSet<String>()
    for (i in 0 until (list.adapter?.itemCount ?: 0)) {
        list.scrollToPosition(i)
        settle(60)
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotEmpty()) texts.add(v.text.toString())
            if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
        walk(list)
    }
    return texts.toList()
}

/** The floating icon shown over [game], or null. */
fun floatIcon(game: Activity): KKIconFloatView? = find(game.window.decorView) { it is KKIconFloatView } as KKIconFloatView?

/** The resource the floating icon draws. */
fun iconRes(icon: KKIconFloatView): Int = shadowOf(icon.findViewById<android.widget.ImageView>(R.id.img_f_iv).drawable).createdFromResId

/** A finger put down on [v], moved by [dx] and lifted: a tap when dx is 0. */
fun touch(v: View, dx: Float = 0f) {
    val t = SystemClock.uptimeMillis()
    val x = v.x + 5f
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0).apply { setLocation(5f, 5f) })
    if (dx != 0f) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, 5f, 0).apply { setLocation(5f + dx, 5f) })
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 5f, 0).apply { setLocation(5f + dx, 5f) })
}

/** Signs [account] in from the game screen as a user does: Logout first (statics outlive a test method), then [HostDriver.signIn]. */
fun HostDriver.signInAs(game: GameActivity, account: String, password: String = "secret1") {
    game.findButton("Logout").performClick()
    signIn(game, account, password)
}

/** Signs in, waits for the floating icon over the game screen and taps it: the user centre. */
fun HostDriver.openCentre(game: GameActivity, account: String): PresentPackActivityJin {
    signInAs(game, account)
    check(waitUntil { floatIcon(game) != null }) { "no floating icon" }
    // the unread state (/menuRed) fetched when the icon appears
    waitUntil { server.calls.any { it.path == "/menuRed" && it.params["uid"] == server.state.users.byAccount(account)?.uid } }
    touch(floatIcon(game)!!)
    return waitFor(PresentPackActivityJin::class.java).also { settle(600) }
}

/** The user centre's tabs: title -> whether its red dot shows. */
fun tabs(centre: Activity): Map<String, Boolean> {
    val bar = centre.findViewById<BottomBar>(R.id.mBottomBar)
    val out = LinkedHashMap<String, Boolean>()
    fun walk(v: View) {
        if (v is BottomBarTab) {
            val dot = (v.getChildAt(0) as ViewGroup).getChildAt(1)
            out[(v.getChildAt(1) as TextView).text.toString()] = dot.visibility == View.VISIBLE
        } else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(bar)
    return out
}

/** Taps the user centre's tab [title]. */
fun tab(centre: Activity, title: String) {
    (centre.findButton(title).parent as View).performClick()
}

/** The back key, as the system delivers it to the window (a popup in front takes it first). */
fun Activity.pressBack() {
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
}

/** A browser on the device: ACTION_VIEW http(s) links resolve to it (HostDriver lists them in `external`). */
fun installBrowser() {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
    pm.addActivityIfNotPresent(browser)
    pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("http")
        addDataScheme("https")
    })
}
