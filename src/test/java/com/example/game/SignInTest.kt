package com.example.game

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.jin_context.JinContext
import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.utils.MD5Util
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.workground.WorkGround
import cn.seltazo.assis.workground.wuYiConfig
import com.blankj.utilcode.util.ClipboardUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.server.StandInDefaults
import standin.server.StandInServer

/**
 * The game screen and the SDK's sign-in screens as a user drives them (shared by the sign-in
 * tests). A new one starts the game screen signed out, with no remembered accounts, and, unless
 * [startUp] is false, with the SDK's start-up answers (/api, /config) in hand, as when the SDK
 * starts with its server reachable (under Robolectric the server starts after the Application).
 */
class SignIn(startUp: Boolean = true) {
    val host = HostDriver()
    val server: StandInServer get() = host.server
    val game: GameActivity = host.start()
    private val firstCall = server.calls.size

    init {
        // JinContext keeps the first Application it saw; each test method has a new one
        JinContext::class.java.getDeclaredField("jinContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // Run on another port (-Dstandin.server.port) while other builds hold the manifest's one:
        // the SDK is pointed at this server, and a start-up answer from the other one is dropped.
        val settings = ArenTry.getConfigurator()
        if (server.port != StandInDefaults.DEFAULT_PORT) {
            JinSettings::class.java.getDeclaredMethod("withGameBaseUrl", String::class.java).apply { isAccessible = true }.invoke(settings, server.baseUrl)
            if (settings.gameApiUrl?.url != server.baseUrl) settings.withGameApiUrl(null).withGameConfig(null)
        }
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        settings.firstLaunched(false)
        if (startUp && settings.gameConfig == null) {
            settings.withGameApiUrl(null)
            WorkGround.getGameApi(ArenTry.getContext())
            check(host.waitUntil { ArenTry.getConfigurator().gameConfig != null }) { "no /config" }
        }
    }

    /** Presses the game's Login and returns the SDK's login screen. */
    fun openLogin(): AuthActivityJin {
        game.findButton("Login").performClick()
        return host.waitFor(AuthActivityJin::class.java).also { host.settle(400) }
    }

    /** The panel on top of the login screen (panels stack in mRootContainer). */
    fun panel(): View = host.top().findViewById<ViewGroup>(R.id.mRootContainer).let { it.getChildAt(it.childCount - 1) }

    /** The shown view with [id] that is drawn last (the top panel, or a popup over it); waits for it a while. */
    fun <T : View> view(id: Int): T {
        var last: View? = null
        host.waitUntil(5_000) { find(host.top().window.decorView) { if (it.id == id && it.isShown) last = it; false }; last != null }
        @Suppress("UNCHECKED_CAST")
        return (last ?: error("no ${game.resources.getResourceEntryName(id)} shown on ${host.top().javaClass.simpleName}")) as T
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    fun tick(id: Int = R.id.checkbox, on: Boolean = true) { view<CheckBox>(id).isChecked = on }

    /** Taps a view and lets the SDK answer. ToastView drops a toast within 2 s of the last one; a user is slower than a test. */
    fun tap(id: Int, settleMs: Long = 600) {
        resetToasts()
        view<View>(id).performClick()
        host.settle(settleMs)
    }

    fun resetToasts() {
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)
        ShadowToast.reset()
    }

    /** The text of the latest toast (Toasty's toasts carry it in their own view); waits a while for one. */
    fun toast(): String? {
        host.waitUntil(5_000) { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()?.toString()
            ?: ShadowToast.getLatestToast()?.view?.let { v -> (find(v) { it is TextView && it.text.isNotEmpty() } as TextView?)?.text?.toString() }
    }

    fun logins() = game.agent.events.filter { it.name == "login" }.map { JSONObject(it.data) }
    fun events() = game.agent.events.map { it.name }
    /** The requests to [path] the server answered since this test began. */
    fun calls(path: String) = server.calls.drop(firstCall).filter { it.path == path }

    /** The [n]th such request (from 1), once it has come. */
    fun call(path: String, n: Int): StandInServer.Call {
        check(host.waitUntil { calls(path).size >= n }) { "no request $n to $path" }
        return calls(path)[n - 1]
    }

    fun awaitText(id: Int, prefix: String) = check(host.waitUntil { view<TextView>(id).text.startsWith(prefix) }) { "no \"$prefix\"" }

    /** Waits for the host's login event number [n] (from 1). */
    fun awaitLogin(n: Int): JSONObject {
        check(host.waitUntil { logins().size >= n }) { "no login event; toast: ${toast()}" }
        return logins()[n - 1]
    }

    /** Signs in with account and password on the login screen (past the remembered accounts); returns the host's login data. */
    fun signIn(account: String, password: String = "secret1"): JSONObject {
        if (server.state.users.byAccount(account) == null) server.state.users.create(account, password)
        val n = logins().size
        openLogin()
        if (find(panel()) { it.id == R.id.rl_other_login } != null) tap(R.id.rl_other_login)
        type(R.id.ext_account, account)
        type(R.id.ext_pass, password)
        tick()
        tap(R.id.btn_login, 0)
        return awaitLogin(n + 1)
    }

    fun logout() {
        game.findButton("Logout").performClick()
        host.settle(300)
    }
}

/** Jobs 2, 3, 7, 9–13: host login and logout, and the SDK's own sign-in screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SignInTest {

    @Test
    fun hostLoginOpensTheScreenThenResendsTheStoredUser() {
        val s = SignIn()
        val login = s.signIn("ann1")
        val uid = s.server.state.users.byAccount("ann1")!!.uid
        assertEquals(uid, login.getString("userid"))
        assertEquals("success", login.getString("msg"))
        assertEquals(MD5Util.toMd5(uid + login.getLong("time") + s.server.gameKey), login.getString("sign"))
        assertTrue(s.host.top() is GameActivity)

        // signed in: Login hands the stored user on at once, with no screen and no request
        val requests = s.server.calls.size
        s.game.findButton("Login").performClick()
        s.host.settle(300)
        assertEquals(2, s.logins().size)
        assertEquals(login.toString(), s.logins()[1].toString())
        assertTrue(s.host.top() is GameActivity)
        assertEquals(requests, s.server.calls.size)
    }

    @Test
    fun hostLogoutAndALogoutInsideTheSdkBothReachTheHost() {
        val s = SignIn()
        s.signIn("ben1")
        s.logout()
        assertEquals(listOf("login", "logout"), s.events())
        assertTrue(AuthInfo.isLoginOut())
        // the next Login asks again: the screen offers the remembered account
        s.openLogin()
        assertEquals("ben1", s.view<TextView>(R.id.tv_username).text.toString())
        s.host.top().finish()
        s.host.settle()

        // signed out from the user centre's "Switch account": the host is told through AuthExit
        s.signIn("ben2")
        ArenTry.userEvent().enterUserCenter(s.game)
        s.host.waitFor(PresentPackActivityJin::class.java)
        s.host.settle(800)
        s.host.top().findButton("Switch account").performClick()
        s.host.settle(500)
        assertEquals(listOf("login", "logout", "login", "logout"), s.events())
        assertTrue(AuthInfo.isLoginOut())
        assertTrue(s.host.top() is GameActivity)
    }

    @Test
    fun accountAndPasswordLogin() {
        val s = SignIn()
        s.server.state.users.create("cat1", "secret1")
        s.openLogin()
        s.type(R.id.ext_account, "cat1")
        s.type(R.id.ext_pass, "wrong-pass")
        s.tap(R.id.btn_login)
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", s.toast())
        assertTrue(s.calls("/login").isEmpty())
        s.tick()
        s.tap(R.id.btn_login)
        assertEquals("Wrong password", s.toast())
        assertTrue(s.logins().isEmpty())
        s.type(R.id.ext_pass, "secret1")
        s.tap(R.id.btn_login, 0)
        assertEquals(s.server.state.users.byAccount("cat1")!!.uid, s.awaitLogin(1).getString("userid"))
        assertEquals(mapOf("user" to "cat1", "pass" to "secret1"), s.calls("/login").last().params.filterKeys { it == "user" || it == "pass" })
        assertTrue(s.host.top() is GameActivity)
    }

    @Test
    fun theClearIconEmptiesAFieldOnlyOnATapOnIt() {
        val s = SignIn()
        s.openLogin()
        s.type(R.id.ext_account, "dan1")
        val field = s.view<EditText>(R.id.ext_account)
        val box = Rect().also { field.getGlobalVisibleRect(it) }
        val icon = box.right - field.paddingRight - field.compoundDrawables[2]!!.bounds.width() / 2
        fun touch(x: Int, end: Int) = listOf(MotionEvent.ACTION_DOWN, end).forEach {
            field.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x.toFloat(), box.exactCenterY(), 0))
        }
        touch(icon, MotionEvent.ACTION_CANCEL) // a scrolling parent took the gesture over
        touch(box.right - field.totalPaddingRight - 4, MotionEvent.ACTION_UP) // on the text, left of the icon
        assertEquals("dan1", field.text.toString())
        touch(icon, MotionEvent.ACTION_UP)
        assertEquals("", field.text.toString())
    }

    @Test
    fun registerAnAccount() {
        val s = SignIn()
        s.openLogin()
        s.tick()
        s.tap(R.id.ll_register)
        s.type(R.id.mAccountTv, "dan1")
        s.type(R.id.ext_pass, "secret1")
        s.type(R.id.cs_confirm_pass, "secret2")
        s.tap(R.id.cs_login)
        assertEquals("The two passwords do not match", s.toast())
        assertTrue(s.calls("/register").isEmpty())
        s.type(R.id.cs_confirm_pass, "secret1")
        s.tap(R.id.cs_login, 0)
        val login = s.awaitLogin(1)
        assertEquals(s.server.state.users.byAccount("dan1")!!.uid, login.getString("userid"))
        assertEquals("Registered successfully", s.toast())
        assertTrue(s.server.state.users.byAccount("dan1")!!.checkPassword("secret1"))

        // a taken name: the server's refusal shows and the form stays
        s.logout()
        s.openLogin()
        s.tap(R.id.rl_other_login)
        s.tick()
        s.tap(R.id.ll_register)
        s.type(R.id.mAccountTv, "dan1")
        s.type(R.id.ext_pass, "secret3")
        s.type(R.id.cs_confirm_pass, "secret3")
        s.tap(R.id.cs_login)
        assertEquals("The account dan1 already exists", s.toast())
        assertEquals(1, s.logins().size)
    }

    @Test
    fun forgotPasswordResetsItWithAnSmsCode() {
        val s = SignIn()
        s.server.state.users.create("eve1", "oldpass1").mobile = "5550101"
        s.openLogin()
        s.tap(R.id.ll_forget)
        s.tick()
        s.type(R.id.mobileTv, "5550101")
        s.tap(R.id.cs_auth_code_btn)
        assertEquals("+1", s.call("/sms", 1).params["sms_area"])
        assertEquals("reset", s.call("/sms", 1).params["type"])
        s.awaitText(R.id.cs_auth_code_btn, "Resend in ")
        s.type(R.id.ext_pass, "newpass1")
        s.tap(R.id.cs_login)
        assertEquals("Password and verification code must not be empty", s.toast())
        s.type(R.id.cs_auth_code, s.server.state.lastSmsCode("5550101", "reset")!!)
        s.tap(R.id.cs_login)
        assertEquals("Password reset successfully", s.toast())
        assertTrue(s.server.state.users.byAccount("eve1")!!.checkPassword("newpass1"))

        // back on the login form the new password signs in
        s.tap(R.id.cs_page_back)
        s.type(R.id.ext_account, "eve1")
        s.type(R.id.ext_pass, "newpass1")
        s.tick()
        s.tap(R.id.btn_login, 0)
        assertEquals(s.server.state.users.byAccount("eve1")!!.uid, s.awaitLogin(1).getString("userid"))
    }

    @Test
    fun contactPopupListsTheContactsAndCopiesOne() {
        val s = SignIn()
        s.openLogin()
        s.tap(R.id.contact_sever, 1000)
        s.awaitText(R.id.mInfo, "Need help signing in? Contact us:")
        val titles = ArrayList<String>()
        find(s.view(R.id.mXGridLayout)) { if (it.id == R.id.mTitle) titles += (it as TextView).text.toString(); false }
        assertEquals(listOf("support@example.com", "@example-game", "example_game_service"), titles)
        s.tap(R.id.mCopy)
        assertEquals("example_game_service", ClipboardUtils.getText().toString())
        assertEquals("Copied to clipboard", s.toast())
        s.tap(R.id.onDismiss)
        assertTrue(find(s.host.top().window.decorView) { it.id == R.id.mXGridLayout && it.isShown } == null)
    }

    @Test
    fun rememberedAccountsCanBePickedDeletedAndSignInWithTheirToken() {
        val s = SignIn()
        s.signIn("fay1"); s.logout()
        s.signIn("fay2"); s.logout()
        s.signIn("fay1"); s.logout()
        s.openLogin()
        // newest first, one row per account
        assertEquals("fay1", s.view<TextView>(R.id.tv_username).text.toString())
        s.tap(R.id.tv_username)
        val list = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        fun rows() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as AuthUser).user }
        assertEquals(listOf("fay1", "fay2"), rows())
        list.getChildAt(0).findViewById<View>(R.id.img_login_delete).performClick()
        assertEquals(listOf("fay2"), rows())
        assertEquals("fay2", s.view<TextView>(R.id.tv_username).text.toString())
        list.performItemClick(list.getChildAt(0), 0, 0)
        s.host.settle(300)

        s.tick(on = false)
        s.tap(R.id.btn_login)
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", s.toast())
        assertTrue(s.calls("/token").isEmpty())
        s.tick()
        s.tap(R.id.btn_login, 0)
        val fay2 = s.server.state.users.byAccount("fay2")!!.uid
        assertEquals(fay2, s.awaitLogin(4).getString("userid"))
        assertEquals(fay2, s.calls("/token").last().params["uid"])
        assertEquals(listOf("fay2"), AuthInfo.getAccountList().map { it.user })
    }

    @Test
    fun guestLoginFromQuickLogin() {
        val s = SignIn()
        s.openLogin()
        s.tap(R.id.tv_other_login)
        s.tap(R.id.btn_dialog_s)
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", s.toast())
        assertTrue(s.calls("/tourist").isEmpty())
        s.tick(R.id.main_july_mobile_reg_rb)
        s.tap(R.id.btn_dialog_s, 0)
        val guest = s.awaitLogin(1).getString("userid")
        assertEquals("Guest $guest", s.server.state.users.byUid(guest)!!.nick)
        assertEquals("Logged in successfully", s.toast())

        // the same device gets the same guest account back
        s.logout()
        s.openLogin()
        s.tap(R.id.rl_other_login)
        s.tap(R.id.tv_other_login)
        s.tick(R.id.main_july_mobile_reg_rb)
        s.tap(R.id.btn_dialog_s, 0)
        assertEquals(guest, s.awaitLogin(2).getString("userid"))

        // a /config without guests hides the entry
        s.logout()
        s.server.state.settings.isTourist = 0
        try {
            wuYiConfig()
            assertTrue(s.host.waitUntil { ArenTry.getConfigurator().gameConfig?.isTourist == 0 })
            s.openLogin()
            s.tap(R.id.rl_other_login)
            assertTrue(find(s.panel()) { it.id == R.id.tv_other_login && it.isShown } == null)
        } finally {
            s.server.state.settings.isTourist = 1
            wuYiConfig()
            s.host.waitUntil { ArenTry.getConfigurator().gameConfig?.isTourist == 1 }
        }
    }
}
