/*
 * Shows one takeaway shop's goods grouped by category, with a cart bar counting the current
 * member's lines in this shop. The companion holds the parts the in-shop search shares: loadShop
 * fetches the shop, goodsList sets up a goods list, and showSpecs adds a chosen spec to the cart.
 * After a cart change, showSpecs posts events that this screen, the detail screen and the search
 * screen each handle while registered. A load replaces the goods, may scroll to the requested
 * product, and rebinds the share, red-packet and pickup actions to the latest shop.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MarketProductAdapter
import com.dorronor.waimai.adapter.sortData
import com.dorronor.waimai.dialog.HongBaoDialog
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.dialog.ShopShareDialog
import com.dorronor.waimai.dialog.ShopTipDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.model.ShareItem
import kotlinx.android.synthetic.main.activity_shop.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * A takeaway shop (extras shop_id, product_id: the product scrolled to, ordering_person: who orders when several
 * do): its goods by category, the cart bar of this shop and member, the in-shop search, the share poster, its red
 * packets and the pickup tip.
 */
class ShopActivity : AppCompatActivity() {
    companion object {
        /**
         * onEvent redraws the goods list and the cart bar when this message arrives.
         */
        const val REFRESH_COMMODITY = "shop_refresh_commodity"

        @JvmStatic
        fun buildSelectProductIntent(context: Context?, shopId: String?, productId: String?): Intent =
            Intent(context, ShopActivity::class.java).putExtra("shop_id", shopId).putExtra("product_id", productId)

        @JvmStatic
        fun buildMultiPersonOrderingIntent(context: Context?, shopId: String?, person: OrderingPersonBean): Intent =
            Intent(context, ShopActivity::class.java).putExtra("shop_id", shopId).putExtra("ordering_person", person)

        /** The shop (client/waimai/shop/detail, its goods with the words of keyword), or null when that failed. */
        fun loadShop(context: Context, shopId: String?, keyword: String, done: (ShopDetail?) -> Unit) =
            HttpUtils.postUrlWithBaseResponse(context, "client/waimai/shop/detail", JSONObject().put("shop_id", shopId).put("keyword", keyword).toString(),
                false, object : OnRequestSuccess<BaseResponse<ShopDetail>>() {
                    // Each goods item is stamped with the shop's id, because the cart counts and
                    // filters key on the goods' shop_id.
                    override fun onSuccess(url: String, data: BaseResponse<ShopDetail>) = done(data.data?.apply { goods?.forEach { it.shop_id = shop_id } })

                    override fun onErrorAnimate() = done(null)
                })

        /** A goods list on rv for the member; 选规格 offers the product's specs. */
        fun goodsList(context: Context, rv: RecyclerView, person: OrderingPersonBean?) = MarketProductAdapter(context).also {
            it.setOrderingPersonBean(person)
            it.showSpecListener = { goods -> showSpecs(context, goods, person) }
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = it
        }

        /** Puts the chosen spec of the product in the cart, within the product's stock, and tells the goods lists. */
        private fun showSpecs(context: Context, goods: Goods, person: OrderingPersonBean?) {
            // A product without specs gives an empty dialog.
            val specs = goods.productsEntity.specs.orEmpty()
            AlertDialog.Builder(context).setTitle(goods.name).setItems(specs.map { "${it.spec_name} ${moneyFormat(it.price)}" }.toTypedArray()) { _, i ->
                if (goods.sale_sku < SaveCommodityUtils.getGoodsNum(goods.shop_id, goods.product_id) + 1) return@setItems ToastUtil.show(R.string.库存不足)
                // The cart line is a new Goods carrying the chosen spec id, a name with the spec
                // in brackets, and the spec's price.
                val spec = Goods(goods.productsEntity).apply {
                    spec_id = specs[i].spec_id
                    name = "${goods.name}(${specs[i].spec_name})"
                    price = specs[i].price
                }
                // A null person adds the line without a member id, as single ordering.
                if (SaveCommodityUtils.addCommodity(spec, "", spec.name, person?.orderingPersonId)) {
                    // Events are posted only when the add succeeded, and they reach every open
                    // goods list: this shop, the detail and the in-store search.
                    listOf(REFRESH_COMMODITY, ShopDetailActivity.REFRESH_COMMODITY, InStoreSearchActivity.REFRESH_GOODS).forEach {
                        EventBus.getDefault().post(MessageEvent(it))
                    }
                }
            }.show()
        }
    }

