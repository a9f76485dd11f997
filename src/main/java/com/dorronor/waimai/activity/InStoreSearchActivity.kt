/*
 * Searches one shop's goods for the typed text and lists the results in the shop's own goods list,
 * built by ShopActivity.goodsList. Results appear only when search runs, which happens on the
 * search button or on the adapter's reload, not on opening. A cart change made through the spec
 * dialog posts REFRESH_GOODS. The activity receives it while registered with EventBus and redraws
 * the goods' counts.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MarketProductAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import kotlinx.android.synthetic.main.activity_in_store_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The search in a takeaway shop (extras shop_id, ordering_person): its goods with the words typed, with + and −. */
class InStoreSearchActivity : AppCompatActivity() {
    companion object {
        /**
         * ShopActivity.showSpecs posts this message after it adds a spec to the cart.
         */
        const val REFRESH_GOODS = "in_store_refresh_goods"
    }

    private lateinit var adapter: MarketProductAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_store_search)
        // A null person means single ordering; it is passed on to the goods list and to the detail
        // screen.
        val person = intent.getSerializableExtra("ordering_person") as OrderingPersonBean?
        adapter = ShopActivity.goodsList(this, rvGoods, person)
        adapter.reloadListener = { search() }
        adapter.onGoodsClickListener = { startActivity(ShopDetailActivity.buildIntent(this, it, person)) }
        tvSearch.setOnClickListener { search() }
        EventBus.getDefault().register(this)
    }

    /**
     * The typed text goes to the shop-detail request as its keyword, so the server does the
     * matching.
     */
    private fun search() = ShopActivity.loadShop(this, intent.getStringExtra("shop_id"), etSearch.text.toString()) { shop ->
        adapter.clearData()
        // A failed load leaves the list empty with loadFail set; a successful one clears the flag.
        adapter.loadFail = shop == null
        // Every matching goods item is wrapped in Goods and put in one group. When nothing
        // matches, null is added instead of an empty group.
        adapter.addData(shop?.goods?.takeIf { it.isNotEmpty() }?.let { listOf(ArrayList(it.map(::Goods))) })
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        if (event.message == REFRESH_GOODS) adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
