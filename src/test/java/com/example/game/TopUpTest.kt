package com.example.game

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.seltazo.assis.R
import cn.seltazo.assis.album.utils.AlbumUtils
import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.ToastView
import cn.seltazo.assis.des.form.core.SmartTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 22: the top-up tab of the user centre, from the game screen to the server and back to the history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopUpTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun chosenAmountsAndAReceiptBecomeAnOrderInTheHistory() {
        CentreKit.Gallery.install().picture("receipt1.png", 0xFF8800)
        val game = host.start()
        host.signIn(game, "topup1")
        ui.open(game)
        ui.press("Top up")
        ui.see("No records yet")
        ui.press("Apply for a top-up")
        // the description pop of /payMain
        ui.see("How to top up by transfer")
        ui.press("I have read it")
        // the first amount is chosen; a second one twice: totals in US dollars and in the method's currency
        ui.see("0.83$", "6.00CNY")
        ui.press("300 gems")
        ui.inRow("300 gems", R.id.add_num).performClick()
        ui.see("9.17$", "66.00CNY")
        // no receipt yet: the server's answer shows
        ui.press("Submit")
        assertEquals("Please add a picture of your transfer receipt", ui.toast())

        ui.pickPicture()
        ui.press("Submit")
        assertEquals(ui.string(R.string.send_success), ui.toast())
        val order = host.server.state.transfers.of(host.server.state.users.byAccount("topup1")!!.uid).single()
        assertEquals("11:1,12:2", order.payIds)
        assertEquals(66.0, order.money, 0.001)
        assertTrue(order.pictures.single(), order.pictures.single().endsWith("/receipt1.png"))
        // back on the history: the order's row, its status drawn in the review colour
        ui.see("Apply for a top-up")
        val row = ui.tableCells()
        assertTrue(row.toString(), row.any { it.first == order.order })
        assertTrue(row.toString(), row.contains("Under review" to Color.parseColor("#FFA800")))
    }
}

/** What the top-up and profile tests do on the SDK's screens, as a user would. */
class CentreKit(private val host: HostDriver) {

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /** Opens the user centre through the code's own entry (AuthProxy.enterUserCenter: the profile tab). */
    fun open(game: GameActivity): PresentPackActivityJin {
        ArenTry.userEvent().enterUserCenter(game)
        return host.waitFor(PresentPackActivityJin::class.java).also { see(string(R.string.gift_floating_profile)) }
    }

    /** The windows the user sees, the one on top first (a dialog over the activity). */
    private fun roots(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() + host.top().window.decorView

    fun view(match: (View) -> Boolean): View? = roots().firstNotNullOfOrNull { r -> find(r) { it.isShown && match(it) } }

    fun label(text: String): View? = view { it is android.widget.TextView && it.text.toString() == text }

    /** Waits until every text shows. */
    fun see(vararg texts: String) {
        assertTrue("not shown: ${texts.toList()} in ${host.screenText()}", host.waitUntil(5_000) { texts.all { label(it) != null } })
    }

    /**
     * Presses what shows [text] as a finger would: its nearest clickable view, or its row of a list;
     * a list is scrolled to it first. Then lets the screen and the server answer.
     */
    fun press(text: String) {
        val found = label(text) ?: reveal(text) ?: error("no \"$text\" in ${host.screenText()}")
        click(found)
    }

    fun pressId(id: Int) = click(view { it.id == id } ?: error("no view ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}"))

    private fun click(found: View) {
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0) // a person is slower than 2 s
        // and than DebouncingUtils' second between two presses of one view
        (com.blankj.utilcode.util.DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ShadowToast.reset()
        var v = found
        while (true) {
            val parent = v.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                break
            }
            if (v.isClickable || parent !is View) { v.performClick(); break }
            v = parent
        }
        host.settle(700)
    }

    private fun reveal(text: String): View? {
        val lists = ArrayList<View>()
        roots().forEach { r -> find(r) { if (it.isShown && it.parent !is ViewPager2 && (it is AbsListView || it is RecyclerView)) lists += it; false } }
        for (list in lists) {
            val count = if (list is AbsListView) list.count else (list as RecyclerView).adapter!!.itemCount
            for (i in 0 until count) {
                if (list is ListView) list.setSelection(i) else (list as? RecyclerView)?.scrollToPosition(i)
                host.pump()
                label(text)?.let { return it }
            }
        }
        return null
    }

    /** The view [id] in the list row that shows [text]. */
    fun inRow(text: String, id: Int): View {
        var v: View = label(text)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        return v.findViewById(id)
    }

    fun type(id: Int, text: String) {
        (view { it.id == id } as EditText).setText(text)
    }

    /** The latest toast's text. */
    fun toast(): String? {
        host.waitUntil { host.lastToast() != null }
        return host.lastToast()
    }

    /** Taps a free receipt slot, then in the media picker ticks the first picture and confirms. */
    fun pickPicture() {
        reveal("Transfer receipts")
        click(view { it.id == R.id.my_send_issue_pic } ?: error("no receipt slot"))
        assertTrue(host.waitUntil { view { it.id == R.id.albumChecked } != null })
        pressId(R.id.albumChecked)
        pressId(R.id.mCheckItemTextView)
    }

    /** The cells the history table draws: text and colour. */
    fun tableCells(): List<Pair<String, Int>> = drawn(view { it is SmartTable<*> }!!)

    /** The texts a view draws on its canvas, with their colours. */
    fun drawn(view: View): List<Pair<String, Int>> {
        val texts = ArrayList<Pair<String, Int>>()
        view.draw(object : Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text to paint.color
            }
        })
        return texts
    }

    /** The device's gallery (MediaStore images) for the media picker, with the permission to read it. */
    class Gallery : ContentProvider() {
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, latitude REAL, longitude REAL, _size INTEGER)")
            return true
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            db.query("images", projection, selection, args, null, null, sort)

        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("images", null, values))
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        /** A picture taken with the camera. */
        fun picture(name: String, color: Int): Gallery {
            val file = File(File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }, name)
            file.writeBytes(standin.server.Png.gradient(64, 48, color, color))
            context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put("_data", file.absolutePath); put("bucket_display_name", "Camera"); put("mime_type", "image/png")
                put("date_added", System.currentTimeMillis() / 1000); put("_size", file.length())
            })
            return this
        }

        companion object {
            fun install(): Gallery {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AlbumUtils.permissions())
                return Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
            }
        }
    }
}
