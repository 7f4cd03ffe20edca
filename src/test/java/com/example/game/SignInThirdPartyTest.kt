/*
 * Drives the SDK's login screen through the SignIn helper and checks four things: each third-party
 * icon ends in a /loginthird call to the test server, a refused code or a failed profile request
 * signs nobody in, and the first-launch privacy consent has to be agreed before any sign-in. Each
 * test builds its own SignIn and reads its host, its server state and its recorded calls.
 * openLogin comes before the taps on that screen, and logout clears the signed-in user before the
 * next round. The last test also opens the consent's policy link and the login screen's policy and
 * terms links, each built from the server's base URL with a game parameter.
 */
package com.example.game

import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import cn.seltazo.assis.aweb.WebViewActivityJin
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.des.xpopup.core.BasePopupView
import com.blankj.utilcode.util.AppUtils
import com.facebook.GraphRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 14 and 15: third-party sign-in through the stand-ins, the privacy consent and the policy pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SignInThirdPartyTest {

    @Test
    fun googleFacebookLineTwitterAndTiktokEachEndInLoginthird() {
        val s = SignIn()
        // Google appears twice so that the sixth round signs in to the first round's account.
        // "TikTok" keeps its case because login_type and mLogInType carry it that way.
        val providers = listOf(R.id.google_icon to "google", R.id.facebook_icon to "facebook", R.id.line_icon to "line",
            R.id.twitter_icon to "twitter", R.id.tiktok_icon to "TikTok", R.id.google_icon to "google")
        val uids = ArrayList<String>()
        s.openLogin()
        // This first tap skips tick(), so the agreement toast shows and no sign-in starts.
        s.tap(R.id.google_icon)
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", s.toast())
        // The top activity is closed and left to settle, so the first round opens a fresh login
        // screen.
        s.host.top().finish()
        s.host.settle(300)
        providers.forEachIndexed { i, (icon, type) ->
            s.openLogin()
            // Only round 0 taps its icon straight on the opening screen; later rounds open
            // rl_other_login first.
            if (i > 0) s.tap(R.id.rl_other_login)
            s.tick()
            s.tap(icon, 0)
            // awaitLogin gets the round's running count: 1 in round 0, up to 6 in the repeated
            // Google round.
            val uid = s.awaitLogin(i + 1).getString("userid")
            uids += uid
            val call = s.calls("/loginthird").last()
            assertEquals(type, call.params["login_type"])
            // The server stores provider accounts under the lowercased type, so "TikTok" is looked
            // up as "tiktok" and must hold the openid the call sent.
            assertEquals(call.params["openid_login_type"], s.server.state.users.byUid(uid)!!.thirdAccounts[type.lowercase()])
            assertEquals(type, AuthInfo.getLogInUser().mLogInType)
            // Logging out after each round makes the next round start signed out.
            s.logout()
        }
        // TikTok's code and user info came from its API (TiktokApiBaseUrl=/tiktok), its logout revoked the token
        assertEquals("TikTok Tester", s.calls("/loginthird")[4].params["nickname"])
        // Only one of the six rounds used TikTok, so its token and user-info endpoints each saw
        // exactly one call.
        assertEquals(1, s.calls("/tiktok/v2/oauth/token/").size)
        assertEquals(1, s.calls("/tiktok/v2/user/info/").size)
        // The revoke is waited for rather than asserted at once, because it follows the logout.
        assertTrue(s.host.waitUntil { s.calls("/tiktok/v2/oauth/revoke/").size == 1 })
        // five accounts, the second Google sign-in found the first one
        assertEquals(5, uids.toSet().size)
        assertEquals(uids[0], uids[5])

        // TikTok refuses the code: its message shows and nothing signs in
        s.server.state.tiktok.codePrefix = "other-code-"
        // Because of the new prefix, the codes the server hands out are refused at the token step.
        s.openLogin()
        s.tap(R.id.rl_other_login)
        s.tick()
        s.tap(R.id.tiktok_icon, 1500)
        assertEquals("Could not get the access token", s.toast())
        // The count stays at the six earlier calls, so the refused code never reached /loginthird.
        assertEquals(6, s.calls("/loginthird").size)
        assertTrue(AuthInfo.isLoginOut())
    }

    @Test
    fun aFailedFacebookProfileRequestIsAnErrorNotASignIn() {
        val s = SignIn()
        // offline is a static flag shared with every other test, so the finally block turns it
        // back off even when an assertion fails.
        GraphRequest.offline = true
        try {
            s.openLogin()
            s.tick()
            s.tap(R.id.facebook_icon)
            assertEquals("Sign-in failed:", s.toast())
            // No /loginthird call shows that the failure stops before the server is asked.
            assertTrue(s.calls("/loginthird").isEmpty())
        } finally {
            GraphRequest.offline = false
        }
    }

    @Test
    fun privacyConsentOnFirstLaunchThenPolicyAndTermsPages() {
        val s = SignIn()
        // Marking a first launch makes the consent dialog appear on the next icon tap instead of a
        // sign-in.
        ArenTry.getConfigurator().firstLaunched(true)
        s.openLogin()
        s.tick()
        s.tap(R.id.line_icon)
        val message = s.view<TextView>(R.id.tv_message_content)
        assertTrue(message.text.startsWith("Welcome to Example Game.\nBefore you sign in"))
        assertTrue(message.text.endsWith("please read and agree to the User Agreement and Privacy Policy."))
        s.tap(R.id.btn_nu_agree)
        assertEquals(View.VISIBLE, s.view<View>(R.id.mSecondLayout).visibility)
        // a tap outside closes it; nothing signs in and the consent is asked again
        val popup = find(s.host.top().window.decorView) { it is BasePopupView } as BasePopupView
        popup.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        s.host.settle(500)
        assertTrue(s.calls("/loginthird").isEmpty())
        // The flag is still set, so dismissing the dialog recorded no consent.
        assertTrue(ArenTry.getConfigurator().isFirstLaunched)
        s.tap(R.id.line_icon)

        // its link opens the privacy policy page
        val text = s.view<TextView>(R.id.tv_message_content)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        val page = s.host.waitFor(WebViewActivityJin::class.java)
        assertEquals(s.server.baseUrl + "/policy.html?game=10001", page.intent.getStringExtra("url"))
        page.finish()
        s.host.settle(500)

        // Agreeing here starts the Line sign-in that was interrupted and clears the first-launch
        // flag.
        s.tap(R.id.btn_agree, 0)
        s.awaitLogin(1)
        assertEquals("line", s.calls("/loginthird").single().params["login_type"])
        assertFalse(ArenTry.getConfigurator().isFirstLaunched)

        // the policy and terms pages of the login screen, in a panel over it
        s.logout()
        s.openLogin()
        s.tap(R.id.rl_other_login)
        for ((link, path) in listOf(R.id.tv_policy to "/policy.html", R.id.tv_server to "/service.html")) {
            s.tap(link)
            assertEquals(AppUtils.getAppName(), s.view<TextView>(R.id.web_view_title).text.toString())
            assertEquals(s.server.baseUrl + path + "?game=10001", shadowOf(s.view<WebView>(R.id.web_view_frame)).lastLoadedUrl)
            // closed by its Back, then by the system back
            if (link == R.id.tv_policy) s.tap(R.id.img_web_view_back) else s.host.top().onBackPressed()
            s.host.settle(600)
            // The web frame must be gone from the panel while the login activity stays on top.
            assertTrue(find(s.panel()) { it.id == R.id.web_view_frame } == null)
            assertTrue(s.host.top() is AuthActivityJin)
        }
    }
}
