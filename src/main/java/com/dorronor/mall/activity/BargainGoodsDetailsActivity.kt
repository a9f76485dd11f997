/*
 * Adds only a start intent that puts the product id under "productId", which GoodsDetailActivity
 * reads. It keeps the base page's null share card, so the share button stays hidden.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent

/** A bargain product page. */
class BargainGoodsDetailsActivity : GoodsDetailActivity() {
    companion object {
        fun buildIntent(context: Context, productId: String?): Intent =
            Intent(context, BargainGoodsDetailsActivity::class.java).putExtra("productId", productId)
    }
}
