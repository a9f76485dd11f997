/*
 * Builds the views for a shop page's modules (coupons, comments, rush buy, bargain, group buy and
 * recommendations) from their data beans. Each parse function inflates its own layout without
 * attaching it, sets the title from the bean, and wires the "view all" text to start another
 * screen. It then fills a RecyclerView with a new adapter loaded from the bean's items. The
 * functions share no state, so each call creates fresh views and adapters, and the caller must add
 * the returned view to a container itself.
 */
package com.dorronor.mall.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.ShopCouponsActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.adapter.YpBargainAdapter
import com.dorronor.mall.adapter.YpCommentAdapter
import com.dorronor.mall.adapter.YpCouponsAdapter
import com.dorronor.mall.adapter.YpGroupBuyAdapter
import com.dorronor.mall.adapter.YpRecommendAdapter
import com.dorronor.mall.adapter.YpRushBuyAdapter
import com.dorronor.mall.model.YpBargainBean
import com.dorronor.mall.model.YpCommentBean
import com.dorronor.mall.model.YpCouponBean
import com.dorronor.mall.model.YpGroupBuyBean
import com.dorronor.mall.model.YpRecommendBean
import com.dorronor.mall.model.YpRushBuyBean
import com.dorronor.waimai.R

object YpModuleParser {

    /**
     * couponsClick is passed to the coupon adapter as given, so with the default null the adapter
     * receives no tap handler.
     */
    fun parseCoupon(
        parent: ViewGroup,
        data: YpCouponBean,
        couponsClick: (() -> Unit)? =null
    ): View {
        // Passing false to inflate uses parent only for layout params, which is why the caller
        // still has to add the returned view.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_coupon, parent, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            // Viewing all coupons requires a logged-in user
            if (TextUtils.isEmpty(Api.TOKEN)) {
                view.context.startActivity(Utils.getLoginIntent(view.context))
                return@setOnClickListener
            }
            val intent = Intent(parent.context, ShopCouponsActivity::class.java)
            intent.putExtra("shopId", data.shop_id)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when parent.context is not an
            // Activity, such as an application context.
            intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rvCoupons = view.findViewById<RecyclerView>(R.id.rvCoupons)
        rvCoupons.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpCouponsAdapter()
        adapter.setOnCouponsClick(couponsClick);
        // Items go straight into the adapter's list before the adapter is attached on the next
        // step, so the first layout already sees them and no change notification is needed.
        adapter.data.addAll(data.items)
        rvCoupons.adapter = adapter
        return view
    }

    /**
     * Takes an Activity as well as the parent because the image viewer used for comment photo
     * previews is bound to an activity.
     */
    fun parseComment(
        activity: Activity,
        parent: ViewGroup,
        data: YpCommentBean
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_comment, parent, false)
        // With null or empty items the whole module, title included, is hidden with GONE rather
        // than skipped, so the caller can add the returned view in every case.
        if (data.items.isNullOrEmpty()){
            view.visibility=View.GONE
        }
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            // The review page URL is built by concatenation, e.g. shop_id 12 gives Api.ROUTE_URL
            // followed by "willing/evaluate?shop_id=12", and opens in WebActivity.
            parent.context.startActivity(WebActivity.buildIntent(parent.context,Api.ROUTE_URL+"willing/evaluate?shop_id="+data.shop_id))
        }
        // One viewer helper is made per call and captured by the preview listener below, so every
        // comment in this module shares it.
        val watcherHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
        val rv = view.findViewById<RecyclerView>(R.id.rvComment)
        rv.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpCommentAdapter()
        adapter.data.addAll(data.items)
        adapter.setPreviewClickListener(object : YpCommentAdapter.OnPreviewClickListener {
            override fun onPreviewClick(
                imageView: ImageView,
                imageGroup: SparseArray<ImageView>,
                urls: List<Uri>
            ) {
                // Opens the viewer from the tapped image, passing that comment's image views keyed
                // in a SparseArray together with the list of image URIs.
                watcherHelper.show(imageView, imageGroup, urls)
            }
        })
        rv.adapter = adapter
        return view
    }

    /**
     * The rush buy, bargain and group buy modules differ only in layout, list id, layout manager
     * and the "type" extra sent to CommonActivityListActivity.
     */
    fun parseRushBuy(
        parent: ViewGroup,
        data: YpRushBuyBean,
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_rush_to_buy, parent, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            val intent = Intent(parent.context, CommonActivityListActivity::class.java)
            intent.putExtra("type", "rushToBuy")
            intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rvRushBuy = view.findViewById<RecyclerView>(R.id.rvRushBuy)
        // Two columns fill row by row, so for example 5 items give three rows with a single item
        // in the last.
        rvRushBuy.layoutManager = GridLayoutManager(parent.context, 2)
        val adapter = YpRushBuyAdapter()
        adapter.data.addAll(data.items)
        rvRushBuy.adapter = adapter
        return view
    }


    /**
     * Same flow as rush buy, except that the items are shown in a single vertical column.
     */
    fun parseBargain(
        parent: ViewGroup,
        data: YpBargainBean,
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_bargain, parent, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            val intent = Intent(parent.context, CommonActivityListActivity::class.java)
            intent.putExtra("type", "bargainList")
            intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rvBargain = view.findViewById<RecyclerView>(R.id.rvBargain)
        rvBargain.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpBargainAdapter()
        adapter.data.addAll(data.items)
        rvBargain.adapter = adapter
        return view
    }

    /**
     * Same flow as bargain, with its own layout, list id and "groupBuy" type.
     */
    fun parseGroupBuy(
        parent: ViewGroup,
        data: YpGroupBuyBean,
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_group_buy, parent, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            val intent = Intent(parent.context, CommonActivityListActivity::class.java)
            intent.putExtra("type", "groupBuy")
            intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rv = view.findViewById<RecyclerView>(R.id.rvGroupBuy)
        rv.layoutManager = LinearLayoutManager(parent.context)
        val adapter = YpGroupBuyAdapter()
        adapter.data.addAll(data.items)
        rv.adapter = adapter
        return view
    }

    /**
     * Unlike the other list modules, "view all" here opens the shop's home screen for data.shop_id
     * instead of an activity list.
     */
    fun parseRecommend(
        parent: ViewGroup,
        data: YpRecommendBean,
    ): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mall_ypm_recommend, parent, false)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        title.text = data.title
        view.findViewById<TextView>(R.id.tvViewAll).setOnClickListener {
            val intent = Intent(parent.context, MallShopHomeActivity::class.java)
            intent.putExtra("shopId", data.shop_id)
            intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
            parent.context.startActivity(intent)
        }
        val rv = view.findViewById<RecyclerView>(R.id.rvRecommend)
        // Horizontal and not reversed, so the recommendations scroll sideways starting from the
        // first item.
        rv.layoutManager = LinearLayoutManager(parent.context,RecyclerView.HORIZONTAL,false)
        val adapter = YpRecommendAdapter()

        adapter.data.addAll(data.items)

        rv.adapter= adapter;
        return view
    }
}
