/*
 * Takes a signed-in user through the top-up form on a method that is not the first of the
 * defaults. The user copies the account number, submits with nothing chosen, then enters a custom
 * amount, which /payRate converts, and submits it with a receipt picture. host.start and signIn
 * must run before ui.open, and the server's transfer types are set before start.
 */
package com.example.game

import android.content.ClipboardManager
import android.content.Context
import cn.seltazo.assis.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.TransferType

/** Job 22 with another method and a custom amount: account copy, nothing chosen, the rate, the custom order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopUpCustomAmountTest {

    /**
     * Each test instance gets its own host; ui presses and reads screens through it.
     */
    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun customAmountOnAnotherMethodGoesThroughTheRate() {
        // The gallery holds one picture, which pickPicture later ticks.
        CentreKit.Gallery.install().picture("receipt2.png", 0x0088FF)
        // no method is the default: they are listed all the same
        host.server.state.settings.transferTypes = TransferType.defaults().drop(1)
        val game = host.start()
        host.signIn(game, "topup2")
        ui.open(game)
        ui.press("Top up")
        ui.press("Apply for a top-up")
        ui.press("I have read it")
        ui.press("Bank transfer (THB)")
        ui.see("123-4-56789-0", "35.00THB")
        ui.press("Copy")
        // The Copy button puts the shown account number on the clipboard.
        assertEquals("123-4-56789-0", (game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(ui.string(R.string.july_copy), ui.toast())
        // nothing chosen now
        ui.press("60 gems")
        ui.press("Submit")
        assertEquals(ui.string(R.string.game_leve), ui.toast())

        // the amount pop, then /payRate in THB
        ui.press("Other amount")
        ui.type(R.id.mInput, "360")
        ui.pressId(R.id.mSureTv)
        // 360 THB shows as 10.00$, converted at the rate /payRate returns.
        ui.see("10.00$", "360.00THB", "360THB")
        assertEquals("THB", host.server.calls.last { it.path == "/payRate" }.params["currency"])
        ui.pickPicture()
        ui.press("Submit")
        assertEquals(ui.string(R.string.send_success), ui.toast())
        val add = host.server.calls.last { it.path == "/payAddNew" }.params
        // -1 is the custom item's pay_id, money is the typed 360, and transfer_id 3 is a method
        // from the defaults after the first was dropped.
        assertEquals(listOf("3", "-1", "360"), listOf(add["transfer_id"], add["pay_id"], add["money"]))
    }
}
