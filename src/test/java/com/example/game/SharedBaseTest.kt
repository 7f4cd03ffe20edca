/*
 * Exercises the shared base layer under Robolectric, driving each piece directly on an activity
 * built fresh by activity(). It checks a list page's loading and refresh state across failed
 * requests and a remove-and-re-add, and the saved login user once the in-memory holder is cleared.
 * It also checks query-string building, a request map kept past garbage collection, a chat
 * bubble's draw order, background views waiting on a shared config callback, and the loader list
 * emptied by stopLoading. The auth and config tests restore their process-wide singletons in
 * finally blocks.
 */
package com.example.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.JinSimpleListFragment
import cn.seltazo.assis.basic.data_clzz.AuthInfo
import cn.seltazo.assis.basic.data_clzz.AuthInfoHolder
import cn.seltazo.assis.basic.data_clzz.AuthUser
import cn.seltazo.assis.basic.http_helper.HttpHelper
import cn.seltazo.assis.basic.jin_setting.JinSettings
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.refresh.JinLoading
import cn.seltazo.assis.basic.utils.GameConfigBean
import cn.seltazo.assis.basic.utils.GameConfigHolder
import cn.seltazo.assis.basic.utils.JinParamDecrypt
import cn.seltazo.assis.basic.utils.callback.CallbackManager
import cn.seltazo.assis.basic.widgets.ChatBubbleView
import cn.seltazo.assis.basic.widgets.JinBeiJinView
import cn.seltazo.assis.basic.widgets.statelayout.State
import com.blankj.utilcode.util.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The shared base (basic/) where no screen reaches a fault: list page, user data, HTTP helper, request map, widgets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SharedBaseTest {

    /** A list page as the centre's are: a background layer, and set up again when shown again after its end. */
    class Page : JinSimpleListFragment<String>() {
        /**
         * No request is made here, so the page stays loading until the test itself calls onFailed.
         */
        override fun onNetRequest() {}
        override fun getItemLayout() = android.R.layout.simple_list_item_1
        override fun convertItem(helper: JinBaseViewHolder, item: String) {}
        /**
         * Adds the background layout into mBag each time view setup runs; the re-add check expects
         * exactly one child there.
         */
        override fun onInitView(savedInstanceState: Bundle?) = addBagLayout(R.layout.main_cs_bg_layout)
        /**
         * Clears the base's flags after its own onDestroy, so the same instance added back goes
         * through view setup again.
         */
        override fun onDestroy() { super.onDestroy(); isInitView = false; isLoaded = false }
    }

    /**
     * setup() runs the activity through create, start and resume; each call returns a new
     * activity.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aFailedListRequestEndsTheLoadingAndAPageShownAgainHasItsBackground() {
        val fm = activity().supportFragmentManager
        val page = Page()
        fm.beginTransaction().add(android.R.id.content, page).commitNow()
        // Runs queued main-looper work so posted view setup has happened before views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = page.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        assertEquals(State.Loading, page.mLoading!!.state)
        // A failure with a message moves the state from Loading to Content and leaves
        // pull-to-refresh usable.
        page.onFailed("down")
        assertEquals(State.Content, page.mLoading!!.state)
        assertTrue(refresh.isEnabled)
        // Marks a refresh as running, then fails it with no message; the spinner must stop.
        refresh.isRefreshing = true
        page.onRefresh()
        page.onFailed()
        assertFalse(refresh.isRefreshing)

        // Removing ends the page; adding the same instance back must not stack a second
        // background.
        fm.beginTransaction().remove(page).commitNow()
        fm.beginTransaction().add(android.R.id.content, page).commitNow()
        assertEquals(1, page.requireView().findViewById<ViewGroup>(R.id.mBag).childCount)
    }

    @Test
    fun theSavedUserIsKnownAfterARestartAndEqualUsersHashAlike() {
        // Saves a user whose token is encrypted against this device's unique id.
        AuthInfo.saveLogInUser(AuthUser(tk = HostDriver.server.wire.encryptToken("tok", DeviceUtils.getUniqueDeviceId()), userid = "7", user = "amy"))
        AuthInfoHolder.instance.setLogInUser(null) // a new process: only the saved copy is left
        try {
            assertEquals("amy", AuthInfo.getUsername())
        } finally {
            // Clears the saved login and the account list so later tests start signed out.
            AuthInfo.exitLogin()
            AuthInfo.setAccounts(emptyList())
        }
        // Same userid with different tk and user gives a set of size 1, so equality and hashing
        // ignore those two fields here.
        assertEquals(1, hashSetOf(AuthUser(tk = "a", userid = "7", user = "amy"), AuthUser(tk = "b", userid = "7", user = "ann")).size)
    }

    @Test
    fun aUrlWithQueryValuesHasAQueryString() {
        // Query values follow in insertion order: the Int 1 becomes its text and the space in "x
        // y" becomes a plus.
        assertEquals(JinSettings.getInstance().urlWrapperV2("/p") + "?a=1&b=x+y",
            HttpHelper.newInstance().url("/p").addQuery("a", 1).addQuery("b", "x y").urlString())
    }

    @Test
    fun anEncryptedRequestKeepsItsFieldsThroughAGarbageCollection() {
        // One field goes in and three entries come back; the map must still hold all three after
        // three collection rounds 50 ms apart.
        val sent = JinParamDecrypt().onEncrypt("/login", mapOf("user" to "amy"))
        repeat(3) { System.gc(); Thread.sleep(50) }
        assertEquals(3, sent.size)
    }

    @Test
    fun aChatBubbleIsDrawnUnderItsContentWithItsOutlineOverItsFill() {
        val drawn = ArrayList<String>()
        // Records the paint style of every path the bubble draws and a mark when the child draws.
        // Expecting FILL, STROKE, then content means both outline paths come before the children.
        val bubble = ChatBubbleView(activity())
        bubble.addView(object : View(bubble.context) { override fun onDraw(canvas: Canvas) { drawn += "content" } }, 40, 20)
        // Exact 100×60 specs give the bubble a real size, so its paths are drawn.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        bubble.layout(0, 0, 100, 60)
        bubble.draw(object : Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            override fun drawPath(path: Path, paint: Paint) { drawn += paint.style.name }
        })
        assertEquals(listOf("FILL", "STROKE", "content"), drawn)
    }

    /**
     * Leaving the config null makes both views wait. The second view is removed before the config
     * arrives, and the callback stored under JinBeiJinView.TAG is then fired by hand.
     */
    @Test
    fun twoBackgroundsWaitForTheConfigAndOneLeavingLeavesTheOtherWaiting() {
        val holder = GameConfigHolder.instance
        // Kept so the finally block can restore the shared config for later tests.
        val config = holder.config
        // Setting the root as content attaches it to a window, so views added to it are attached
        // too.
        val root = FrameLayout(activity()).also { (it.context as AppCompatActivity).setContentView(it) }
        try {
            holder.config = null
            val stays = JinBeiJinView(root.context)
            val leaves = JinBeiJinView(root.context)
            root.addView(stays)
            root.addView(leaves)
            root.removeView(leaves)
            holder.config = GameConfigBean(gameBackground = "")
            CallbackManager.getInstance().getCallback(JinBeiJinView.TAG)?.executeCallback(true)
            // The remaining view hid its loading icon, so removing its sibling did not drop the
            // waiting callback.
            assertEquals(View.GONE, stays.findViewById<View>(R.id.mLoadingIcon).visibility)
        } finally {
            root.removeAllViews()
            holder.config = config
        }
    }

    @Test
    fun stoppedLoadersAreLetGo() {
        // Two loaders are shown on two different activities; one stopLoading call must empty the
        // private LOADERS list, read here through reflection.
        JinLoading.showLoading(activity(), null)
        JinLoading.showLoading(activity(), null)
        JinLoading.stopLoading()
        assertTrue((JinLoading::class.java.getDeclaredField("LOADERS").apply { isAccessible = true }.get(null) as List<*>).isEmpty())
    }
}
