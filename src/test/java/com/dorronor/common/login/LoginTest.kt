/*
 * Robolectric tests of the login activity against the stub server, covering the SMS code, password
 * and WeChat paths and a refused carrier sign-in. The activity hosts navigation fragments. page
 * idles the main looper and takes the current page from the nested primary navigation fragment,
 * and type, tap and view act on that page's views. Each test starts logged out. assertLoggedIn
 * checks that the activity finished with RESULT_OK, that the token sits in Api.TOKEN and Hawk, and
 * that exactly one loginSuccess event was posted.
 */
package com.dorronor.common.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.Data
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Auth
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.testing.ServerTest
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageEvent
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

class LoginTest : ServerTest() {
    private lateinit var act: Login2Activity
    /**
     * Messages of the MessageEvents this test receives on the default EventBus.
     */
    private val events = mutableListOf<String>()

    @Subscribe
    fun onEvent(e: MessageEvent) {
        events += e.message
    }

    @Before
    fun open() {
        // Cleared before launch so the screen starts logged out.
        Api.TOKEN = ""
        act = Robolectric.buildActivity(Login2Activity::class.java).setup().get()
        // Registered after the activity is built, so only events posted later are recorded.
        EventBus.getDefault().register(this)
    }

    /**
     * Idles the main looper first so pending navigation has run; the page is the current child of
     * the NavHostFragment.
     */
    private fun page(): Fragment = shadowOf(Looper.getMainLooper()).idle().let { act }.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!
    private fun at() = NavHostFragment.findNavController(page()).currentDestination!!.id
    private fun type(id: Int, s: String) = page().requireView().findViewById<EditText>(id).setText(s)
    private fun tap(id: Int) = page().requireView().findViewById<View>(id).performClick()
    private fun view(id: Int) = page().requireView().findViewById<View>(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun assertLoggedIn() {
        waitFor { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertTrue(Api.TOKEN.isNotEmpty())
        assertEquals(Api.TOKEN, Hawk.get<String>("user_token"))
        assertEquals(Api.TOKEN, Hawk.get<Data>("user").token)
        assertTrue(Auth.hasLogin())
        assertEquals(listOf("loginSuccess"), events)
    }

    @Test
    fun codeLogin() {
        assertEquals(View.GONE, view(R.id.tvLogin).visibility)
        // A 10-digit number keeps the code button disabled but shows the clear icon.
        type(R.id.etPhoneNum, "1390000001")
        assertFalse(view(R.id.tvGetValidateCode).isEnabled)
        assertEquals(View.VISIBLE, view(R.id.ivCleanPhoneNum).visibility)
        tap(R.id.ivCleanPhoneNum)
        // Clearing hides the icon as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.ivCleanPhoneNum).visibility)
        type(R.id.etPhoneNum, "13900000011")
        assertTrue(view(R.id.tvGetValidateCode).isEnabled)
        tap(R.id.tvGetValidateCode)
        // The protocol box must be checked before a code can be requested.
        assertEquals("请先同意《用户政策》和《隐私协议》", toast())
        tap(R.id.cbProtocol)
        tap(R.id.tvGetValidateCode)
        waitFor { at() == R.id.inputValidateCodeFragment }
        // A wrong code shows the server's error and keeps the activity open.
        type(R.id.etValidateCode, "x")
        tap(R.id.tvLogin)
        waitFor { toast() == "验证码错误" }
        assertFalse(act.isFinishing)
        type(R.id.etValidateCode, StubServer.lastCode("13900000011"))
        tap(R.id.tvLogin)
        assertLoggedIn()
    }

    @Test
    fun accountLogin() {
        // On the password page, 1234567 is refused and 123456 logs the data file's user in.
        tap(R.id.tvAccountLogin)
        assertEquals(R.id.accountLoginFragment, at())
        type(R.id.etPhoneNum, "13800000001")
        type(R.id.etPassword, "1234567")
        tap(R.id.tvLogin)
        waitFor { toast() == "手机号或密码错误" }
        type(R.id.etPassword, "123456")
        tap(R.id.tvLogin)
        assertLoggedIn()
    }

    @Test
    fun weChatLoginAndBind() {
        tap(R.id.cbProtocol)
        tap(R.id.ivWechat)
        // Tapping the icon alone ends in "授权失败"; the test then supplies the auth result by hand.
        assertEquals("授权失败", toast())
        val bean = WeChatLoginBean().apply { openid = "wx-new"; name = "微信用户" }
        // Stores the auth info in the activity's ValidateCodeViewModel, then logs in through the
        // page's LoginViewModel; this new openid leads to the bind page.
        ViewModelProvider(act).get(ValidateCodeViewModel::class.java).setWeChatAuthInfo(bean)
        ViewModelProvider(page()).get(LoginViewModel::class.java).loginByWeChat(bean)
        waitFor { at() == R.id.weChatBindFragment }
        // A 10-digit number fails the format check on the bind page.
        type(R.id.etPhoneNum, "1390000002")
        tap(R.id.tvGetValidateCode)
        waitFor { toast() == "手机号格式不正确" }
        type(R.id.etPhoneNum, "13900000022")
        tap(R.id.tvGetValidateCode)
        waitFor { toast() == "验证码已发送" }
        type(R.id.etValidateCode, StubServer.lastCode("13900000022"))
        tap(R.id.tvBind)
        assertLoggedIn()
        // A new view model that logs in with the same openid succeeds, since binding has linked it
        // to a user.
        val again = LoginViewModel(RuntimeEnvironment.getApplication())
        again.loginByWeChat(bean)
        waitFor { again.loginSuccessFlag.value == true }
    }

    @Test
    fun carrierLoginIsRefused() {
        // The carrier path is refused with a toast and leaves no login.
        LoginViewModel(RuntimeEnvironment.getApplication()).loginAuth("carrier-token")
        waitFor { toast() == "本机号码认证不可用" }
        assertFalse(Auth.hasLogin())
    }
}
