package com.example.game

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.apayment.PaymentActivityJin
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.auth.AuthActivityJin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 25: the service tab (contact entries, banner, copy, LINE and WeChat) and the ways into it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class ServiceTabTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    private fun clipboard() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        .primaryClip?.getItemAt(0)?.text?.toString()

    /** The row of the service list showing [name], scrolled into view. */
    private fun entryRow(name: String): View {
        val list = ui.view { it.id == R.id.mRecyclerView } as RecyclerView
        for (i in 0 until list.adapter!!.itemCount) {
            if (ui.label(name) != null) break
            list.scrollToPosition(i)
            host.pump()
        }
        var row: View = ui.label(name)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /**
     * Job 25, entered as the user does: signed out the entry asks for login; signed in, the
     * payment screen's "contact service" opens the service tab, whose entries are copied, LINE
     * opened (WeChat is not installed: the SDK says so). (The profile's "Contact service" row is
     * ProfileItemsTest's.)
     */
    @Test
    fun serviceTabListsTheEntriesCopiesTheirTextAndOpensLine() {
        // LINE is on the device (a launcher activity), WeChat is not
        val line = ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SplashActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            installPackage(PackageInfo().apply { packageName = line.packageName; applicationInfo = ApplicationInfo().apply { packageName = line.packageName } })
            addActivityIfNotPresent(line)
            addIntentFilterForActivity(line, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // a staff answer not yet read marks the work-order entry
        val user = host.server.state.users.create("tab-user", "secret1")
        host.server.state.staffReply(host.server.state.workOrders.create(user.uid, "Lost my gems", listOf()).id.toString(), "We are on it")
        val game = host.start()
        game.findButton("Initialize").performClick()

        // signed out, the service entry (AuthProxy.enterServiceCenter) opens the login screen
        ArenTry.userEvent().enterServiceCenter(game)
        host.waitFor(AuthActivityJin::class.java).finish()
        host.pump()
        host.signIn(game, "tab-user")

        // the payment screen's "contact service" opens the user centre on the service tab
        game.findButton("Price table").performClick()
        game.findButton("Pay").performClick()
        host.waitFor(PaymentActivityJin::class.java)
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mContactSever } != null })
        ui.pressId(R.id.mContactSever)
        host.waitFor(PresentPackActivityJin::class.java)
        // the banner fades in once its picture has loaded, above the entries
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mBanner } != null })
        val entries = listOf("My work orders" to "Ask our staff online", "FAQ" to "Answers to common questions",
            "LINE" to "@example-game", "E-mail" to "support@example.com", "WeChat" to "example_game_service")
        for ((name, text) in entries) {
            assertEquals(text, entryRow(name).findViewById<android.widget.TextView>(R.id.mTitleEx).text.toString())
            assertEquals(if (name == "My work orders") View.VISIBLE else View.GONE, entryRow(name).findViewById<View>(R.id.mReadIcon).visibility)
        }

        // opening an entry clears its unread dot
        ui.press("My work orders")
        ui.pressId(R.id.mNavBack)
        ui.see("Service")
        assertEquals(View.GONE, entryRow("My work orders").findViewById<View>(R.id.mReadIcon).visibility)

        // LINE: the id is copied at once, the pop offers to open LINE, which is launched
        ui.press("LINE")
        assertEquals("@example-game", clipboard())
        ui.see("Copied. Open LINE now")
        ui.press("Copied. Open LINE now")
        val launched = host.external.single()
        assertEquals("jp.naver.line.android", launched.`package`)
        assertEquals(line, launched.component)

        // e-mail: copied with a toast
        ui.press("E-mail")
        assertEquals("support@example.com", clipboard())
        assertEquals("Copied to clipboard", ui.toast())

        // WeChat is not installed: after the copy the pop's tap says so, nothing is launched
        ui.press("WeChat")
        assertEquals("example_game_service", clipboard())
        ui.see("Copied. Open WeChat now")
        ui.press("Copied. Open WeChat now")
        assertEquals("WeChat is not installed", ui.toast())
        assertEquals(1, host.external.size)
    }
}
