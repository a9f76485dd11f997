/*
 * Binds a WeChat login to a phone. The send-code button asks the shared ValidateCodeViewModel for
 * a code. Bind sends the stored WeChat auth info, the phone and the code to LoginViewModel, and
 * its success is passed on to the activity so login ends.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.fragment_we_chat_bind.*

/** WeChat bind: binds the authorised WeChat account to a phone with a code sent to it (LoginViewModel.bindWeChat). */
class WeChatBindFragment : Fragment(R.layout.fragment_we_chat_bind) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val codeViewModel = obtainViewModel(requireActivity(), ValidateCodeViewModel::class.java)
        val loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) { codeViewModel.markLoginSuccess() }
        codeViewModel.takeCodeSent(viewLifecycleOwner)
        tvGetValidateCode.setOnClickListener { codeViewModel.getValidateCode(etPhoneNum.text.toString()) }
        tvBind.setOnClickListener {
            // weChatAuthInfo must be set before this screen opens; if it is null, the !! throws on
            // the tap.
            loginViewModel.bindWeChat(codeViewModel.weChatAuthInfo!!, etPhoneNum.text.toString(), etValidateCode.text.toString(), context)
        }
    }
}
