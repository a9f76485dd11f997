/*
 * Runs a login screen with three routes: SMS code for a typed phone number, WeChat authorization,
 * and the JVerification one-tap dialog. Every route first passes checkPolicy. onActivityCreated
 * obtains the two view models, registers observers and then wires the views. The fragment only
 * triggers actions on ValidateCodeViewModel and LoginViewModel and reacts to their LiveData flags
 * by navigating. When it consumes a one-shot flag it writes false back to it, so the flag does not
 * fire again when observation restarts.
 */
package com.dorronor.common.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Dimension
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig

import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Hosted in a Navigation graph; navigates to the account-login, input-code and WeChat-bind
 * destinations.
 */
class ValidateCodeLoginFragment : Fragment(){
    /**
     * Obtained against the host activity rather than this fragment, so its state (SMS flag,
     * country code, WeChat info) outlives this view; assigned in onActivityCreated before any
     * listener can use it.
     */
    private lateinit var codeViewModel: ValidateCodeViewModel
    /**
     * Obtained against this fragment itself, so its flags are scoped to this fragment's lifetime.
     */
    private lateinit var loginViewModel: LoginViewModel

    private var haveShowLoginDialog: Boolean = false
    /**
     * Shorter screen side in pixels, filled in initView; stays 0 if no display was found.
     */
    private var winWidth: Int = 0

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_validate_code_login, container, false)
    }

    private fun initView() {
        // Finishes the whole host activity instead of popping the navigation back stack.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.ivWechat).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            // The last accepted click time is kept in the view's tag. The -500 default makes the
            // first click always pass, because now minus -500 is larger than 500.
            val lastClickTime = it.tag as? Long ?: -500L
            // Ignores taps within 500 ms of the last accepted one, so a double tap starts only one
            // WeChat authorization.
            if (System.currentTimeMillis() - lastClickTime > 500) {
                it.tag = System.currentTimeMillis()
                doWeChatLogin()
            }
        }
        requireView().findViewById<TextView>(R.id.tvAccountLogin).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_account_login)
        }
        requireView().findViewById<EditText>(R.id.etPhoneNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit, including the setText(null) from the clear icon, which hides the
            // icon and disables the code button again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).visibility =
                    if (s.isNullOrEmpty()) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                // Only the length is checked: 10 characters keeps the button disabled and 11
                // enables it, whatever the characters are.
                requireView().findViewById<TextView>(R.id.tvGetValidateCode).isEnabled = s != null && s.length >= 11
            }
        })
        requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etPhoneNum).setText(null)
        }
        requireView().findViewById<TextView>(R.id.tvGetValidateCode).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            // Sends the raw field text; the reply arrives through sendSmsSuccessFlag in
            // initObserver.
            codeViewModel.getValidateCode(requireView().findViewById<EditText>(R.id.etPhoneNum).text.toString())
        }
        requireView().findViewById<TextView>(R.id.tvProtocol).run {
            text = Login2Activity.getProtocolStr(requireContext())
        }
        // LinkMovementMethod makes the clickable spans in the protocol text respond to taps; the
        // transparent highlight removes the coloured background a tapped span would otherwise
        // show.
        requireView().findViewById<TextView>(R.id.tvProtocol).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tvProtocol).highlightColor = Color.TRANSPARENT
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            // Checked again on click, not only at setup, because the network environment can
            // change after the button was shown.
            val initSuccess = JVerificationInterface.isInitSuccess()//sdk初始化是否成功
            val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context)//检测网络环境是否支持认证
            if (initSuccess && checkVerifyEnable) {
                loginAuth()
            } else {
                ToastUtil.show(R.string.不支持认证)
            }
        }
        //获取手机宽高，适配平板和手机界面
        val wm = activity?.windowManager
        val display = wm?.defaultDisplay
        if (display != null) {
            val p = Point()
            display.getSize(p)
            // Takes the smaller side so that the same value is produced in portrait and landscape.
            // For example, 1080x2340 and 2340x1080 both give 1080.
            winWidth = if (p.x > p.y) {
                p.y
            } else {
                p.x
            }
        }

        val initSuccess = JVerificationInterface.isInitSuccess()//sdk初始化是否成功
        val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context);//检测网络环境是否支持认证
        // The one-tap button is shown only if the SDK is ready when the view is built; otherwise
        // it is removed from layout with GONE.
        if (initSuccess && checkVerifyEnable) {
            haveShowLoginDialog = true
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.GONE
        }
    }

    private fun loginAuth() {
        // Both dialog configs are built just before each auth call, using winWidth.
        JVerificationInterface.setCustomUIWithConfig(getDialogPortraitConfig(), getDialogLandscapeConfig());
        // The callback reports the result code, the content and the operator; each result is
        // logged.
        JVerificationInterface.loginAuth(context) { code, content, operator ->
            Log.e("MainActivity", "code:$code,operator:$operator")
            if (code == 6000) {   //code为码，content为token码
                // Only code 6000 forwards the content to the view model; every other code is
                // logged and dropped, with no message to the user.
                loginViewModel.loginAuth(content, context)
            } else {
                Log.e("MainActivity", "code:$code,content:$content,operator:$operator")
            }
        }

    }


    //PX 2 DIP
    private fun px2dip(context: Context, pxValue: Int): Int {
        // Divides by density and adds 0.5 before truncating, which rounds to the nearest dp. For
        // example, 1080 px at density 2.75 gives 392.7 + 0.5, which truncates to 393.
        return (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Portrait dialog is the screen width in dp minus 60 wide and 300 tall. For example, 1080 px
     * at density 3 gives 360 dp, so the dialog is 300 by 300. Vertical offsets for number, slogan,
     * button and privacy are fixed values.
     */
    private fun getDialogPortraitConfig(): JVerifyUIConfig {
        val screenWidth = px2dip(requireContext(), winWidth)
        //自定义弹出的悬浮窗口的属性（X轴偏移量、Y轴偏移量、宽度、高度上不设置为0，设置true后悬浮窗口居中，X轴、Y轴的偏移量将会失效）
        val builder = JVerifyUIConfig.Builder()
            .setDialogTheme(screenWidth - 60, 300, 0, 0, false)
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(104)
            .setNumberColor(0xFF000000.toInt())//设置号码为黑色
        builder.setSloganOffsetY(135)
            .setSloganTextColor(0xFFD0D0D9.toInt())
        builder.setLogBtnOffsetY(161)
        builder.setPrivacyOffsetY(15)
        builder.setCheckedImgPath("cb_chosen")
        builder.setUncheckedImgPath("cb_unchosen")
        builder.setNumberColor(0xFF222328.toInt())
        builder.setLogBtnImgPath("bg_login_shape")
        builder.setPrivacyState(true)//设置默认勾选
        builder.setLogBtnText("一键登录")
        builder.setLogBtnHeight(40)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(0xFFBBBCC5.toInt(), 0xFF8998FF.toInt())
        // The two strings go before and after the agreement name shown in the dialog's privacy
        // line.
        builder.setPrivacyText("登录即同意《", "》并授权获取本机号码")
        builder.setPrivacyCheckboxHidden(false)
        builder.setPrivacyState(false)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)
        //设置自定义顶部标题栏样式
        val titleLayout = LinearLayout(requireContext())
        val layoutParamsRL = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        //标题栏距离父布局顶部的距离，单位dp
        layoutParamsRL.setMargins(0, dp2px(50, requireContext()).toInt(), 0, 0)
        // The title bar sits at the top of the dialog, centred horizontally, 50 dp down.
        layoutParamsRL.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParamsRL.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParamsRL.layoutDirection = View.LAYOUT_DIRECTION_LTR
        titleLayout.layoutParams = layoutParamsRL

        val logoIv = ImageView(requireContext())
        logoIv.setImageResource(R.mipmap.icon_login_title)
        val textView = TextView(requireContext())
        textView.text = "极光认证"
        textView.setTextSize(Dimension.SP, 19f)
        textView.setTextColor(Color.BLACK)
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        val logoParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        //标题图标右边距，单位dp
        logoParams.setMargins(0, 0, dp2px(6, requireContext()).toInt(), 0)
        val layoutParamsTV =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // Only the logo image is placed in the title layout.
        titleLayout.addView(logoIv, logoParams)
        // The title is registered with false and the close image below with true; that boolean is
        // the only difference in how the two custom views are added.
        builder.addCustomView(titleLayout, false, null)
        //设置自定义关闭按钮
        val btn = ImageView(requireContext())
        val btnRL = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = dp2px(10, requireContext()).toInt()
        //关闭按钮距离父布局右边和上边的距离，单位dp
        btnRL.setMargins(0, margin, margin, 0)
        // Places the close image in the top-right corner, with 10 dp of margin on the top and
        // right sides.
        btnRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        btnRL.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        btn.layoutParams = btnRL
        btn.setImageResource(R.mipmap.icon_btn_close)
        builder.addCustomView(btn, true, null)
        return builder.build()
    }

    /**
     * 设置横屏属性
     */
    private fun getDialogLandscapeConfig(): JVerifyUIConfig {
        // Landscape dialog is a fixed 480 wide and the screen width in dp minus 100 tall. At 360
        // dp that gives 480 by 260. The number size is set to 22 and the privacy checkbox is
        // hidden, unlike the portrait config.
        val screenWidth = px2dip(requireContext(), winWidth)
        //自定义弹出的悬浮窗口的属性（X轴偏移量、Y轴偏移量、宽度、高度上不设置为0，设置true后悬浮窗口居中，X轴、Y轴的偏移量将会失效）
        val builder = JVerifyUIConfig.Builder()
            .setDialogTheme(480, screenWidth - 100, 0, 0, false)
        builder.setLogoHidden(true)
        builder.setNumFieldOffsetY(104)
            .setNumberColor(0xFF000000.toInt())//设置号码为黑色
            .setNumberSize(22)
        builder.setSloganOffsetY(135)
            .setSloganTextColor(0xFFD0D0D9.toInt())
        builder.setLogBtnOffsetY(161)
        builder.setPrivacyOffsetY(15)
        builder.setCheckedImgPath("cb_chosen")
        builder.setUncheckedImgPath("cb_unchosen")
        builder.setNumberColor(0xFF222328.toInt())
        builder.setLogBtnImgPath("bg_login_shape")
        builder.setPrivacyState(true)//设置默认勾选
        builder.setLogBtnText("一键登录")
        builder.setLogBtnHeight(40)
        builder.setLogBtnWidth(250)
        builder.setAppPrivacyColor(0xFFBBBCC5.toInt(), 0xFF8998FF.toInt())
        builder.setPrivacyText("登录即同意《", "》并授权获取本机号码")
        builder.setPrivacyCheckboxHidden(true)
        builder.setPrivacyTextCenterGravity(true)
        builder.setPrivacyTextSize(10)
        //设置自定义顶部标题栏样式
        val titleLayout = LinearLayout(requireContext())
        val layoutParamsRL = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        //标题栏距离父布局左边和顶部的距离，单位dp
        layoutParamsRL.setMargins(
            dp2px(20, requireContext()).toInt(),
            dp2px(15, requireContext()).toInt(),
            0,
            0
        )
        // Unlike portrait, the title bar is aligned to the top-left with 20 dp and 15 dp margins,
        // not centred.
        layoutParamsRL.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParamsRL.layoutDirection = View.LAYOUT_DIRECTION_LTR
        titleLayout.layoutParams = layoutParamsRL
        val logoIv = ImageView(requireContext())
        logoIv.setImageResource(R.mipmap.icon_login_title)
        val textView = TextView(requireContext())
        textView.text = "极光认证"
        textView.setTextSize(Dimension.SP, 19f)
        textView.setTextColor(Color.BLACK)
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        val layoutParamsTV =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        val logoParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        //标题图标右边距，单位dp
        logoParams.setMargins(0, 0, dp2px(6, requireContext()).toInt(), 0)
        titleLayout.addView(logoIv, logoParams)
        //构建布局
        builder.addCustomView(titleLayout, false, null)
        //设置自定义关闭按钮
        val btn = ImageView(requireContext())
        val btnRL = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = dp2px(10, requireContext()).toInt()
        //关闭按钮距离父布局右边和上边的距离，单位dp
        btnRL.setMargins(0, margin, margin, 0)
        btnRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        btnRL.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        btn.layoutParams = btnRL
        btn.setImageResource(R.mipmap.icon_btn_close)
        //添加自定义View
        builder.addCustomView(btn, true, null)
        return builder.build()
    }

    /**
     * Acts as the gate for the WeChat, get-code and one-tap actions. It reads the checkbox each
     * time, shows a toast when it is unchecked, and returns the state so callers can bail out.
     */
    private fun checkPolicy(): Boolean {
        val checked = requireView().findViewById<AppCompatCheckBox>(R.id.cbProtocol).isChecked
        if (!checked) {
            Toast.makeText(requireContext(), "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
        }
        return checked
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both lifecycle overrides only log; the observers are tied to viewLifecycleOwner, so
        // nothing needs manual cleanup here.
        Log.e("test", "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("test", "onDestroy")
    }

    private fun doWeChatLogin() {
        // Nothing happens if the fragment is no longer attached to an activity.
        activity?.let { activity ->
            loginViewModel.doWeChatAuth(activity, object : UMAuthListener {
                override fun onComplete(p0: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
                    // The progress dialog opened in onStart is dismissed on every outcome; a
                    // completion with null data only dismisses it.
                    ProgressDialogUtil.dismiss(context)
                    if (data != null) {
                        val weChatLoginBean = WeChatLoginBean()
                        weChatLoginBean.openid = data["openid"]
                        weChatLoginBean.unionid = data["unionid"]
                        weChatLoginBean.name = data["name"]
                        weChatLoginBean.imageUrl = data["profile_image_url"]
                        // The auth info is stored in the activity-scoped model before login
                        // starts. The needWeChatBindFlag observer only navigates to binding when
                        // this value is present.
                        codeViewModel.setWeChatAuthInfo(weChatLoginBean)
                        // The login result comes back through loginSuccessFlag or
                        // needWeChatBindFlag.
                        loginViewModel.loginByWeChat(weChatLoginBean, context)
                    }
                }

                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权取消))
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权失败))
                    p2?.printStackTrace()
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                    ProgressDialogUtil.showProgressDialog(context)
                }
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before initObserver and initView, which both dereference these lateinit fields.
        codeViewModel = obtainViewModel(activity!!, ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(this, LoginViewModel::class.java)
        initObserver()
        initView()
    }

    private fun initObserver(){
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and register
        // afresh when it is recreated.
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner){
            if(it){
                // Skipped while the input-code screen is already open. In that case the flag stays
                // true and is handled the next time it changes or observation restarts.
                if(!codeViewModel.isInputCodeWindow){
                    view?.let {view ->
                        Navigation.findNavController(view).navigate(R.id.action_input_validate_code,
                            InputValidateCodeFragment.buildArgs("validateCodeLogin"))
                    }
                    // Resetting the flag stops a return to this fragment from re-observing true
                    // and opening the input-code screen again.
                    codeViewModel.sendSmsSuccessFlag.value = false
                }
            }
        }
        codeViewModel.internationalCode.observe(viewLifecycleOwner){
            // Prefixes the stored code with a plus sign. For example, 86 is shown as +86.
            requireView().findViewById<TextView>(R.id.tvInternationalCode).text = "+${it}"
        }
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner){
            // Fires on any emitted value, including false, and marks success on the shared model.
            codeViewModel.markLoginSuccess()
        }
        loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner){
            view?.let {view ->
                if(it){
                    // With no stored WeChat info, the flag is cleared but no navigation happens.
                    if (codeViewModel.weChatAuthInfo != null) {
                        Navigation.findNavController(view).navigate(R.id.action_we_chat_bind)
                    }
                    // If the view is already gone, the flag is left true and is seen again by the
                    // next observer.
                    loginViewModel.needWeChatBindFlag.value = false
                }
            }
        }
    }
}
