/*
 * Drives the SDK's phone sign-in panel through the SignIn helper. The flow asks for an SMS code,
 * enters the code the server recorded for that number, and checks the local validation toasts.
 * Each request's area code is compared with the one shown in tvCountryCode. pickCountry filters
 * the country list by a dial code, returns the codes that matched, and picks the first row. Each
 * tap waits for the SDK to answer before toasts or requests are read.
 */
package com.example.game

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.seltazo.assis.R
import cn.seltazo.assis.utils.country_code.CountryCodingV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 8: phone SMS login (/sms, /mobile) with the country-code picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class SignInPhoneTest {

    /** Opens the picker from the phone form, searches [query] and picks the first row. */
    private fun SignIn.pickCountry(query: String): List<String> {
        tap(R.id.mCountryCode)
        type(R.id.mSearchTv, query)
        // Lets the search filter apply before the adapter's rows are read.
        host.settle(300)
        val list = view<ListView>(R.id.rv_country)
        // The codes of all rows left after filtering, so a caller can check the search matched
        // only one country.
        val rows = (0 until list.adapter.count).map { (list.adapter.getItem(it) as CountryCodingV2).code }
        list.performItemClick(list.getChildAt(0), 0, 0)
        // Waits for the picker to close and the form to show the new code.
        host.settle(600)
        return rows
    }

    @Test
    fun phoneLoginWithAnSmsCodeAndThePickedCountryCode() {
        val s = SignIn()
        s.openLogin()
        // Ticks the agreement box; without it the code request would be refused locally.
        s.tick()
        s.tap(R.id.btn_mobile_login_btn)
        assertEquals("+1", s.view<TextView>(R.id.tvCountryCode).text.toString())
        // With the number still empty the SDK only toasts and sends nothing.
        s.tap(R.id.btn_mobile_reg_code)
        assertEquals("Please enter your phone number", s.toast())
        s.type(R.id.mobileTv, "2025550123")
        s.tap(R.id.btn_mobile_reg_code)
        assertEquals(mapOf("user" to "2025550123", "type" to "login", "sms_area" to "+1"),
            s.call("/sms", 1).params.filterKeys { it in setOf("user", "type", "sms_area") })
        // The button's countdown text shows the code request succeeded.
        s.awaitText(R.id.btn_mobile_reg_code, "Resend in ")
        s.tap(R.id.txt_mobile_verify_next)
        assertEquals("Please enter the verification code", s.toast())
        s.type(R.id.edt_mobile_reg_et, "000000")
        s.tap(R.id.txt_mobile_verify_next)
        assertEquals("The verification code is wrong or has expired", s.toast())
        // Uses the code the server recorded for this number and the "login" type.
        s.type(R.id.edt_mobile_reg_et, s.server.state.lastSmsCode("2025550123", "login")!!)
        // No settle: awaitLogin waits for the host's login event itself.
        s.tap(R.id.txt_mobile_verify_next, 0)
        val first = s.awaitLogin(1).getString("userid")
        assertEquals("2025550123", s.server.state.users.byUid(first)!!.mobile)

        // a Japanese number: the picker finds Japan by its dial code, both requests carry it
        s.logout()
        s.openLogin()
        // Moves past the remembered account to the other sign-in options.
        s.tap(R.id.rl_other_login)
        s.tick()
        s.tap(R.id.btn_mobile_login_btn)
        assertEquals(1, s.pickCountry("81").size)
        assertEquals("+81", s.view<TextView>(R.id.tvCountryCode).text.toString())
        s.type(R.id.mobileTv, "9012345678")
        s.tap(R.id.btn_mobile_reg_code)
        assertEquals("+81", s.call("/sms", 2).params["sms_area"])
        s.type(R.id.edt_mobile_reg_et, s.server.state.lastSmsCode("9012345678", "login")!!)
        s.tap(R.id.txt_mobile_verify_next, 0)
        val second = s.awaitLogin(2).getString("userid")
        assertTrue(second != first)
        // /sms carries "+81" but /mobile sends the bare "81", which is also what the server stores
        // as mobileArea.
        assertEquals("81", s.calls("/mobile").last().params["sms_area"])
        assertEquals("81", s.server.state.users.byUid(second)!!.mobileArea)
    }

    @Test
    fun chinaNumbersMustBeMobileNumbersOtherRegionsOnlyNotEmpty() {
        val s = SignIn()
        s.openLogin()
        s.tap(R.id.btn_mobile_login_btn)
        s.pickCountry("86")
        assertEquals("+86", s.view<TextView>(R.id.tvCountryCode).text.toString())
        // Five digits under +86 are refused on the device, with no /sms sent.
        s.type(R.id.mobileTv, "12345")
        s.tap(R.id.btn_mobile_reg_code)
        assertEquals("Please enter a valid phone number", s.toast())
        assertTrue(s.calls("/sms").isEmpty())

        // elsewhere any number goes to the server, which judges it
        s.pickCountry("44")
        // Under +44 even "12" is sent, and the toast is the server's own message.
        s.type(R.id.mobileTv, "12")
        s.tap(R.id.btn_mobile_reg_code)
        assertEquals("12 is not a valid mobile number", s.toast())
        assertEquals("+44", s.calls("/sms").single().params["sms_area"])

        s.pickCountry("86")
        s.type(R.id.mobileTv, "13812345678")
        s.tap(R.id.btn_mobile_reg_code)
        // A valid 11-digit +86 number passes the local check and becomes the second /sms.
        assertEquals("+86", s.call("/sms", 2).params["sms_area"])
        assertEquals(2, s.calls("/sms").size)
    }

    @Test
    fun aCountryThatHeadedASearchHasNoLetterMidGroupOnceTheSearchIsCleared() {
        val s = SignIn()
        s.openLogin()
        s.tap(R.id.btn_mobile_login_btn)
        s.tap(R.id.mCountryCode)
        s.type(R.id.mSearchTv, "81")
        s.host.settle(300)
        s.type(R.id.mSearchTv, "")
        s.host.settle(300)
        val list = s.view<ListView>(R.id.rv_country)
        // Finds Japan's row index in the full list, once the search has been cleared.
        val japan = (0 until list.adapter.count).first { (list.adapter.getItem(it) as CountryCodingV2).code == "81" }
        // The row before Japan already belongs to group J, so Japan's own letter header must stay
        // hidden. A fresh row (null convertView) is built so no recycled row's visibility carries
        // over.
        assertEquals("J", (list.adapter.getItem(japan - 1) as CountryCodingV2).onFirstLetter)
        assertEquals(View.GONE, list.adapter.getView(japan, null, list).findViewById<View>(R.id.mLeText).visibility)
    }
}
