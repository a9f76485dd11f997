package com.dorronor.common.utils

import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.litepal.Commodity
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.litepal.crud.DataSupport

/**
 * The local cart: a Commodity line per shop, product, spec and member (null: the user). A line starts with the
 * product's minimum (start_selling) and goes when fewer would be left. Each change posts REFRESH_SHOPITEM.
 */
object SaveCommodityUtils {
    private fun line(goods: Goods, memberId: String?) = arrayOf(
        "shop_id = ? and product_id = ? and spec_id = ? and member_id = ?", goods.shop_id, goods.product_id, goods.spec_id, memberId ?: ""
    )

    private fun lines(shopId: String?, productId: String?) =
        ShopCarOperator.getInstance().commodities.filter { it.shop_id == shopId && it.product_id == productId }

    /** All members' count of the product. */
    fun getGoodsNum(shopId: String?, productId: String?) = lines(shopId, productId).sumOf { it.count }

    fun getGoodsNum(shopId: String?, productId: String?, memberId: String?) =
        lines(shopId, productId).filter { it.member_id == (memberId ?: "") }.sumOf { it.count }

    /** The member's count of the product, its specs together. */
    fun getTotalGoodNum(shopId: String?, productId: String?, memberId: String?) = getGoodsNum(shopId, productId, memberId)

    fun addCommodity(goods: Goods, @Suppress("UNUSED_PARAMETER") savePath: String, goodName: String?, memberId: String?): Boolean {
        val commodity = DataSupport.where(*line(goods, memberId)).find(Commodity::class.java).firstOrNull() ?: Commodity().apply {
            shop_id = goods.shop_id
            product_id = goods.product_id
            spec_id = goods.spec_id
            member_id = memberId ?: ""
            name = goodName
            price = goods.price
        }
        commodity.count += if (commodity.count == 0) maxOf(1, goods.productsEntity.start_selling) else 1
        return changed(commodity.save())
    }

    fun minusCommodity(goods: Goods, @Suppress("UNUSED_PARAMETER") goodName: String?, memberId: String?): Boolean {
        val commodity = DataSupport.where(*line(goods, memberId)).find(Commodity::class.java).firstOrNull() ?: return false
        commodity.count--
        return changed(if (commodity.count >= maxOf(1, goods.productsEntity.start_selling)) commodity.save()
        else DataSupport.deleteAll(Commodity::class.java, *line(goods, memberId)) > 0)
    }

    /** What the lines cost together. */
    fun total(lines: List<Commodity>) = lines.sumOf { it.count * toDoubleValue(it.price) }

    /** Empties the shop's lines (all members'). */
    fun clearShop(shopId: String?) = changed(DataSupport.deleteAll(Commodity::class.java, "shop_id = ?", shopId ?: "") > 0)

    private fun changed(ok: Boolean): Boolean {
        if (ok) EventBus.getDefault().post(MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM))
        return ok
    }
}
