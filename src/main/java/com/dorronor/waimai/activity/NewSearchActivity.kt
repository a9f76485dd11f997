/*
 * Searches takeaway shops for the typed text and shows one flat list: each shop's row, followed by
 * rows for that shop's goods whose titles contain any typed word. A parallel list of intents, one
 * per row, decides where a tap goes. Both are rebuilt together on each successful response. The
 * search runs once on opening, with the extra keyword, and again on every tap of the search
 * button.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_new_search.*
import org.json.JSONObject

/** The takeaway search (extra keyword): each shop whose name or goods have the words, and its goods with one of them. */
class NewSearchActivity : AppCompatActivity() {
    /**
     * Holds one intent per row of the list adapter, at the same index; onItemClick relies on this
     * pairing.
     */
    private val targets = ArrayList<Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_search)
        etSearch.setText(intent.getStringExtra("keyword"))
        tvSearch.setOnClickListener { search() }
        lvResult.setOnItemClickListener { _, _, position, _ -> startActivity(targets[position]) }
        search()
    }

    private fun search() {
        val keyword = etSearch.text.toString()
        // The words are only used for local filtering of goods. For example, "rice  noodle" gives
        // [rice, noodle] and matches the goods title "Fried rice".
        val words = keyword.split(' ').filter { it.isNotEmpty() }
        // The whole text, spaces included, is sent to the server unchanged.
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/search", JSONObject().put("keyword", keyword).toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<ShopDetail>>>() {
                override fun onSuccess(url: String, data: BaseResponse<BaseItems<ShopDetail>>) {
                    val rows = ArrayList<String>()
                    // Cleared only when a response arrives, so the old rows stay tappable until
                    // then.
                    targets.clear()
                    data.data?.items?.forEach { shop ->
                        rows.add(shop.title)
                        // A shop row has no product id, so it opens the shop at its top.
                        targets.add(ShopActivity.buildSelectProductIntent(this@NewSearchActivity, shop.shop_id, null))
                        // The test is a case-sensitive contains. A blank search gives no words,
                        // and then only shop rows appear.
                        shop.goods?.filter { g -> words.any { g.title.contains(it) } }?.forEach {
                            rows.add(getString(R.string.search_goods_row, it.title, moneyFormat(it.price)))
                            // A goods row passes its product id, so ShopActivity scrolls to that
                            // product.
                            targets.add(ShopActivity.buildSelectProductIntent(this@NewSearchActivity, shop.shop_id, it.product_id))
                        }
                    }
                    lvResult.adapter = ArrayAdapter(this@NewSearchActivity, android.R.layout.simple_list_item_1, rows)
                }
            })
    }
}
