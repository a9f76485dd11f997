package com.dorronor.waimai.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The plainest order-details screen (only the chat's order card starts it): its title and the order id it was given. */
class OrderDetailsGMSActivity : AppCompatActivity() {
    companion object {
        const val ORDER_ID = "order_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = "订单详情\n${intent.getStringExtra(ORDER_ID)}"
        })
    }
}
