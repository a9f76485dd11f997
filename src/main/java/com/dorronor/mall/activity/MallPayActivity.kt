/*
 * A payment screen for one order that takes the order id, amount and deadline from intent extras,
 * shows the amount, and counts down to the deadline every second. The user picks from balance,
 * Alipay, WeChat or a WeChat friend payment. When the view model delivers user info, the balance
 * decides the selection mode: choices are exclusive if the balance covers the order, and otherwise
 * the balance can be combined with one external method. Confirm taps are throttled, checked, and
 * sent to the view model's requestPay. The payOrderInfo reply then closes the screen, opens a
 * friend-pay web page or hands off to WaiMaiPay. EventBus registration and the Rx subscriptions
 * start in onCreate and are released in onDestroy.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.view.RxView
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.viewmodel.MallPayViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.text.NumberFormat
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Selection state lives only in the isSelected flags of the four icon views. singleSelectMode
 * decides how row clicks change those flags and how checkValide and getPayCode read them.
 */
class MallPayActivity : AppCompatActivity() {
    val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    val tvMore by lazy { findViewById<TextView>(R.id.tv_more) }
    val vBg by lazy { findViewById<View>(R.id.v_bg) }
    val tvPaymentAmount by lazy { findViewById<TextView>(R.id.tv_payment_amount) }
    val tvTime by lazy { findViewById<TextView>(R.id.tv_time) }
    val ivMoney by lazy { findViewById<ImageView>(R.id.iv_money) }
    val clMoney by lazy { findViewById<ConstraintLayout>(R.id.cl_money) }
    val ivAli by lazy { findViewById<ImageView>(R.id.iv_ali) }
    val clAli by lazy { findViewById<ConstraintLayout>(R.id.cl_ali) }
    val ivWechat by lazy { findViewById<ImageView>(R.id.iv_wechat) }
    val clWechat by lazy { findViewById<ConstraintLayout>(R.id.cl_wechat) }
    val btConfirm by lazy { findViewById<Button>(R.id.bt_confirm) }
    val tvMoneyTip by lazy { findViewById<TextView>(R.id.tv_money_tip) }
    val tvAliTip by lazy { findViewById<TextView>(R.id.tv_ali_tip) }
    val tvWechatTip by lazy { findViewById<TextView>(R.id.tv_wechat_tip) }
    /**
     * The friend-pay row and icon use ids from a different R class than the other views, and
     * onViewClicked and the selection methods compare against those same ids.
     */
    val clWechatFriend by lazy { findViewById<View>(com.ykuai.waimai.R.id.clWechatFriend) }
    val ivWechatFriend by lazy{findViewById<ImageView>(com.ykuai.waimai.R.id.ivWechatFriend)}
    companion object {
        private const val INTENT_PARAM_ORDER_ID = "orderId"
        private const val INTENT_PARAM_ORDER_MONET = "orderMoney"
        private const val INTENT_PARAM_ORDER_END_TIMESTAMP = "orderEndTimestamp"

        /**
         * Packs the three extras that onCreate reads back. endTimestamp is compared with
         * System.currentTimeMillis in setTime, so it is in epoch milliseconds, and a value of 0 or
         * less turns the countdown off.
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            orderId: String,
            money: Double,
            endTimestamp: Long
        ): Intent {
            val intent = Intent(context, MallPayActivity::class.java)
            intent.putExtra(this.INTENT_PARAM_ORDER_ID, orderId)
            intent.putExtra(this.INTENT_PARAM_ORDER_MONET, money)
            intent.putExtra(this.INTENT_PARAM_ORDER_END_TIMESTAMP, endTimestamp)
            return intent
        }
    }

    private lateinit var orderId: String
    private var orderMoney: Double = 0.0
    private var endTimestamp: Long = 0L
    /**
     * onActivityResult finishes the screen for this request code whatever the resultCode is.
     */
    val REQUEST_CODE_FRIEND_PAY = 18
    /**
     * Overwritten by getPayCode on every confirm tap that passes the filter, just before the pay
     * request.
     */
    private var code: String = "alipay"
    private lateinit var viewModel: MallPayViewModel
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Assigned only when user info arrives. Its readers run only in combinable mode, and that mode
     * is only entered after this assignment.
     */
    private lateinit var balance: String
    /**
     * Starts true, so row clicks use exclusive selection until the user info observer recomputes
     * the mode.
     */
    private var singleSelectMode: Boolean = true

    private lateinit var nf: NumberFormat

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_order_layout)

