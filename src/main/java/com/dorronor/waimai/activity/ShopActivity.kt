package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.model.OrderingPersonBean

/** Thin for now (the takeaway shop issue fills it in): the takeaway shop page, showing the shop and product it was given. */
class ShopActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun buildSelectProductIntent(context: Context?, shopId: String?, productId: String?): Intent =
            Intent(context, ShopActivity::class.java).putExtra("shop_id", shopId).putExtra("product_id", productId)

        @JvmStatic
        fun buildMultiPersonOrderingIntent(context: Context?, shopId: String?, person: OrderingPersonBean): Intent =
            Intent(context, ShopActivity::class.java).putExtra("shop_id", shopId).putExtra("ordering_person", person)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "${intent.getStringExtra("shop_id")} ${intent.getStringExtra("product_id") ?: ""}" })
    }
}
