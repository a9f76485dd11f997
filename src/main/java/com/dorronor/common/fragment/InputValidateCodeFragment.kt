package com.dorronor.common.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.fragment_input_validate_code.*

/** Code entry: the code sent to the phone of the code-login screen logs in (LoginViewModel.loginByValidateCode). */
class InputValidateCodeFragment : Fragment(R.layout.fragment_input_validate_code) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        val loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
        tvPhone.text = getString(R.string.验证码已发送至, codeViewModel.internationalCode.value, codeViewModel.phone)
        tvLogin.setOnClickListener {
            loginViewModel.loginByValidateCode(codeViewModel.phone, etValidateCode.text.toString(), context)
        }
    }

    companion object {
        fun buildArgs(from: String): Bundle = bundleOf("from" to from)
    }
}