        // Registration lets onMessageEvent receive the WeChat success event until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        nf = NumberFormatUtils.getInstance()
        compositeDisposable = CompositeDisposable()
        viewModel = ViewModelProviders.of(this).get(MallPayViewModel::class.java)
        tvTitle.setText(R.string.支付页面)
        // This listener is replaced further down in onCreate by onViewClicked, which also ends in
        // goBack.
        ivBack.setOnClickListener { goBack() }

        intent.let {
            // A missing order id becomes an empty string, so the lateinit is always initialised.
            orderId = it.getStringExtra(INTENT_PARAM_ORDER_ID) ?: ""
            orderMoney = it.getDoubleExtra(INTENT_PARAM_ORDER_MONET, 0.0)
            endTimestamp = it.getLongExtra(INTENT_PARAM_ORDER_END_TIMESTAMP, 0L)

        }


        tvPaymentAmount.setText(nf.format(orderMoney))


        // Observers are attached before the user info request is issued.
        initObserver()
        viewModel.requestUserInfo(this)
        // throttleFirst ignores further taps for one second after a handled tap. The filter drops
        // the tap unless checkValide accepts the current selection.
        compositeDisposable.add(
            RxView.clicks(btConfirm)
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter { checkValide() }
                .subscribe {
                    code = getPayCode()
                    // A balance flag of 1 is sent only in combinable mode with balance selected.
                    // In exclusive mode, paying by balance is expressed through the money pay code
                    // instead.
                    var balanceSelected = if (!singleSelectMode) ivMoney.isSelected else false
                    viewModel.requestPay(this, orderId, code, if (balanceSelected) 1 else 0)
                }
        )

        setTime()
        ivBack.setOnClickListener(this::onViewClicked)
        clMoney.setOnClickListener(this::onViewClicked)
        clAli.setOnClickListener(this::onViewClicked)
        clWechat.setOnClickListener(this::onViewClicked)
        clWechatFriend.setOnClickListener(this::onViewClicked)

