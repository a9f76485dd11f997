/*
 * Differs from the base page only by a start intent and a non-null share card from
 * QiangGouShareContentView. That card makes the base page show the share button and open the card
 * on tap.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.dorronor.mall.model.GoodsDetailShareBean

/** A rush-buy (or plain) product page. */
class QiangGouGoodsDetailActivity : GoodsDetailActivity() {
    companion object {
        fun buildIntent(context: Context, productId: String?): Intent =
            Intent(context, QiangGouGoodsDetailActivity::class.java).putExtra("productId", productId)
    }

    override fun shareContent(share: GoodsDetailShareBean): (ViewGroup) -> View = QiangGouShareContentView(share, this)
}
