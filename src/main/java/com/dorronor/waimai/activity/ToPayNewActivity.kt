package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.viewmodel.MallPayViewModel
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.OrderHongBaoDialog
import com.dorronor.waimai.dialog.PaymentDialog

/**
 * The cashier a web page opens for its order: shows the order and the amount and offers the balance (when it covers
 * the amount), Alipay and WeChat pay; only once the order is paid does it hand back RESULT_OK with BACK_URL.
 */
class ToPayNewActivity : AppCompatActivity() {
    companion object {
        const val MONEY = "money"
        const val ORDER_ID = "order_id"
        const val BACK_URL = "back_url"
        const val FROM = "from"
        const val TO_WEBVIEW = "to_webview"
    }

    private lateinit var viewModel: MallPayViewModel
    private var paymentDialog: PaymentDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_pay_new)
        val orderId = intent.getStringExtra(ORDER_ID) ?: ""
        val money = intent.getDoubleExtra(MONEY, 0.0)
        findViewById<TextView>(R.id.tv_pay_info).text = getString(R.string.pay_info, orderId,
            NumberFormatUtils.getInstance().format(money))

        viewModel = ViewModelProviders.of(this).get(MallPayViewModel::class.java)
        viewModel.tip.observe(this, Observer { ToastUtil.show(it) })
        viewModel.userInfo.observe(this, Observer { info ->
            // Closing the choice leaves the order unpaid and this screen without a result.
            paymentDialog = PaymentDialog(this, orderId, money, info!!.money.toDoubleValue(),
                object : PaymentDialog.OnPaymentListener {
                    override fun onPayment(paymentParam: String, code: String) =
                        viewModel.requestPay(this@ToPayNewActivity, paymentParam, code)
                }).apply {
                setOnDismissListener { finish() }
                show()
            }
        })
        viewModel.payOrderInfo.observe(this, Observer {
            // The server settles the balance itself; Alipay and WeChat pay are handed to WaiMaiPay.
            if ("money" == it!!.payCode) paid(it) else WaiMaiPay(this) { isSuccess -> if (isSuccess) paid(it) }.pay(it.payCode, it)
        })
        viewModel.requestUserInfo(this)
    }

    /** Hands BACK_URL to the page; dismissing the choice closes this screen, or shows the red packets the payment got first. */
    private fun paid(info: Data_WaiMai_PayOrder) {
        setResult(Activity.RESULT_OK, Intent().putExtra(BACK_URL, intent.getStringExtra(BACK_URL)))
        if (info.hongbao_num.toIntValue() > 0) paymentDialog?.setOnDismissListener {
            OrderHongBaoDialog(this, info.hongbao_num).apply {
                setOnClickListener { dismiss() }
                setOnDismissListener { finish() }
            }.show()
        }
        paymentDialog?.dismiss()
    }
}
