/*
 * Shows one kind of order list, picked by an integer extra: buildIntent stores the type under
 * "order_type", and onCreate reads it back, sets the title and puts the matching fragment into the
 * content container. A missing or unknown type falls back to the ORDER_TYPE_WAIMAI list.
 */
package com.dorronor.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.common.fragment.Run_OrderFragment
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.TangShiOrderFragment
import com.dorronor.waimai.fragment.WaiMai_OrderFragment

class CommonOrderListActivity : AppCompatActivity() {
    companion object {
        const val ORDER_TYPE_WAIMAI = 18
        const val ORDER_TYPE_RUN = 19//跑腿
        const val ORDER_TYPE_MALL = 20//商城
        const val ORDER_TYPE_TANG_SHI = 21//堂食
        /**
         * Callers should build the launch intent here, so the extra key matches the one onCreate
         * reads.
         */
        @JvmStatic
        fun buildIntent(context: Context, orderType: Int): Intent {
            return Intent(context, CommonOrderListActivity::class.java).apply {
                putExtra("order_type", orderType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_order_list)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // When the extra is absent, the default makes the screen behave as if 18 was passed.
        val orderType = intent.getIntExtra("order_type", ORDER_TYPE_WAIMAI)
        // Only 19, 20 and 21 get their own branch; any other value, such as 18 or 99, takes the
        // final else.
        val fragment: Fragment = if (orderType == ORDER_TYPE_RUN) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.跑腿订单)
            Run_OrderFragment()
        } else if (orderType == ORDER_TYPE_MALL) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.商城订单)
            AllOrderFragment.newInstance(true)
        } else if (orderType == ORDER_TYPE_TANG_SHI) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.堂食订单)
            TangShiOrderFragment()
        } else {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.外卖订单)
            WaiMai_OrderFragment()
        }
        // Each onCreate, including after recreation, replaces whatever sits in fl_content with a
        // new fragment, and commitNow runs this before onCreate returns.
        supportFragmentManager.beginTransaction().replace(
            com.ykuai.waimai.R.id.fl_content, fragment
        ).commitNow()
    }

}
