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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.album.utils.AlbumUtils
import cn.seltazo.assis.arentry.ArenTry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// Helpers of the customer-service tests (jobs 25-29), besides CentreKit's: the service area opened
// through the SDK's own entry, a pull to refresh, and the device's gallery of pictures and videos.

/** Signs [account] in from the game screen (statics outlive a test method: CentreKit's signInAs) and opens the service tab through AuthProxy.enterServiceCenter. */
fun HostDriver.openService(account: String): GameActivity {
    server // the stand-in server listens before the SDK's first request
    val game = startGame()
    game.findButton("Initialize").performClick()
    signInAs(game, account)
    ArenTry.userEvent().enterServiceCenter(game)
    CentreKit(this).see("My work orders")
    return game
}

/** A finger put on [v] at [y0] and moved by [dy] in 20 steps, then lifted. */
fun drag(v: View, y0: Float, dy: Float) {
    val t = SystemClock.uptimeMillis()
    val x = v.width / 2f
    fun touch(action: Int, y: Float, dt: Long) =
        MotionEvent.obtain(t, t + dt, action, x, y, 0).also { v.dispatchTouchEvent(it); it.recycle() }
    touch(MotionEvent.ACTION_DOWN, y0, 0)
    for (i in 1..20) touch(MotionEvent.ACTION_MOVE, y0 + dy * i / 20, i * 16L)
    touch(MotionEvent.ACTION_UP, y0 + dy, 400)
}

/**
 * A finger pulling the list down. SwipeRefreshLayout tells its listener at the end of its circle's
 * view animation; Robolectric runs view animations without the end call a drawn frame makes, so
 * the end is delivered as the frame would.
 */
fun HostDriver.pullToRefresh(layout: SwipeRefreshLayout) {
    drag(layout, 20f, 600f)
    check(layout.isRefreshing) { "the pull did not start a refresh" }
    val circle = (0 until layout.childCount).map { layout.getChildAt(it) }.first { it !is RecyclerView }
    waitUntil(2_000) { circle.animation == null }
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(circle)
}

/** The shown views [id] of the top screen, in layout order. */
fun HostDriver.shownAll(id: Int): List<View> {
    val out = ArrayList<View>()
    find(top().window.decorView) { if (it.isShown && it.id == id) out += it; false }
    return out
}

/** In the open media picker, ticks the grid's items [at] and confirms. */
fun CentreKit.pick(host: HostDriver, vararg at: Int) {
    check(host.waitUntil { host.shownAll(R.id.albumChecked).size > at.max() }) { "picker: ${host.screenText()}" }
    for (i in at) host.shownAll(R.id.albumChecked)[i].performClick()
    pressId(R.id.mCheckItemTextView)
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
        file.writeBytes(standin.server.Png.gradient(width, height, color, color))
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

    }
}