        // The friend-pay row is visible only when the stored wxFriend value equals the string 1. A
        // missing value hides it.
        if ("1" == Hawk.get<String>("wxFriend")) {
            clWechatFriend.visibility = View.VISIBLE
        } else {
            clWechatFriend.visibility = View.GONE
        }
    }

    private fun initObserver() {
        viewModel.tip.observe(this, Observer { msg -> ToastUtil.show(msg) })
        // Example with an order of 50: a balance of 80 gives exclusive mode with balance
        // preselected. A balance of 30 gives combinable mode with balance and Alipay preselected.
        // A balance of 0 also gives combinable mode, but then the balance row is unselected and
        // disabled, leaving only Alipay.
        viewModel.userInfo.observe(this, Observer { info ->
            info?.run {
                balance = money

                // Balance alone covers the order: only one payment method may be chosen
                singleSelectMode = money.toDoubleValue() >= orderMoney
                if (singleSelectMode) {
                    ivMoney.isSelected = true
                } else {
                    ivMoney.isSelected = true
                    ivAli.isSelected = true
                }

                if (balance.toDoubleValue() <= 0) {
                    ivMoney.isSelected = (false)
                    clMoney.isEnabled = (false)
                }

                // Picks the selector drawable for the balance icon according to the mode.
                ivMoney.setBackgroundResource(if (singleSelectMode) R.drawable.btn_dx_selector else R.drawable.btn_fx_selector)

                changeTextStatus()
            }
        })

        // The money code finishes the screen straight away. The friend code opens the returned
        // link in WebActivity and waits for a result. Any other code goes to WaiMaiPay.
        viewModel.payOrderInfo.observe(this, Observer {
            if ("money" == it?.payCode) {
                goBack()
            } else if ("friend" == it?.payCode) {
                it?.friendpay_link?.let {
                    startActivityForResult(WebActivity.buildIntentWithoutFlag(this, it), REQUEST_CODE_FRIEND_PAY)
                }
            } else {
                payOrder(it!!.payCode, it)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FRIEND_PAY) {
            goBack()
        }
    }


    /**
     * Created on first use and then reused, so only the listener passed on the first call is kept.
     */
    private var pay: WaiMaiPay? = null

    private fun dealWithPayOrder(
        code: String,
        data: Data_WaiMai_PayOrder,
        onPayListener: WaiMaiPay.OnPayListener
    ) {
        if (pay == null) {
            pay = WaiMaiPay(this, onPayListener)
        }
        pay!!.pay(code, data)
    }


    private fun payOrder(code: String, data: Data_WaiMai_PayOrder) {

        // Only success finishes the screen, so a failed payment leaves it open for another
        // attempt.
        dealWithPayOrder(code, data, WaiMaiPay.OnPayListener { isSuccess ->
            if (isSuccess) {
                goBack()
            }
        })

    }

    /**
     * Every exit reports RESULT_OK, including the back button.
     */
    private fun goBack() {
        setResult(Activity.RESULT_OK)
        finish()
    }


    /**
     * In exclusive mode, the full order amount appears only under the selected row. In combinable
     * mode with an order of 50 and a balance of 30 selected, actualMoney is 50 - 30 = 20 and uses
     * format2. With balance unselected, the full 50 uses the plain format. The friend row never
     * gets a tip.
     */
    private fun changeTextStatus() {
        if (singleSelectMode) {
            val tip = getString(R.string.pay_tip_format, NumberFormatUtils.getInstance().format(orderMoney))
            tvMoneyTip.setText(if (ivMoney.isSelected) tip else "")
            tvAliTip.setText(if (ivAli.isSelected) tip else "")
            tvWechatTip.setText(if (ivWechat.isSelected) tip else "")

        } else {
            val tipMoney = getMoneyTip()
            tvMoneyTip.setText(tipMoney)

            val actualMoney = orderMoney - (if (ivMoney.isSelected) balance.toDoubleValue() else 0.0)
            val tip =
                getString(
                    if (ivMoney.isSelected) R.string.pay_tip_format2 else R.string.pay_tip_format,
                    NumberFormatUtils.getInstance().format(actualMoney)
                )
            tvAliTip.setText(if (ivAli.isSelected) tip else "")
            tvWechatTip.setText(if (ivWechat.isSelected) tip else "")
        }

    }

    /**
     * Colours the text from the formatted balance to the end of the string. If that text is found
     * at index 0 or not at all, no colour is applied.
     */
    private fun getMoneyTip(): SpannableString {
        if (ivMoney.isSelected) {
            val tip = NumberFormatUtils.getInstance().format(Utils.parseDouble(balance))
            val total = getString(R.string.pay_tip_format3, tip)
            val spanString = SpannableString(total)
            val index = total.indexOf(tip)
            if (index > 0) {
                spanString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.color_FF725C
                        )
                    ), index, spanString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spanString
        } else {
            return SpannableString("")
        }
    }

    /**
     * XOR of the flags is true when an odd number of them are set, so with none selected it is
     * false and the request is blocked. In combinable mode the balance flag is left out because it
     * travels as the separate balance argument.
     */
    private fun checkValide(): Boolean {

        return if (singleSelectMode) {
            ivMoney.isSelected xor ivAli.isSelected xor ivWechat.isSelected xor ivWechatFriend.isSelected
        } else {
            ivAli.isSelected xor ivWechat.isSelected xor ivWechatFriend.isSelected
        }
    }

    /**
     * Falls back to friend when no earlier flag matches, after checkValide has already required a
     * selection.
     */
    private fun getPayCode(): String {
        return if (singleSelectMode) {
            if (ivMoney.isSelected) {
                "money"
            } else if (ivAli.isSelected) {
                "alipay"
            } else if (ivWechat.isSelected) {
                "wxpay"
            } else {
                "friend"
            }
        } else {
            if (ivAli.isSelected) {
                "alipay"
            } else if (ivWechat.isSelected) {
                "wxpay"
            } else {
                "friend"
            }
        }
    }

    /**
     * Example: a deadline 125,500 ms away gives 125 seconds. The interval emits elapsed values 0
     * to 125, which is 126 ticks, showing 2 and 5 first and 0 and 0 last. Completion then calls
     * doOnTimeout. A deadline less than a second in the past gives 0 by integer division, so one
     * zero tick is shown before the timeout.
     */
    private fun setTime() {
        if (endTimestamp > 0) {
            val seconds = (endTimestamp - System.currentTimeMillis()) / 1000
            if (seconds < 0) {
                doOnTimeout()
            } else {
                // The interval and the mapping run on RxJava's computation scheduler. observeOn
                // moves only the TextView update to the main thread.
                val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(seconds + 1)
                    .map { elapsed ->
                        val minute = (seconds - elapsed) / 60
                        val second = (seconds - elapsed) % 60
                        getString(R.string.pay_time_format, minute, second)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { tvTime.setText(it) },
                        { it?.printStackTrace() },
                        {
                            doOnTimeout()
                        }
                    )
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * Setting a new click listener replaces the one RxView.clicks installed on the button. After
     * the timeout, taps only show the toast and never reach the pay stream.
     */
    private fun doOnTimeout() {
        tvTime.setText(R.string.支付超时)
        btConfirm.setOnClickListener {
            ToastUtil.show(R.string.支付超时)
        }
    }


    /**
     * Exactly the clicked row becomes selected and the other three are cleared.
     */
    private fun changeSelectStatusForSingleMode(v: View) {
        ivMoney.isSelected = v.id == R.id.cl_money
        ivAli.isSelected = v.id == R.id.cl_ali
        ivWechat.isSelected = v.id == R.id.cl_wechat
        ivWechatFriend.isSelected = v.id == com.ykuai.waimai.R.id.clWechatFriend
        changeTextStatus()
    }

    /**
     * Balance toggles on its own, while the external methods act like radio buttons. Tapping the
     * external method that is already selected returns early so it cannot be cleared.
     */
    private fun changeSelectStatusForMultipleMode(v: View) {
        if (v.id == R.id.cl_money) {
            ivMoney.isSelected = !ivMoney.isSelected
            // Toggling balance never leaves no external method selected; Alipay is picked
            // by default.
            if (!ivAli.isSelected && !ivWechat.isSelected && !ivWechatFriend.isSelected) {
                ivAli.isSelected = true
            }
            changeTextStatus()
        } else {
            if (v.id == R.id.cl_ali && ivAli.isSelected) {
                return
            }
            if (v.id == R.id.cl_wechat && ivWechat.isSelected) {
                return
            }
            if (v.id == com.ykuai.waimai.R.id.clWechatFriend && ivWechatFriend.isSelected) {
                return
            }
            ivAli.isSelected = v.id == R.id.cl_ali
            ivWechat.isSelected = v.id == R.id.cl_wechat
            ivWechatFriend.isSelected = v.id == com.ykuai.waimai.R.id.clWechatFriend
            changeTextStatus()
        }
    }


    fun onViewClicked(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                goBack()
            }
            R.id.cl_money, R.id.cl_ali, R.id.cl_wechat, com.ykuai.waimai.R.id.clWechatFriend -> {
                if (singleSelectMode) {
                    changeSelectStatusForSingleMode(v)
                } else {
                    changeSelectStatusForMultipleMode(v)
                }
            }

        }
    }


    /**
     * Finishes the screen when a RefreshEvent carries the WeChat success message, independently of
     * the WaiMaiPay listener.
     */
    @Subscribe
    fun onMessageEvent(msgEvent: RefreshEvent) {
        if ("weixin_pay_success" == msgEvent.getmMsg()) {
            goBack()
        }
    }

    /**
     * Unregistering stops EventBus from holding the finished activity. Disposing ends the confirm
     * and countdown subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }


}
