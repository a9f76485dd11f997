package com.dorronor.common.activity

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.URLSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R

/** The login screen: hosts the login graph (code login, code entry, account login, WeChat bind); a login ends it with RESULT_OK. */
class Login2Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.nav_login)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host).commitNow()
        }
        obtainViewModel(this, ValidateCodeViewModel::class.java).loginSuccess.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        /** The policy line, its user policy and privacy agreement linked to their pages on the route address. */
        fun getProtocolStr(context: Context): CharSequence {
            val s = SpannableString(context.getString(R.string.login_protocol))
            for ((name, page) in listOf("《用户政策》" to "agreement", "《隐私协议》" to "privacy")) {
                val i = s.indexOf(name)
                s.setSpan(URLSpan(Api.ROUTE_URL.trimEnd('/') + "/web/" + page), i, i + name.length, 0)
            }
            return s
        }
    }
}
