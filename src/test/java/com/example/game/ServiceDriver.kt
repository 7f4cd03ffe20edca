package com.example.game

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.album.utils.AlbumUtils
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.utils.ToastView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

// Helpers of the customer-service tests (jobs 25-29): the service area opened through the SDK's own
// entry, views found among the shown ones (pages under the top one stay in the window), list rows
// tapped as a finger would, the text of the SDK's styled toasts, and the device's picture gallery.

/** Signs [account] in from the game screen and opens the service tab through AuthProxy.enterServiceCenter. */
fun HostDriver.openService(account: String): GameActivity {
    server // the stand-in server listens before the SDK's first request
    val game = start()
    game.findButton("Initialize").performClick()
    signIn(game, account)
    ArenTry.userEvent().enterServiceCenter(game)
    check(waitUntil { shownText("My work orders") != null }) { "no service tab: ${screenText()}" }
    return game
}

/** The shown views of the top screen that are [cls] and match [match]. */
fun <T : View> HostDriver.shownViews(cls: Class<T>, match: (T) -> Boolean = { true }): List<T> {
    val out = ArrayList<T>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (cls.isInstance(v) && match(cls.cast(v))) out.add(cls.cast(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(top().window.decorView)
    return out
}

fun HostDriver.shown(id: Int): View? = shownViews(View::class.java) { it.id == id }.firstOrNull()

fun HostDriver.shownText(text: String): TextView? = shownViews(TextView::class.java) { it.text.toString() == text }.firstOrNull()

/** Taps the shown view [id], waiting up to [timeoutMs] for it. */
fun HostDriver.tap(id: Int, timeoutMs: Long = 5_000) {
    check(waitUntil(timeoutMs) { shown(id) != null }) { "no shown view ${top().resources.getResourceEntryName(id)}: ${screenText()}" }
    shown(id)!!.performClick()
}

fun HostDriver.type(id: Int, text: String) {
    check(waitUntil { shown(id) != null }) { "no field ${top().resources.getResourceEntryName(id)}" }
    (shown(id) as EditText).setText(text)
}

/**
 * Taps the row of a list (RecyclerView or ListView) holding [text]; a RecyclerView row off screen is
 * scrolled to first, as the user would.
 */
fun HostDriver.tapRow(text: String) {
    waitUntil(3_000) { shownText(text) != null }
    if (shownText(text) == null) {
        lists@ for (list in shownViews(RecyclerView::class.java) { it.id == R.id.mRecyclerView || it.id == R.id.listMsg }) {
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(i)
                pump()
                if (shownText(text) != null) break@lists
            }
        }
    }
    var row: View = shownText(text) ?: error("no row \"$text\": ${screenText()}")
    while (true) {
        when (val parent = row.parent) {
            is RecyclerView -> { row.performClick(); return }
            is AdapterView<*> -> {
                val position = parent.getPositionForView(row)
                parent.performItemClick(row, position, parent.getItemIdAtPosition(position))
                return
            }
            is View -> row = parent
            else -> error("\"$text\" is in no list")
        }
    }
}

/** The text of the latest toast, also of the SDK's Toasty toasts (a styled view rather than a plain text). */
fun HostDriver.toast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    ShadowToast.getTextOfLatestToast()?.let { return it }
    val texts = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    toast.view?.let { walk(it) }
    return texts.joinToString(" ")
}

/**
 * ToastView drops a message shown within 2 s of the previous one by the clock, and the clock
 * restarts with each test: the throttle is put back, and the clock moved on, before a test expects
 * a new message.
 */
fun HostDriver.freshToasts() {
    ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)
    ShadowToast.reset()
    pump(2_100)
}

/**
 * A finger pulling the list down. SwipeRefreshLayout tells its listener at the end of its circle's
 * view animation; Robolectric runs view animations without the end call a drawn frame makes, so
 * the end is delivered as the frame would.
 */