    private val shopId by lazy { intent.getStringExtra("shop_id") }
    private val person by lazy { intent.getSerializableExtra("ordering_person") as OrderingPersonBean? }
    private lateinit var adapter: MarketProductAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        adapter = goodsList(this, rvGoods, person)
        // setShopActivityObject gives the adapter this activity, alongside what goodsList already
        // set.
        adapter.setShopActivityObject(this)
        adapter.reloadListener = { load() }
        adapter.onGoodsClickListener = { startActivity(ShopDetailActivity.buildIntent(this, it, person)) }
        tvSearch.setOnClickListener {
            startActivity(Intent(this, InStoreSearchActivity::class.java).putExtra("shop_id", shopId).putExtra("ordering_person", person))
        }
        tvSubmit.setOnClickListener { startActivity(Intent(this, ShopCartActivity::class.java)) }
        EventBus.getDefault().register(this)
        // The cart bar is drawn at once from the stored cart; the goods list has nothing to redraw
        // yet.
        load()
        updateCommodity(false)
    }

    private fun load() = loadShop(this, shopId, "") { shop ->
        adapter.loadFail = shop == null
        if (shop == null) return@loadShop
        tvTitle.text = shop.title
        adapter.clearData()
        // Each category becomes one group: a header Goods holding the category node, then the
        // result of sortData(cate). cate.goods is filled before sortData receives it. Goods whose
        // cate_id matches no category are not shown.
        adapter.addData(shop.cates.orEmpty().map { cate ->
            cate.goods = shop.goods.orEmpty().filter { it.cate_id == cate.cate_id }.map { Goods(it) }
            arrayListOf(Goods().apply { cateNodeInfo = cate }).apply { addAll(sortData(cate)) }
        })
        intent.getStringExtra("product_id")?.let { id ->
            rvGoods.scrollToPosition((0 until adapter.itemCount).indexOfFirst { adapter.getTrueItemData(it).product_id == id })
        }
        // These listeners are rebound on each load, so they use the latest shop.
        tvShare.setOnClickListener { share(shop) }
        // The red-packet entry is hidden when the shop has no red packet items.
        tvHongbao.visibility = if (shop.hongbao?.items.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvHongbao.setOnClickListener { HongBaoDialog(this, shop.hongbao).show() }
        tvZiti.visibility = if (shop.is_ziti == "1") View.VISIBLE else View.GONE
        tvZiti.setOnClickListener {
            ShopTipDialog(this).apply {
                setTipRes(R.string.自提说明)
                setImageRes(R.mipmap.icon_ziti)
            }.show()
        }
    }

    private fun share(shop: ShopDetail) = ShopShareDialog(this, ShopShareDialog.ShopShareModel(hashMapOf<String?, String?>(
        "shopName" to shop.title, "shopLogoUrl" to shop.logo, "qiSong" to shop.min_amount, "timeLabel" to getString(R.string.n分钟, shop.pei_time),
        "deliveryPrice" to shop.freight, "isReducePei" to shop.is_reduce_pei, "reduceDeliveryPrice" to shop.reduce_freight,
        "isZiti" to shop.is_ziti, "isRefund" to shop.is_refund, "shareImage" to shop.logo
    ), shop.huodong, ShareItem().apply {
        url = shop.share_url
        title = shop.title
        logo = shop.logo
    })).apply { setShareListener(ShareDialog.toastResult) }.show()

    /** Shows the cart bar: this member's count and price in the shop; refresh also redraws the goods' counts. */
    fun updateCommodity(refresh: Boolean) {
        if (refresh) adapter.notifyDataSetChanged()
        // Only lines of this shop and of the current member count. Single ordering matches lines
        // whose member_id is the empty string.
        val lines = ShopCarOperator.getInstance().commodities.filter { it.shop_id == shopId && it.member_id == (person?.orderingPersonId ?: "") }
        // The count is the total of the lines' quantities, not the number of lines.
        tvCartCount.text = lines.sumOf { it.count }.toString()
        tvCartPrice.text = moneyFormat(SaveCommodityUtils.total(lines).toString())
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        // The home fragment's REFRESH_SHOPITEM also redraws, along with this screen's own message.
        if (event.message == REFRESH_COMMODITY || event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) updateCommodity(true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
