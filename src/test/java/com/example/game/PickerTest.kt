package com.example.game

import android.widget.TextView
import cn.seltazo.assis.R
import android.content.Intent
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 29: the media picker, opened from a new work order's picture slot and from the chat's video button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class PickerTest {

    /**
     * A new driver and kit are built for each test instance, so no screen state carries from one
     * test method to the next.
     */
    private val host = HostDriver()
    private val ui = CentreKit(host)

    /**
     * Reads a text view by id; if no view matches, the cast fails rather than returning an empty
     * string.
     */
    private fun text(id: Int) = (ui.view { it.id == id } as TextView).text.toString()

    @Test
    fun foldersPreviewLimitAndPicksHandedBack() {
        val gallery = Gallery.install()
        gallery.picture("Camera", "red.png", 0xFF0000)
        gallery.picture("Camera", "green.png", 0x00FF00)
        gallery.picture("Screenshots", "shot.png", 0x0000FF)
        gallery.video("Movies", "first.mp4", "video/mp4")
        gallery.video("Movies", "second.mp4", "video/mp4")
        host.openService("pick1")
        ui.press("My work orders")
        ui.press("New work order")
        ui.type(R.id.mInputEd, "Screenshot of the error")

        // the gallery's pictures, all folders first
        ui.pressId(R.id.my_send_issue_pic)
        ui.see(ui.string(R.string.album_pic), ui.string(R.string.album_all_images))
        // Every picture of every folder is listed first: two in Camera and one in Screenshots make
        // 3.
        assertTrue(host.waitUntil { host.shownAll(R.id.albumChecked).size == 3 })
        assertEquals("Done (0/1)", text(R.id.mCheckItemTextView))
        // With nothing ticked, the counter reads 0 of a limit of 1 and its button stays disabled.
        assertFalse(ui.view { it.id == R.id.mCheckItemTextView }!!.isEnabled)
        // the folder list: Screenshots holds one picture
        ui.pressId(R.id.albumFolderLayout)
        ui.press("Screenshots")
        assertTrue(host.waitUntil { host.shownAll(R.id.albumChecked).size == 1 })
        assertEquals("Screenshots", text(R.id.albumFolderName))
        // The only picture in Screenshots is ticked, which moves the counter to 1/1.
        host.shownAll(R.id.albumChecked)[0].performClick()
        assertEquals("Done (1/1)", text(R.id.mCheckItemTextView))
        // the preview of the picked picture, then back to the grid
        ui.press("Preview (1)")
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mPhotoView } != null })
        ui.see("Preview 1/1")
        ui.press("Preview 1/1")
        ui.pressId(R.id.mCheckItemTextView)
        // handed back: the slot shows it, and it is what the order uploads
        assertEquals(1, host.shownAll(R.id.mPic).size)
        ui.press("Submit")
        val uid = host.server.state.users.byAccount("pick1")!!.uid
        assertTrue(host.waitUntil { host.server.state.workOrders.of(uid).isNotEmpty() })
        val order = host.server.state.workOrders.of(uid).single()
        // The failure message prints the stored media list, so a wrong pick shows what was
        // uploaded instead.
        assertTrue(order.media.toString(), order.media.single().endsWith("shot.png"))

        // the chat that opened: its video button offers the two videos, one at a time
        assertTrue(host.waitUntil { ui.view { it.id == R.id.july_up_load_video_v1 } != null })
        ui.pressId(R.id.july_up_load_video_v1)
        ui.see(ui.string(R.string.album_video))
        // Only the two videos are listed, since the video button's picker shows no pictures.
        assertTrue(host.waitUntil { host.shownAll(R.id.albumChecked).size == 2 })
        // The test expects index 1 to be first.mp4, so this tick is kept and the next one is
        // refused.
        host.shownAll(R.id.albumChecked)[1].performClick()
        // Earlier toasts are cleared so that the toast read next can only come from the refused
        // second tick.
        ShadowToast.reset()
        host.shownAll(R.id.albumChecked)[0].performClick()
        assertEquals("最多选1", ui.toast())
        ui.press("Preview (1)")
        assertTrue(host.waitUntil { ui.view { it.id == R.id.mVideoFrame } != null })
        ui.press("Preview 1/1")
        ui.pressId(R.id.mCheckItemTextView)
        // The chat's messages are polled until one has content type "2", and then the newest
        // message must carry the picked file.
        assertTrue(host.waitUntil { order.messages.any { it.contentType == "2" } })
        assertTrue(order.messages.last().video.endsWith("first.mp4"))
    }

    @Test
    fun rescanWithoutTheShownFolderFallsBackToAll() {
        val gallery = Gallery.install()
        for (bucket in listOf("Alps", "Beach", "City")) gallery.picture(bucket, "$bucket.png", 0x808080)
        host.openService("pick2")
        ui.press("My work orders")
        ui.press("New work order")
        ui.pressId(R.id.my_send_issue_pic)
        assertTrue(host.waitUntil { host.shownAll(R.id.albumChecked).size == 3 })
        // the last folder of the list, picked, then gone from the gallery when it is scanned again
        ui.pressId(R.id.albumFolderLayout)
        val all = ui.string(R.string.album_all_images)
        // The folder list also shows the all-images entry, so it is skipped and the last real
        // folder is taken.
        val last = host.shownAll(R.id.albumFolderName).map { (it as TextView).text.toString() }.last { it != all }
        ui.press(last)
        assertTrue(host.waitUntil { text(R.id.albumFolderName) == last && host.shownAll(R.id.albumChecked).size == 1 })
        host.shownAll(R.id.albumChecked)[0].performClick()
        val app = RuntimeEnvironment.getApplication()
        // Only the provider's rows for that folder are deleted, and the picture file stays on
        // external storage.
        app.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "bucket_display_name=?", arrayOf(last))
        // The rescan broadcast is limited to the app's own package, and the picker is expected to
        // reload from the provider when it arrives.
        app.sendBroadcast(Intent("file_scan").setPackage(app.packageName))
        ui.press("Preview (1)")
        ui.press("Preview 1/1")
        // After the preview closes, the vanished folder can no longer be shown, so the header must
        // read all images and the grid the 2 pictures that remain; the screen's text is the
        // failure message.
        assertTrue(host.screenText().toString(), host.waitUntil {
            text(R.id.albumFolderName) == all && host.shownAll(R.id.albumChecked).size == 2
        })
    }
}
