/*
 * Serves code login and three account changes checked by a code, chosen by the from argument. Code
 * login reuses the phone entered and the code sent on the previous screen. The other modes reveal
 * the phone field and a send-code button here. LoginViewModel's result flags either mark success
 * on the activity-wide ViewModel, which ends login, or go back.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dorronor.common.model.Data
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_input_validate_code.*

/**
 * Code entry, for what `from` names: "validateCodeLogin" logs in with the code sent to the phone of the code-login
 * screen (LoginViewModel.loginByValidateCode); "forgetPassword", "modifyPassword" (the user's own phone) and
 * "changeBindPhone" send the code here and set a new password or phone, then go back.
 */
class InputValidateCodeFragment : Fragment(R.layout.fragment_input_validate_code) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        val loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        val from = requireArguments().getString("from")
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
        // One observer serves all three change flags, and each success returns to the previous
        // screen.
        val back = Observer<Boolean> { requireActivity().onBackPressed() }
        loginViewModel.forgetPasswordFlag.observe(viewLifecycleOwner, back)
        loginViewModel.modifyPasswordSuccessFlag.observe(viewLifecycleOwner, back)
        loginViewModel.changeBindPhoneFlag.observe(viewLifecycleOwner, back)
        if (from == "validateCodeLogin") {
            tvPhone.text = getString(R.string.验证码已发送至, codeViewModel.internationalCode.value, codeViewModel.phone)
        } else {
            etPhoneNum.visibility = View.VISIBLE
            tvGetValidateCode.visibility = View.VISIBLE
            // changeBindPhone changes the phone, not the password, so the password field stays
            // hidden.
            if (from != "changeBindPhone") etPassword.visibility = View.VISIBLE
            if (from == "modifyPassword") {
                // The phone is fixed to the stored user's mobile, and it stays empty when no user
                // is stored.
                etPhoneNum.setText(Hawk.get<Data>("user")?.mobile)
                etPhoneNum.isEnabled = false
            }
            tvLogin.setText(R.string.确定)
            // takeCodeSent is attached only in these modes, where the code is sent from this
            // screen.
            codeViewModel.takeCodeSent(viewLifecycleOwner)
            tvGetValidateCode.setOnClickListener { codeViewModel.getValidateCode(etPhoneNum.text.toString()) }
        }
        // modifyPassword sends no phone. validateCodeLogin, and any other from, log in with the
        // phone held in the shared ViewModel.
        tvLogin.setOnClickListener {
            val code = etValidateCode.text.toString()
            when (from) {
                "forgetPassword" -> loginViewModel.forgetPassword(etPhoneNum.text.toString(), code, etPassword.text.toString(), context)
                "modifyPassword" -> loginViewModel.modifyPassword(code, etPassword.text.toString(), context)
                "changeBindPhone" -> loginViewModel.changeBindPhone(etPhoneNum.text.toString(), code, context)
                else -> loginViewModel.loginByValidateCode(codeViewModel.phone, code, context)
            }
        }
    }

    companion object {
        fun buildArgs(from: String): Bundle = bundleOf("from" to from)
    }
}
