/*
 * Drives the login and settings screens with Robolectric and checks three changes by logging in
 * again afterwards: a password reset by SMS code, a phone change, and a password change. mine
 * opens the account tab. open taps an entry and builds whatever activity that tap recorded. tap
 * idles the main looper after each click. sendCode fills a phone number, requests a code and types
 * the code StubServer.lastCode returns for that number. Each test relies on the server state left
 * by its earlier steps.
 */
package com.dorronor.common.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.utils.Api
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Forgotten password from the account login; new password and new phone from the settings of the mine tab. */
class PasswordAndPhoneTest : ServerTest() {

    /**
     * Resets the static Api.TOKEN both before and after every test, so a token set by one test is
     * never sent by the next.
     */
    @Before
    @After
    fun loggedOut() = run { Api.TOKEN = "" }

    /**
     * The bottom bar fills in after setup, so this waits for three children before clicking index
     * 2. It then waits for clLogin to exist as the sign that the tab's content is attached.
     */
    private fun mine() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { m ->
        waitFor { m.findViewById<ViewGroup>(R.id.appbar_bottom).childCount == 3 }
        m.findViewById<ViewGroup>(R.id.appbar_bottom).getChildAt(2).performClick()
        waitFor { m.findViewById<View>(R.id.clLogin) != null }
    }

    /** Taps the entry and starts the screen it opens. */
    private fun Activity.open(id: Int): Activity {
        tap(id)
        val i = shadowOf(this).nextStartedActivity
        // Robolectric only records started activities, so the class named in the recorded intent
        // is built here with that same intent, letting its extras reach the new screen. If the tap
        // started nothing, the intent is null and this call fails.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    }

    /**
     * Idling the main looper runs whatever the click posted before the next step goes on.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.sendCode(phone: String) {
        type(R.id.etPhoneNum, phone)
        tap(R.id.tvGetValidateCode)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        type(R.id.etValidateCode, StubServer.lastCode(phone))
    }

    /**
     * The helper waits for isFinishing to turn true and takes that as the sign of a successful
     * login.
     */
    private fun Activity.accountLogin(phone: String, password: String) {
        type(R.id.etPhoneNum, phone)
        type(R.id.etPassword, password)
        tap(R.id.tvLogin)
        waitFor { isFinishing }
    }

    @Test
    fun forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        val login = mine().open(R.id.clLogin)
        login.tap(R.id.tvAccountLogin)
        login.tap(R.id.tvForgetPassword)
        login.sendCode("13800000001")
        login.type(R.id.etPassword, "654321")
        // A wrong code goes first, so the error toast is seen before the real code is typed and
        // sent again.
        login.type(R.id.etValidateCode, "x")
        login.tap(R.id.tvLogin)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        login.type(R.id.etValidateCode, StubServer.lastCode("13800000001"))
        login.tap(R.id.tvLogin)
        // The form showing tvForgetPassword again marks the reset as done and the screen as back
        // on account login.
        waitFor { login.findViewById<View>(R.id.tvForgetPassword) != null }
        login.accountLogin("13800000001", "654321")
    }

    @Test
    fun settingsChangeThePhoneThenThePasswordOfTheUser() {
        val main = mine()
        val login = main.open(R.id.clLogin)
        login.tap(R.id.cbProtocol)
        login.type(R.id.etPhoneNum, "13900000055")
        login.tap(R.id.tvGetValidateCode)
        waitFor { login.findViewById<View>(R.id.etValidateCode) != null }
        login.type(R.id.etValidateCode, StubServer.lastCode("13900000055"))
        login.tap(R.id.tvLogin)
        waitFor { login.isFinishing }

        var settings = main.open(R.id.ivSettings)
        settings.tap(R.id.tvChangePhone)
        settings.sendCode("13900000066")
        settings.tap(R.id.tvLogin)
        waitFor { settings.isFinishing }

        settings = main.open(R.id.ivSettings)
        settings.tap(R.id.tvModifyPassword)
        // The modify-password form opening prefilled with the new number shows the phone change
        // was saved.
        assertEquals("13900000066", settings.findViewById<EditText>(R.id.etPhoneNum).text.toString())
        settings.sendCode("13900000066")
        settings.type(R.id.etPassword, "abcdef")
        settings.tap(R.id.tvLogin)
        waitFor { settings.isFinishing }

        // A fresh login screen accepting the new phone with the new password proves both settings
        // changes reached the server.
        val again = Robolectric.buildActivity(Login2Activity::class.java).setup().get()
        again.tap(R.id.tvAccountLogin)
        again.accountLogin("13900000066", "abcdef")
    }
}
