/*
 * Supplies a start intent and a non-null share card, so the base page shows the share button. show
 * calls super first, because the team list needs the stored detail and the spec adapter. It then
 * reveals rvTeams, listing d.teams.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.mall.adapter.PintuanInfoAdapter
import com.dorronor.mall.model.GoodsDetailShareBean
import kotlinx.android.synthetic.main.mall_activity_goods_detail.*

/** A group-buy product: its page and its open teams; joining one buys with the team's group id. */
class PintuanGoodsDetailsActivity : GoodsDetailActivity() {
    companion object {
        fun buildIntent(context: Context, productId: String?): Intent =
            Intent(context, PintuanGoodsDetailsActivity::class.java).putExtra("productId", productId)
    }

    override fun shareContent(share: GoodsDetailShareBean): (ViewGroup) -> View = PintuanShareContentView(share, this)

    override fun show(d: GoodsDetailShareBean.Items) {
        super.show(d)
        rvTeams.visibility = View.VISIBLE
        rvTeams.layoutManager = LinearLayoutManager(this)
        rvTeams.adapter = PintuanInfoAdapter(this).apply {
            addData(d.teams)
            // Joining a team goes through buy, so a spec must still be chosen; the team's group_id
            // is passed on to the order.
            setOnItemClickListener { _, team -> buy(team.group_id) }
        }
    }
}
