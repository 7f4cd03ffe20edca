/*
 * These Robolectric tests feed hand-built JSON frames to parseResponse through ClazzParse and
 * StringClazzParse and check the ResultCall that comes back. Code 200 gives Success or SuccessRaw.
 * Any other code gives Failure carrying the frame's own code and message, text that is not a frame
 * fails with -1, and code 400 also sends a local broadcast.
 */
package cn.seltazo.assis.basic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.data_clzz.ApiEntity
import cn.seltazo.assis.basic.http_helper.ClazzParse
import cn.seltazo.assis.basic.http_helper.ResultCall
import cn.seltazo.assis.basic.http_helper.StringClazzParse
import cn.seltazo.assis.basic.http_helper.parseResponse
import cn.seltazo.assis.basic.jin_context.JinContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's response frame {code, message, data}: what every request's handler receives. */
@RunWith(RobolectricTestRunner::class)
class ResponseFrameTest {

    /**
     * The message is "msg <code>", success is true only for 200, and extend is an empty string. A
     * null data leaves the "data" key out entirely. For example, frame(201, "1") gives
     * {"code":201,"message":"msg 201","success":false,"extend":"","data":1}.
     */
    private fun frame(code: Int, data: String?) =
        """{"code":$code,"message":"msg $code","success":${code == 200},"extend":""""" + (if (data != null) ""","data":$data}""" else "}")

    @Test
    fun successCarriesTheParsedDataOrTheRawText() {
        val api = ClazzParse(ApiEntity::class.java).parseResponse(frame(200, """{"url":"http://h/x","email":["a@b"],"line":[],"WeChat":[],"time":1}"""))
        assertEquals("http://h/x", ((api as ResultCall.Success).value as ApiEntity).url)
        // no data, null, {} and [] count as no data
        for (none in listOf(null, "null", "{}", "[]")) {
            // A missing key, JSON null, {} and [] all collapse to SuccessRaw("") instead of a
            // parsed ApiEntity.
            assertEquals(ResultCall.SuccessRaw(""), ClazzParse(ApiEntity::class.java).parseResponse(frame(200, none)))
        }
        // a String parser hands the data on as text; with no data, ignore=true gives the message
        assertEquals(ResultCall.SuccessRaw("""{"code":"X1"}"""), StringClazzParse(false).parseResponse(frame(200, """{"code":"X1"}""")))
        assertEquals(ResultCall.SuccessRaw("msg 200"), StringClazzParse(true).parseResponse(frame(200, null)))
        // With ignore=false, an empty {} counts as failure, and its message is the generic string
        // from R.string.g_base_not_network.
        val notIgnored = StringClazzParse(false).parseResponse(frame(200, "{}")) as ResultCall.Failure
        assertEquals(JinContext.getContext().getString(R.string.g_base_not_network), notIgnored.error.msg)
    }

    @Test
    fun anotherCodeFailsWithTheServersCodeAndMessage() {
        // The data here would parse as an ApiEntity, yet code 201 alone makes the result a
        // Failure.
        val failure = ClazzParse(ApiEntity::class.java).parseResponse(frame(201, """{"url":"x"}""")) as ResultCall.Failure
        assertEquals(201, failure.error.code)
        assertEquals("msg 201", failure.error.msg)
        // text that is not a frame fails too, with code -1
        assertEquals(-1, (StringClazzParse(true).parseResponse("<html>") as ResultCall.Failure).error.code)
    }

    @Test
    fun code400EndsTheSessionEvenOnAnOtherwiseGoodFrame() {
        var expired: Intent? = null
        // The receiver is registered before parsing so the broadcast sent during parseResponse is
        // caught.
        LocalBroadcastManager.getInstance(JinContext.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { expired = intent }
        }, IntentFilter("user_out_of_token"))

        val failure = ClazzParse(ApiEntity::class.java).parseResponse(frame(400, """{"url":"x"}""")) as ResultCall.Failure
        // LocalBroadcastManager delivers through the main looper, so the looper is drained before
        // expired is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(400, failure.error.code)
        // expired!! throws if no "user_out_of_token" broadcast arrived, so this also proves the
        // broadcast was sent.
        assertTrue(expired!!.getBooleanExtra("GiftBagV2Result", false))
    }
}
