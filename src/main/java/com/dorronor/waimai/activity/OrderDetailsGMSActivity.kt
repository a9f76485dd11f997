/*
 * Loads one order, by the ORDER_ID extra, and shows its shop, lines, status and total, with a
 * cancel entry when the server allows it. A reason chosen in the cancel dialog is posted, then the
 * details reload. Both requests go through post, which adds the order id and handles the error
 * check.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.OrderCancelDialog
import kotlinx.android.synthetic.main.activity_order_details.*
import org.json.JSONObject

/** An order's details (client/order/detail): shop, lines, amount and status; 取消订单 while it can be cancelled. */
class OrderDetailsGMSActivity : AppCompatActivity() {
    companion object {
        const val ORDER_ID = "order_id"
    }

    /**
     * These are the shapes the response data is read into for the detail request.
     */
    class Line(val title: String?, val number: Int, val price: String?)
    class Detail(val shop_title: String?, val items: List<Line>?, val amount: String?, val money: String?, val msg: String?, val can_cancel: String?)

    private val orderId by lazy { intent.getStringExtra(ORDER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        // The dialog passes the chosen reason text to cancel.
        tvCancel.setOnClickListener { OrderCancelDialog(this) { cancel(it) }.show() }
        load()
    }

    private fun load() = post("client/order/detail", JSONObject()) { detail: Detail ->
        tvShop.text = detail.shop_title
        tvStatus.text = detail.msg
        tvLines.text = detail.items.orEmpty().joinToString("\n") { getString(R.string.cart_row, it.title, it.number, it.price) }
        // The shown total is amount plus money, so "20" and "5" give 25.
        tvAmount.text = getString(R.string.合计format, NumberFormatUtils.getInstance().format(Utils.parseDouble(detail.amount) + Utils.parseDouble(detail.money)))
        // The cancel entry shows only when can_cancel is "1", so it disappears after a reload once
        // the order can no longer be cancelled.
        tvCancel.visibility = if (detail.can_cancel == "1") View.VISIBLE else View.GONE
    }

    /**
     * The answer's data is ignored; the reload shows the new status.
     */
    private fun cancel(reason: String) = post("client/order/cancel", JSONObject().put("reason", reason)) { _: Any? -> load() }

    /** Posts the api for this order; an error answer is shown as a toast. */
    private inline fun <reified T> post(api: String, json: JSONObject, crossinline done: (T) -> Unit) =
        HttpUtils.postUrlWithBaseResponse(this, api, json.put("order_id", orderId).toString(), false, object : OnRequestSuccess<BaseResponse<T>>() {
            override fun onSuccess(url: String?, data: BaseResponse<T>?) {
                // Only error 0 counts as success; any other answer toasts the server's message and
                // leaves the screen unchanged.
                if (data?.error == 0) done(data.data) else ToastUtil.show(data?.message)
            }
        })
}
