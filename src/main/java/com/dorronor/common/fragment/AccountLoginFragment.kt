/*
 * Sends the typed phone and password to LoginViewModel. On its success flag, it calls
 * markLoginSuccess on the activity-wide ValidateCodeViewModel, whose loginSuccess makes
 * Login2Activity finish with RESULT_OK. The forgot-password link opens code entry in
 * forgetPassword mode.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.fragment_account_login.*

/** Account login: phone number and password (LoginViewModel.loginByAccount); a forgotten password is reset on the code-entry screen. */
class AccountLoginFragment : Fragment(R.layout.fragment_account_login) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every login screen shares one instance and one success
        // signal. LoginViewModel is created per fragment.
        val codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        val loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
        tvLogin.setOnClickListener {
            loginViewModel.loginByAccount(etPhoneNum.text.toString(), etPassword.text.toString(), context)
        }
        tvForgetPassword.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_forget_password, InputValidateCodeFragment.buildArgs("forgetPassword"))
        }
    }
}