fun HostDriver.pullToRefresh(layout: SwipeRefreshLayout) {
    val t = SystemClock.uptimeMillis()
    val x = layout.width / 2f
    fun touch(action: Int, y: Float, dt: Long) =
        MotionEvent.obtain(t, t + dt, action, x, y, 0).also { layout.dispatchTouchEvent(it); it.recycle() }
    touch(MotionEvent.ACTION_DOWN, 20f, 0)
    for (i in 1..20) touch(MotionEvent.ACTION_MOVE, 20f + 30f * i, i * 16L)
    touch(MotionEvent.ACTION_UP, 620f, 400)
    check(layout.isRefreshing) { "the pull did not start a refresh" }
    val circle = (0 until layout.childCount).map { layout.getChildAt(it) }.first { it !is RecyclerView }
    waitUntil(2_000) { circle.animation == null }
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(circle)
}

/**
 * The device's media store for the run: a provider for the "media" authority keeping the rows of
 * MediaStore.Images and MediaStore.Video in SQLite, and the files themselves on external storage.
 */
class Gallery : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (table in listOf("images", "video")) {
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_display_name TEXT, " +
                "mime_type TEXT, date_added INTEGER, latitude REAL, longitude REAL, _size INTEGER, duration INTEGER)")
        }
        return true
    }

    private fun table(uri: Uri) = if ("video" in uri.pathSegments) "video" else "images"
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        db.query(table(uri), projection, selection, args, null, null, sort)
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = db.delete(table(uri), selection, args)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = db.update(table(uri), values, selection, args)

    /** A PNG of [width] x [height] in one colour, saved in [bucket] and added to the gallery. */
    fun picture(bucket: String, name: String, color: Int, width: Int = 64, height: Int = 48): File {
        val file = File(folder(bucket), name)
        file.writeBytes(png(width, height, color))
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, bucket, "image/png", 0)
        return file
    }

    /** A video file of [bytes] bytes; [size] is what the gallery reports (bytes), when it is not the file's. */
    fun video(bucket: String, name: String, mime: String, bytes: Int = 4096, size: Long = bytes.toLong()): File {
        val file = File(folder(bucket), name)
        file.writeBytes(ByteArray(bytes) { it.toByte() })
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, bucket, mime, 5_000, size)
        return file
    }

    private fun add(uri: Uri, file: File, bucket: String, mime: String, duration: Long, size: Long = file.length()) {
        RuntimeEnvironment.getApplication().contentResolver.insert(uri, ContentValues().apply {
            put("_data", file.absolutePath); put("bucket_display_name", bucket); put("mime_type", mime)
            put("date_added", System.currentTimeMillis() / 1000 + rows++); put("_size", size); put("duration", duration)
        })
    }

    private var rows = 0

    companion object {
        /** Registers the gallery and grants the media permissions the picker checks (AlbumUtils.permissions). */
        fun install(): Gallery = Robolectric.setupContentProvider(Gallery::class.java, "media").also {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AlbumUtils.permissions())
        }

        private fun folder(bucket: String) = File(Environment.getExternalStorageDirectory(), bucket).apply { mkdirs() }

        /** An 8-bit RGB PNG of one colour. */
        private fun png(width: Int, height: Int, color: Int): ByteArray {
            val raw = java.io.ByteArrayOutputStream()
            repeat(height) {
                raw.write(0)
                repeat(width) { raw.write(color shr 16 and 0xFF); raw.write(color shr 8 and 0xFF); raw.write(color and 0xFF) }
            }
            val out = java.io.ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val body = type.toByteArray() + data
                val crc = java.util.zip.CRC32().apply { update(body) }.value
                out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
                out.write(body)
                out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.toInt()).array())
            }
            chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
            val packed = java.io.ByteArrayOutputStream()
            java.util.zip.DeflaterOutputStream(packed).use { it.write(raw.toByteArray()) }
            chunk("IDAT", packed.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}
