package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.waimai.R

/** The cashier a web page opens for its order: shows the order and the amount; leaving it hands back BACK_URL. */
class ToPayNewActivity : AppCompatActivity() {
    companion object {
        const val MONEY = "money"
        const val ORDER_ID = "order_id"
        const val BACK_URL = "back_url"
        const val FROM = "from"
        const val TO_WEBVIEW = "to_webview"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_pay_new)
        findViewById<TextView>(R.id.tv_pay_info).text = getString(R.string.pay_info, intent.getStringExtra(ORDER_ID),
            NumberFormatUtils.getInstance().format(intent.getDoubleExtra(MONEY, 0.0)))
        setResult(Activity.RESULT_OK, Intent().putExtra(BACK_URL, intent.getStringExtra(BACK_URL)))
    }
}
