/*
 * Shows one product as a single-row list built by ShopActivity.goodsList, so the row uses the shop
 * list's controls for the ordering person passed in. load fetches the whole shop through
 * ShopActivity.loadShop and finds the product by id. The adapter's reloadListener runs load again.
 * The EventBus subscription lasts from onCreate to onDestroy, and while it lasts a
 * REFRESH_COMMODITY message redraws the row.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MarketProductAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import kotlinx.android.synthetic.main.activity_shop_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** A product of a takeaway shop (extras shop_id, product_id, ordering_person): its photo and its row with + and −. */
class ShopDetailActivity : AppCompatActivity() {
    companion object {
        const val REFRESH_COMMODITY = "shop_detail_refresh_commodity"

        /**
         * The person may be null, and onCreate reads it back as nullable.
         */
        fun buildIntent(context: Context, goods: Goods, person: OrderingPersonBean?): Intent = Intent(context, ShopDetailActivity::class.java)
            .putExtra("shop_id", goods.shop_id).putExtra("product_id", goods.product_id).putExtra("ordering_person", person)
    }

    private lateinit var adapter: MarketProductAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        adapter = ShopActivity.goodsList(this, rvGoods, intent.getSerializableExtra("ordering_person") as OrderingPersonBean?)
        adapter.reloadListener = { load() }
        EventBus.getDefault().register(this)
        load()
    }

    private fun load() = ShopActivity.loadShop(this, intent.getStringExtra("shop_id"), "") { shop ->
        val product = shop?.goods?.find { it.product_id == intent.getStringExtra("product_id") }
        // The row is marked failed when the shop is null or its goods no longer hold this
        // product_id.
        adapter.loadFail = product == null
        if (product == null) return@loadShop
        tvTitle.text = product.title
        Utils.LoadUrlImage(this, product.photo, ivPhoto)
        // Clearing first makes a reload replace the one row instead of appending a second.
        adapter.clearData()
        adapter.addData(listOf(arrayListOf(Goods(product))))
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        // Other messages are ignored, and the row is redrawn from the adapter's data without
        // refetching.
        if (event.message == REFRESH_COMMODITY) adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
