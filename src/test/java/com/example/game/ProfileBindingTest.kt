package com.example.game

import cn.seltazo.assis.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 23's account binding: third-party accounts through the sign-in stand-ins, and a mobile number with its SMS code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileBindingTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun bindAndUnbindThirdPartyAccountsAndBindAMobileNumber() {
        // The account exists on the server before the game starts, so signIn is told not to create
        // it.
        val user = host.server.state.users.create("binder1", "secret1")
        val game = host.start()
        host.signIn(game, "binder1", create = false)
        ui.open(game)
        ui.press("Account binding")
        ui.see("Why bind an account?")
        ui.press("Google")
        ui.press("Facebook")
        assertEquals(mapOf("google" to "test-google-1", "facebook" to "test-facebook-1"), HashMap(user.thirdAccounts))
        // a bound row signs in again to unbind
        ui.press("Google")
        assertEquals(setOf("facebook"), user.thirdAccounts.keys)
        assertEquals("unbind", host.server.calls.last { it.path == "/accountThird" }.params["type"])

        ui.press("Mobile")
        ui.see("Bind mobile number")
        // a China number must be a mobile number, as on the sign-in screens: no /sms otherwise
        ui.pressId(R.id.tvCountryCode)
        ui.press("China")
        ui.see("+86")
        // Five digits are not accepted as a China mobile number, so the code request ends at a
        // toast.
        ui.type(R.id.mobileTv, "12345")
        ui.press("Get code")
        assertEquals(ui.string(R.string.str_illegal_phone_number_hint), ui.toast())
        assertTrue(host.server.calls.none { it.path == "/sms" })
        ui.pressId(R.id.tvCountryCode)
        ui.press("Austria")
        ui.see("+43")
        ui.type(R.id.mobileTv, "812345678")
        ui.press("Get code")
        // The area code goes to /sms as digits only: +43 becomes "43".
        assertEquals("43", host.server.calls.last { it.path == "/sms" }.params["sms_area"])
        ui.type(R.id.edt_mobile_reg_et, "000000")
        ui.press("Bind")
        assertEquals("The verification code is wrong or has expired", ui.toast())
        // The code the server issued for this number with purpose "bind" is read back from its
        // state.
        ui.type(R.id.edt_mobile_reg_et, host.server.state.lastSmsCode("812345678", "bind")!!)
        ui.press("Bind")
        assertEquals(ui.string(R.string.str_binding_success_hint), ui.toast())
        // The bound number is shown masked: from 812345678 the first three and last four digits
        // stay, and the middle two show as four stars.
        ui.see("Mobile 812****5678")
        assertEquals("812345678", user.mobile)
    }
}
