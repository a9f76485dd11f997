/*
 * Each of the three choices reports the order id with its code ("money", "alipay" or "wxpay") and
 * leaves the dialog open. Only the close icon dismisses it here.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.waimai.R

/** Picks how a new order is paid: the balance (only when it covers the amount), Alipay or WeChat pay. */
class PaymentDialog(context: Activity, orderId: String, orderAmount: Double, balance: Double, listener: OnPaymentListener) :
    Dialog(context, R.style.Dialog) {
    interface OnPaymentListener {
        fun onPayment(paymentParam: String, code: String)
    }

    init {
        setContentView(R.layout.dialog_payment)
        // One formatter serves both figures, so the amount and the balance read alike.
        val nf = NumberFormatUtils.getInstance()
        findViewById<TextView>(R.id.tv_amount).text = nf.format(orderAmount)
        findViewById<TextView>(R.id.tv_balance).text = context.getString(R.string.余额支付format, nf.format(balance))
        // Equal counts as enough: a balance of 20.00 against an amount of 20.00 stays enabled.
        findViewById<View>(R.id.tv_balance).isEnabled = balance >= orderAmount
        mapOf(R.id.tv_balance to "money", R.id.tv_alipay to "alipay", R.id.tv_wxpay to "wxpay").forEach { (id, code) ->
            findViewById<View>(id).setOnClickListener { listener.onPayment(orderId, code) }
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }
}
