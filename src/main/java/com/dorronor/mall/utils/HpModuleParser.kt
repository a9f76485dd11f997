/*
 * Turns home-page module beans into ready-to-add Android views, one public function per module
 * type. Most functions inflate a layout against `parent` without attaching it, read string keys
 * such as `defaultX`, `style` or `from` to pick a layout, adapter and layout manager, bind images
 * with Glide, and return the root for the caller to insert. Taps go either to `JHRoute.route` with
 * a link from the bean or to an explicit activity intent. The object keeps no mutable state
 * between calls, so the functions can be called in any order. The shop, goods, news and life
 * modules only find their child views here and hand them to global layout listener objects, so
 * that part of their setup runs during later layout passes, not inside the call.
 */
package com.dorronor.mall.utils

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.CommunityListAdapter
import com.dorronor.common.adapter.HomeDiscountGoodsAdapter
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.common.adapter.HouseListAdapter
import com.dorronor.common.adapter.JobListAdapter
import com.dorronor.common.adapter.SecondHandListAdapter
import com.dorronor.common.adapter.TopicListAdapter
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.parseColor
import com.dorronor.common.widget.UPMarqueeView
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.activity.IndexActivity
import com.dorronor.mall.adapter.HpBargainCardAdapter
import com.dorronor.mall.adapter.HpBargainLargeAdapter
import com.dorronor.mall.adapter.HpBargainListAdapter
import com.dorronor.mall.adapter.HpCouponAreaAdapter
import com.dorronor.mall.adapter.HpGroupBuyCardAdapter
import com.dorronor.mall.adapter.HpGroupBuyLargeAdapter
import com.dorronor.mall.adapter.HpGroupBuyListAdapter
import com.dorronor.mall.adapter.HpRecommendCardAdapter
import com.dorronor.mall.adapter.HpRecommendLargeAdapter
import com.dorronor.mall.adapter.HpRecommendListAdapter
import com.dorronor.mall.adapter.HpRecommendProductAdapter
import com.dorronor.mall.adapter.HpRushBuyCardAdapter
import com.dorronor.mall.adapter.HpRushBuyLargeAdapter
import com.dorronor.mall.adapter.HpRushBuyListAdapter
import com.dorronor.mall.adapter.MallCateVpAdapter
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.widget.RvItemDecoration
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.adapter.SameCityTuijianAdapter
import com.dorronor.waimai.model.FilterBean
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeSameCityInfoRecommend
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.utils.GlideImageLoader
import com.dorronor.waimai.widget.RecommendWrapRecyclerView
import com.liaoinstan.springview.utils.DensityUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import net.lucode.hackware.magicindicator.MagicIndicator

object HpModuleParser {


    private val TAG = HpModuleParser::class.java.canonicalName


    /**
     * 动态解析第一页推荐 - 热搜关键字
     */
    fun parseHotSearchKey(parent: ViewGroup, data: HpKeywordBean): View {
        // Inflating with `parent` but `attachToRoot = false` gives the root layout params
        // generated by `parent` without adding it; the caller is expected to add the returned view
        // itself, and most functions below follow this pattern.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_hotsearch_key, parent, false)
        val ll_hot_search = root!!.findViewById(R.id.ll_hot_search) as LinearLayout
        // The layout was just inflated, so this only clears children declared in the layout file,
        // leaving the row to hold the generated keyword chips alone.
        ll_hot_search.removeAllViews()
        val dataSize = data.content.size
        for ((index, hotSearchKey) in (data.content).withIndex()) {

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 8dp is converted with the current display density and truncated by `toInt()`; for
            // example, at density 2.75 this is 22px on each side.
            params.marginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, parent.context.resources.displayMetrics).toInt()
            params.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, parent.context.resources.displayMetrics).toInt()

            // Outer edges get no margin, so adjacent chips are 16dp apart. With three keywords the
            // (start, end) margins are (0,8), (8,8), (8,0). With one keyword both margins are 0
            // because the same chip is both first and last.
            if (index == 0) {
                params.marginStart = 0
            }
            if (index == dataSize - 1) {
                params.marginEnd = 0
            }
            // The keyword is copied into a local so each chip's click lambda captures its own text
            // rather than a shared loop variable.
            val keyword = hotSearchKey.keyword
            TextView(parent.context).apply {
                this.text = keyword
                // The text color is `data.color` with a `#` prepended, parsed by
                // `Color.parseColor`, which throws `IllegalArgumentException` if the combined
                // string is not a color form it accepts. The same value is re-parsed for every
                // chip.
                this.setTextColor(Color.parseColor("#" + data.color))
                this.layoutParams = params
                this.setBackgroundResource(R.drawable.hottext_background_shape)
                this.setPadding(DensityUtil.dip2px(parent.context, 10F), DensityUtil.dip2px(parent.context, 2F), DensityUtil.dip2px(parent.context, 10F), DensityUtil.dip2px(parent.context, 2F))
                this.setOnClickListener {
                    //启动搜索页面
                    parent.context.startActivity(Intent(parent.context, NewSearchActivity::class.java).apply {
                        putExtra("keyword", keyword)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }
                ll_hot_search.addView(this)
            }

        }

        // The background is overridden only for a non-empty `background_color`; otherwise the
        // layout file's own background stays.
        if (!TextUtils.isEmpty(data.background_color)) {
            root.setBackgroundColor(Utils.parseColor(data.background_color!!))
        }
        return root
    }


    /**
     * 动态解析第一页推荐 - 分类导航
     */
    fun parseCategory(parent: ViewGroup, data: HpCategoryBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_category, parent, false)
        val layoutParams = root!!.layoutParams
        // The single-row height comes from the `dp_104` dimension resource; the branches below
        // either keep it, double it, or replace it with a fixed size.
        var h = parent.context.resources.getDimensionPixelSize(R.dimen.dp_104)
        // Cases are tested in order and the first match wins. A `four` module with 4 entries or
        // fewer, or a `five` module with 5 or fewer, keeps one row. A non-`four` module with 1–5
        // entries also keeps one row. `four` with 6 entries or `five` with 7 entries becomes `h *
        // 2 - 16dp`. Anything else, such as `six` with 8 entries or `six` with 0 entries, becomes
        // a fixed 244dp.
        when {
            // 单行高度不变
            data.defaultX != "four" && data.content.size <= 5 && data.content.size != 0 -> {
            }
            data.defaultX == "four" && data.content.size <= 4 -> {
            }
            data.defaultX == "five" && data.content.size <= 5 -> {
            }
            data.defaultX == "four" && data.content.size > 4 -> h = h * 2 - DensityUtil.dip2px(parent.context, 16F)
            data.defaultX == "five" && data.content.size > 5 -> h = h * 2 - DensityUtil.dip2px(parent.context, 16F)
            else -> h = DensityUtil.dip2px(parent.context, 244F)
        }
        // The layout params object is mutated and then assigned back, so the view picks up the new
        // height.
        layoutParams.height = h
        root.layoutParams = layoutParams

        val vpCategory = root.findViewById(R.id.vpCategory) as ViewPager
        val llDots = root.findViewById(R.id.llDots) as LinearLayout

        // The listener only recolors the dot row; `onPageSelected` and scroll-state changes do
        // nothing.
        vpCategory.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // `position` is the leftmost page currently shown. Dragging forward, the highlight
            // moves only once the old page has fully left. Dragging backward, it moves as soon as
            // the previous page appears. The dot whose index equals `position` gets the first
            // color and all other dots get the second.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                if (llDots == null) {
                    return
                }
                for (i in 0 until llDots.childCount) {
                    val child = llDots.getChildAt(i)
                    if (position == i) {
                        child.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        child.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })

        // Only `six`, `five` and `four` get dots and an adapter. For any other `defaultX` the
        // ViewPager has no adapter and shows nothing, although the height rule above still
        // applies.
        when (data.defaultX) {
            "six" -> {
                // This `GONE` is not final, because the check after the `when` sets the dot row's
                // visibility again; with no dots added it resolves to `GONE` as well.
                llDots.visibility = View.GONE
                // `six` builds the adapter with the same count 5 as `five`, differing only in the
                // `defaultX` string it also passes.
                MallCateVpAdapter(parent.context, 5, data.defaultX).apply {
                    this.setData(data)
                    this.setOnCateClickListener { position, content ->
                        run {
                            // A tapped category routes through its own `advlink`; `position` is
                            // not used.
                            JHRoute.route(content.advlink)
                        }
                    }
                    vpCategory.adapter = this
                }
            }
            "five" -> {
                // One dot per group of 10 entries, rounded up. For example, 23 entries gives
                // ceil(2.3) = 3 dots, and 10 entries gives 1 dot, which the check below hides. The
                // first dot starts highlighted to match page 0.
                for (i in 0 until Math.ceil((data.content.size / 10.0F).toDouble()).toInt()) {
                    val dot = View(parent.context)

                    if (i == 0) {
                        dot.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        dot.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    // Each dot is a 12dp × 1dp bar with an 8dp start margin.
                    val params = LinearLayout.LayoutParams(DensityUtil.dip2px(parent.context, 12F), DensityUtil.dip2px(parent.context, 1F))
                    params.marginStart = DensityUtil.dip2px(parent.context, 8F)
                    llDots.addView(dot, params)
                }
                MallCateVpAdapter(parent.context, 5, data.defaultX).apply {
                    this.setData(data)
                    this.setOnCateClickListener { position, content ->
                        run {
                            JHRoute.route(content.advlink)
                        }
                    }
                    vpCategory.adapter = this
                }

            }
            "four" -> {

                // Same dot construction as `five`, but one dot per group of 8 entries. For
                // example, 9 entries gives ceil(1.125) = 2 dots.
                for (i in 0 until Math.ceil((data.content.size / 8.0F).toDouble()).toInt()) {
                    val dot = View(parent.context)
                    if (i == 0) {
                        dot.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        dot.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    val params = LinearLayout.LayoutParams(DensityUtil.dip2px(parent.context, 12F), DensityUtil.dip2px(parent.context, 1F))
                    params.marginStart = DensityUtil.dip2px(parent.context, 8F)
                    llDots.addView(dot, params)
                }

                MallCateVpAdapter(parent.context, 4, data.defaultX).apply {
                    this.setData(data)
                    this.setOnCateClickListener { position, content ->
                        run {
                            JHRoute.route(content.advlink)
                        }
                    }
                    vpCategory.adapter = this
                }
            }
        }
        // A single page needs no indicator, so zero or one dot hides the row; two or more dots
        // explicitly show it.
        if (llDots.childCount <= 1) {
            llDots.visibility = View.GONE
        }else{
            llDots.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(data.background_color)) {
            root.setBackgroundColor(Utils.parseColor(data.background_color!!))
        }
        return root

    }

    /**
     * 动态解析第一页推荐 - Banner
     */
    fun parseBanner(parent: ViewGroup, data: HpBannerBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_looper_banner, parent, false)
        val banner = root!!.findViewById(R.id.lyBanner) as Banner
        val displayMetrics = parent.context.resources.displayMetrics
        val layoutParams = banner.layoutParams
        // The base is the screen width minus 12dp on each side. For example, at 1080px wide with
        // 12dp = 36px, `h` = 1008px.
        var h: Int = displayMetrics.widthPixels - dp2px(12, parent.context).toInt() * 2
        // The `adminClass` key picks a divisor for the banner height. With `h` = 1008: `p11` →
        // 1008, `p31` → 336, `p41` → 252, `p54` → 806 (1008 / 1.25 = 806.4, truncated), `p72` →
        // 288. `p169` divides by about 16/9. Any other value leaves the height from the layout
        // file.
        when (data.adminClass) {
            "p11" -> {
                layoutParams.height = h
            }
            "p31" -> {
                layoutParams.height = (h / 3.0).toInt()
            }
            "p41" -> {
                layoutParams.height = (h / 4.0).toInt()
            }
            "p54" -> {
                layoutParams.height = (h / 1.25).toInt()
            }
            "p72" -> {
                layoutParams.height = (h / 3.5).toInt()
            }
            "p169" -> {
                layoutParams.height = (h / 1.7777778F).toInt()
            }
        }

        banner.layoutParams = layoutParams


        // Image sources are collected in `content` order, so a banner page index matches the same
        // index in `data.content`.
        val banners = ArrayList<Any?>()
        for (item in data.content) {
            banners.add(item.banner)
        }
        banner.isAutoPlay(true)
        // Autoplay switches pages every 1500 ms.
        banner.setDelayTime(1500)
        banner.setImages(banners)
        banner.setImageLoader(GlideImageLoader(true))
        // When `banner_lunbo` is `hide`, the whole view gets one click listener routing the
        // module-level `advlink`, and `start()` is not called. Otherwise each page routes its own
        // entry's link and the banner is started.
        if ("hide" == data.banner_lunbo) {
            banner.setOnClickListener { JHRoute.route(data.advlink) }
        } else {
            banner.setOnBannerListener { position: Int ->
                run {
                    // `position` indexes `data.content` directly, relying on the order kept when
                    // `banners` was filled.
                    JHRoute.route(data.content[position].advlink)
                }
            }
            banner.start()
        }
        if (!TextUtils.isEmpty(data.background_color)) {
            root.setBackgroundColor(Utils.parseColor(data.background_color!!))
        }
        return root

    }


    /**
     * 动态解析第一页推荐 - 抢购模块
     */
    fun parseRushBuy(parent: ViewGroup, data: HpRushBuyBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_rush_to_buy, parent, false)
        val ivTitle = root!!.findViewById(R.id.ivTitle) as ImageView

        // The title image appears only when `style` is exactly `show`; tapping it opens the shared
        // activity list screen with type `rushToBuy`.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)

            ivTitle.setOnClickListener {
                parent.context.startActivity(Intent(parent.context, CommonActivityListActivity::class.java).apply {
                    putExtra("type", "rushToBuy")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        // This check comes after the title setup. An absent or empty item list hides the whole
        // module and returns early, before any RecyclerView configuration.
        if (data.items == null || data.items.isEmpty()) {
            root.visibility = View.GONE
            return root
        }
        val rvRushBuy = root.findViewById(R.id.rvRushBuy) as RecyclerView
        // `middle` uses a two-column grid, while `small` and `big` use a vertical list, each with
        // its own adapter. An unmatched `defaultX` leaves the RecyclerView with neither layout
        // manager nor adapter. Every adapter receives only the `newX` color.
        when (data.defaultX) {
            "middle" -> {
                rvRushBuy.layoutManager = GridLayoutManager(parent.context, 2)
                val mallHpRushBuyAdapter = HpRushBuyCardAdapter(data.newX.color)
                mallHpRushBuyAdapter.data.addAll(data.items)
                // Only the grid variant adds `RvItemDecoration`, built with arguments 8 and true.
                rvRushBuy.addItemDecoration(RvItemDecoration(parent.context, 8, true))
                rvRushBuy.adapter = mallHpRushBuyAdapter
            }

            "small" -> {

                rvRushBuy.layoutManager = LinearLayoutManager(parent.context)
                val mallHpRushBuyAdapter = HpRushBuyListAdapter(data.newX.color)
                mallHpRushBuyAdapter.data.addAll(data.items)
                rvRushBuy.adapter = mallHpRushBuyAdapter
            }
            "big" -> {

                rvRushBuy.layoutManager = LinearLayoutManager(parent.context)
                val mallHpRushBuyAdapter = HpRushBuyLargeAdapter(data.newX.color)
                mallHpRushBuyAdapter.data.addAll(data.items)
                rvRushBuy.adapter = mallHpRushBuyAdapter
            }
        }
        return root

    }

    /**
     * 动态解析第一页推荐 - 限时特卖模块
     */
    fun parseGroupBuy(parent: ViewGroup, data: HpGroupBuyBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_group_buy, parent, false)
        val ivTitle = root!!.findViewById(R.id.ivTitle) as ImageView

        // Same title rule as rush-buy, but the list screen is opened with type `groupBuy`.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)

            ivTitle.setOnClickListener {
                parent.context.startActivity(Intent(parent.context, CommonActivityListActivity::class.java).apply {
                    putExtra("type", "groupBuy")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        if (data.items == null || data.items.isEmpty()) {
            root.visibility = View.GONE
            return root
        }
        // Visibility is set explicitly here, so a non-empty module is shown whatever the layout
        // file declares.
        root.visibility = View.VISIBLE
        when (data.defaultX) {
            "middle" -> {
                val rvGroupBuy = root.findViewById(R.id.rvGroupBuy) as RecyclerView
                rvGroupBuy.layoutManager = GridLayoutManager(parent.context, 2)
                val mallHpGroupBuyAdapter = HpGroupBuyCardAdapter(data.newX.color)
                mallHpGroupBuyAdapter.data.addAll(data.items)
                rvGroupBuy.adapter = mallHpGroupBuyAdapter
            }

            "small" -> {
                val rvGroupBuy = root.findViewById(R.id.rvGroupBuy) as RecyclerView
                rvGroupBuy.layoutManager = LinearLayoutManager(parent.context)
                val mallHpGroupBuyAdapter = HpGroupBuyListAdapter(data.newX.color)
                mallHpGroupBuyAdapter.data.addAll(data.items)
                rvGroupBuy.adapter = mallHpGroupBuyAdapter
            }
            "big" -> {
                val rvGroupBuy = root.findViewById(R.id.rvGroupBuy) as RecyclerView
                rvGroupBuy.layoutManager = LinearLayoutManager(parent.context)
                // Of the three group-buy adapters, only the large one also receives `data.button`.
                val mallHpGroupBuyAdapter = HpGroupBuyLargeAdapter(data.newX.color, data.button)
                mallHpGroupBuyAdapter.data.addAll(data.items)
                rvGroupBuy.adapter = mallHpGroupBuyAdapter
            }
        }
        return root
    }

    /**
     * 动态解析第一页推荐 - 特价砍模块
     */
    fun parseBargain(parent: ViewGroup, data: HpBargainBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_bargain, parent, false)
        val ivTitle = root!!.findViewById(R.id.ivTitle) as ImageView

        // The title tap opens the list screen with type `bargainList`.
        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {

                parent.context.startActivity(Intent(parent.context, CommonActivityListActivity::class.java).apply {
                    putExtra("type", "bargainList")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        if (data.items == null || data.items.isEmpty()) {
            root.visibility = View.GONE
            return root
        }
        root.visibility = View.VISIBLE
        when (data.defaultX) {
            "middle" -> {
                val rvBargain = root.findViewById(R.id.rvBargain) as RecyclerView
                rvBargain.layoutManager = GridLayoutManager(parent.context, 2)
                // All three bargain adapters take the same three inputs: `newX.style`,
                // `newX.color` and `data.button`.
                val mallHpBargainAdapter = HpBargainCardAdapter(data.newX.style, data.newX.color, data.button)
                mallHpBargainAdapter.data.addAll(data.items)
                rvBargain.adapter = mallHpBargainAdapter
            }
            "small" -> {
                val rvBargain = root.findViewById(R.id.rvBargain) as RecyclerView
                rvBargain.layoutManager = LinearLayoutManager(parent.context)
                val mallHpBargainAdapter = HpBargainListAdapter(data.newX.style, data.newX.color, data.button)
                mallHpBargainAdapter.data.addAll(data.items)
                rvBargain.adapter = mallHpBargainAdapter
            }
            "big" -> {
                val rvBargain = root.findViewById(R.id.rvBargain) as RecyclerView
                rvBargain.layoutManager = LinearLayoutManager(parent.context)
                val mallHpBargainAdapter = HpBargainLargeAdapter(data.newX.style, data.newX.color, data.button)
                mallHpBargainAdapter.data.addAll(data.items)
                rvBargain.adapter = mallHpBargainAdapter
            }
        }
        return root
    }

    /**
     * 动态解析第一页推荐 - 精品推荐
     */
    fun parseRecommend(parent: ViewGroup, data: HpRecommendBean): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_recommend, parent, false)
        val ivTitle = root!!.findViewById(R.id.ivTitle) as ImageView

        if (data.title.style == "show") {
            Glide.with(parent.context).asBitmap().load(data.title.photo).into(ivTitle)
            ivTitle.setOnClickListener {
                // The title tap here opens `IndexActivity` with no extras and no extra flags.
                parent.context.startActivity(Intent(parent.context, IndexActivity::class.java))
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        if (data.items == null || data.items.isEmpty()) {
            root.visibility = View.GONE
            return root
        }
        root.visibility = View.VISIBLE
        when (data.defaultX) {
            "middle" -> {
                // The list id is read from a different `R` class than the layout id; both are
                // resolved at compile time.
                val rvRecommend = root.findViewById(com.ykuai.waimai.R.id.rvRecommend) as RecyclerView
                rvRecommend.layoutManager = GridLayoutManager(parent.context, 2)
                val mallHpRecommendAdapter = HpRecommendCardAdapter(data.newX.style, data.newX.color, data.button)
                mallHpRecommendAdapter.data.addAll(data.items)
                rvRecommend.adapter = mallHpRecommendAdapter
            }
            "small" -> {
                val rvRecommend = root.findViewById(com.ykuai.waimai.R.id.rvRecommend) as RecyclerView
                rvRecommend.layoutManager = LinearLayoutManager(parent.context)
                val mallHpRecommendAdapter = HpRecommendListAdapter(data.newX.style, data.newX.color, data.button)
                mallHpRecommendAdapter.data.addAll(data.items)
                rvRecommend.adapter = mallHpRecommendAdapter
            }
            "big" -> {
                val rvRecommend = root.findViewById(com.ykuai.waimai.R.id.rvRecommend) as RecyclerView
                rvRecommend.layoutManager = LinearLayoutManager(parent.context)
                val mallHpRecommendAdapter = HpRecommendLargeAdapter(data.newX.style, data.newX.color, data.button)
                mallHpRecommendAdapter.data.addAll(data.items)
                rvRecommend.adapter = mallHpRecommendAdapter
            }
        }
        return root
    }

    /**
     * 动态解析第2页模块 - 店铺
     * @param parent ViewGroup 父容器
     * @param data HpShopBean mall/home 的店铺数据
     * @param statusBarHeight Int 状态的高度
     * @param actionBarHeight Int 标题栏的高度
     * @param waimaiData HomeShopItems waimai 的店铺数据
     * @param mallData ShopListBean mall 的店铺数据
     */
    fun parseShop(parent: ViewGroup, data: HpShopBean, statusBarHeight: Int, actionBarHeight: Int, waimaiData: HomeShopItems?, mallData: ShopListBean?): View {
        // `h` is the screen height left below the status and action bars. For example, 2340 − 80 −
        // 150 = 2110px. It is only passed on to the layout listener.
        val h = parent.context.resources.displayMetrics.heightPixels - statusBarHeight - actionBarHeight
        // `from == "all"` selects the mall shop layout; any other value, including null, selects
        // the waimai shop layout. Both layouts must contain every id looked up below.
        val root = if (data.from == "all") {
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_shop, parent, false)!!
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_waimai_shop, parent, false)!!
        }
        val srlMain = root.findViewById(com.ykuai.waimai.R.id.srlMain) as SmartRefreshLayout
        //禁止
        srlMain.setEnableRefresh(false)
        val rvShops = root.findViewById(R.id.rvShops) as RecyclerView

        val rv_three_menu = root.findViewById(R.id.rv_three_menu) as RecyclerView;

        val llShopCategory = root.findViewById(com.ykuai.waimai.R.id.llShopCategory) as View
        val llCategoryRoot = root.findViewById(R.id.cl_titleTag) as View
        var threeMenusShow = false
        // The quick-filter row shows only when `quick_filter` exists and `open` is `1`.
        // `threeMenusShow` carries that decision into the listener, and a missing `quick_filter`
        // leaves it false.
        if (data.quick_filter != null) {
            if (data.quick_filter.open == "1") {
                threeMenusShow = true
                rv_three_menu.visibility = View.VISIBLE
            } else {
                threeMenusShow = false
                rv_three_menu.visibility = View.GONE
            }
        } else {
            rv_three_menu.visibility = View.GONE
        }

        // `FilterBean.init()` runs on every call, before the listener that receives this module's
        // views is registered.
        FilterBean.init()

        val llShopCategoryTemp = root.findViewById(com.ykuai.waimai.R.id.llShopCategory) as View
        // A global layout listener is called on each layout pass of the view tree until something
        // removes it. Registering it here defers the shop-list setup until `root` has been laid
        // out, and all the views and data it needs are passed in.
        root.viewTreeObserver.addOnGlobalLayoutListener(ShopGlobalLayoutListener(root, h, data, parent, llShopCategoryTemp, mallData, rvShops, threeMenusShow, rv_three_menu, srlMain, waimaiData, llCategoryRoot, llShopCategory))
        return root

    }

    /**
     * 动态解析第3页模块 - 商品
     * @param parent ViewGroup
     * @param data HpGoodsBean
     * @param statusBarHeight Int
     * @param actionBarHeight Int
     * @param goodsBean GoodsBean
     * @return View
     */
    fun parseGoods(parent: ViewGroup, data: HpGoodsBean, statusBarHeight: Int, actionBarHeight: Int, goodsBean: GoodsBean?): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_goods, parent, false)
        val layoutParams = root!!.layoutParams
        // The cast requires `parent` to generate `LinearLayout.LayoutParams`, as a LinearLayout
        // does. With any other parent type this line throws `ClassCastException`.
        val linearLayoutParams = layoutParams as LinearLayout.LayoutParams
        val displayMetrics = parent.context.resources.displayMetrics

        val w = displayMetrics.widthPixels
        val h = displayMetrics.heightPixels
        // The module is sized to the full screen width and the screen height minus the action bar.
        // For example, 2340 − 150 = 2190px tall.
        linearLayoutParams.width = w
        linearLayoutParams.height = h - actionBarHeight
        // The params were changed in place rather than reassigned, so `requestLayout()` is what
        // makes the new size take effect.
        root.requestLayout()

        val style = data.newX.style
        val srlMain = root.findViewById(com.ykuai.waimai.R.id.srlMain) as SmartRefreshLayout
        //禁止
        srlMain.setEnableRefresh(false)
        val rvShopGoods = root.findViewById(R.id.rvShopGoods) as RecyclerView
        val llGoodsCategory = root.findViewById(R.id.llGoodsCategory) as View
        // As with shops, the goods list, its category header and the refresh layout are wired up
        // by the listener on later layout passes.
        root.viewTreeObserver.addOnGlobalLayoutListener(GoodsGlobalLayoutListener(root, parent, llGoodsCategory, goodsBean, data, rvShopGoods, srlMain))
        return root

    }

    /**
     * 动态解析第1页模块 - 活动
     * 活动样式
     * @param parent ViewGroup
     * @param data HpActivityBean
     * @return View
     */
    fun parseActivity(parent: ViewGroup, data: HpActivityBean): View {

        // Each branch inflates its own layout and evaluates to that root. An unrecognised
        // `defaultX` yields an empty plain `View`, so the caller always gets something to add.
        // Branches that read `content` by index need at least as many entries as the highest index
        // read plus one.
        val root: View = when (data.defaultX) {
            "stA" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_1, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                // In every style the title image is optional: an empty `banner` hides it, and a
                // non-empty one loads it and routes `title.advlink` on tap.
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val rvCoupons = root.findViewById(R.id.rv_coupons) as RecyclerView
                // `stA` shows every `content` entry in a horizontal, non-reversed coupon list.
                rvCoupons.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
                val mallHpCouponsAdapter = HpCouponAreaAdapter()
                mallHpCouponsAdapter.data.addAll(data.content)
                rvCoupons.adapter = mallHpCouponsAdapter
                root
            }

            "stB" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_2, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeft = root.findViewById(R.id.iv_left) as ImageView
                // `stB` reads entries 0 and 1, so `content` must hold at least two items; its
                // images go through `Utils.LoadRoundPicture` rather than direct Glide calls.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }
                val ivRight = root.findViewById(R.id.iv_right) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivRight)
                ivRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }
                root
            }

            "stC" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_4, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeft = root.findViewById(R.id.iv_left) as ImageView
                // `stC` fills a left image plus a top and bottom pair from entries 0–2, so it
                // needs at least three items.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeft)
                ivLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }
                val ivTop = root.findViewById(R.id.iv_top) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivTop)
                ivTop.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }
                val ivBottom = root.findViewById(R.id.iv_bottom) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, ivBottom)
                ivBottom.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }
                root
            }

            "stD" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_5, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivLeftTop = root.findViewById(R.id.iv_left_top) as ImageView
                // `stD` fills a 2×2 arrangement from entries 0–3 in the order left-top, right-top,
                // left-bottom, right-bottom, so it needs at least four items.
                Utils.LoadRoundPicture(parent.context, data.content[0].banner, ivLeftTop)
                ivLeftTop.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }
                val ivRightTop = root.findViewById(R.id.iv_right_top) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[1].banner, ivRightTop)
                ivRightTop.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }
                val ivLeftBottom = root.findViewById(R.id.iv_left_bottom) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[2].banner, ivLeftBottom)
                ivLeftBottom.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }
                val ivRightBottom = root.findViewById(R.id.iv_right_bottom) as ImageView
                Utils.LoadRoundPicture(parent.context, data.content[3].banner, ivRightBottom)
                ivRightBottom.setOnClickListener {
                    run {
                        JHRoute.route(data.content[3]?.advlink)
                    }
                }
                root
            }

            "stE" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_6, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivBigThumb = root.findViewById(R.id.iv_big_thumb) as ImageView
                // `stE` puts entry 0 in the large thumbnail and entries 1–3 in the smaller slots,
                // so it needs four items; from here on, images are loaded with Glide directly.
                Glide.with(parent.context).asBitmap().load(data.content[0].banner).into(ivBigThumb)

                ivBigThumb.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }

                val ivBigLeft = root.findViewById(R.id.iv_big_left) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(ivBigLeft)
                ivBigLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }
                val ivSmallLeft = root.findViewById(R.id.iv_small_left) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(ivSmallLeft)
                ivSmallLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }

                val ivSmallRight = root.findViewById(R.id.iv_small_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner).into(ivSmallRight)
                ivSmallRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[3]?.advlink)
                    }
                }
                root
            }

            "stF" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_7, parent, false)

                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }

                val ivLeft = root.findViewById(R.id.iv_left) as ImageView
                // `stF` reads six entries: 0 and 1 for the left and right images, 2 and 3 for the
                // left pair, and 4 and 5 for the right pair.
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner).into(ivLeft)
                ivLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }

                val ivRight = root.findViewById(R.id.iv_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(ivRight)
                ivRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }

                val ivLeftOne = root.findViewById(R.id.iv_left_one) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(ivLeftOne)
                ivLeftOne.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }

                val ivLeftTwo = root.findViewById(R.id.iv_left_two) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner).into(ivLeftTwo)
                ivLeftTwo.setOnClickListener {
                    run {
                        JHRoute.route(data.content[3]?.advlink)
                    }
                }

                val ivRightOne = root.findViewById(R.id.iv_right_one) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[4]?.banner).into(ivRightOne)
                ivRightOne.setOnClickListener {
                    run {
                        JHRoute.route(data.content[4]?.advlink)
                    }
                }

                val ivRightTwo = root.findViewById(R.id.iv_right_two) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[5]?.banner).into(ivRightTwo)
                ivRightTwo.setOnClickListener {
                    run {
                        JHRoute.route(data.content[5]?.advlink)
                    }
                }
                root
            }

            "stG" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_coupon_area_3, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }

                val ivBigThumb = root.findViewById(R.id.iv_big_thumb) as ImageView
                // `stG` uses only entry 0, shown as one large image.
                Glide.with(parent.context).asBitmap().load(data.content[0].banner).into(ivBigThumb)
                ivBigThumb.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }
                root
            }

            "stH" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_act_style_8, parent, false)
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }

                val ivTopLeft = root.findViewById(R.id.iv_top_left) as ImageView
                // `stH` lays out two rows of three: entries 0–2 across the top and 3–5 across the
                // bottom.
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner).into(ivTopLeft)
                ivTopLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }

                val ivTopMiddle = root.findViewById(R.id.iv_top_middle) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(ivTopMiddle)
                ivTopMiddle.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }

                val ivTopRight = root.findViewById(R.id.iv_top_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(ivTopRight)
                ivTopRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }

                val ivBottomLeft = root.findViewById(R.id.iv_bottom_left) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner).into(ivBottomLeft)
                ivBottomLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[3]?.advlink)
                    }
                }
                val ivBottomMiddle = root.findViewById(R.id.iv_bottom_middle) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[4]?.banner).into(ivBottomMiddle)
                ivBottomMiddle.setOnClickListener {
                    run {
                        JHRoute.route(data.content[4]?.advlink)
                    }
                }
                val ivBottomRight = root.findViewById(R.id.iv_bottom_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[5]?.banner).into(ivBottomRight)
                ivBottomRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[5]?.advlink)
                    }
                }
                root
            }

            "stI" -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_act_style_9, parent, false)
                // `stI` first sets its background from `#` plus `background_color` through the
                // `parseColor` extension. When that value is non-empty, the shared step after the
                // `when` sets the background again with `Utils.parseColor`, and that later call is
                // the one that stays.
                root.setBackgroundColor(parseColor("#" + data.background_color))
                val ivTitle = root!!.findViewById(R.id.iv_title) as ImageView
                if (!TextUtils.isEmpty(data.title.banner)) {
                    Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
                    ivTitle.setOnClickListener {
                        JHRoute.route(data.title.advlink)
                    }
                } else {
                    ivTitle.visibility = View.GONE
                }
                val ivTopLeft = root.findViewById(R.id.iv_top_left) as ImageView
                // `stI` reads four entries as top-left, top-right, bottom-left and bottom-right.
                Glide.with(parent.context).asBitmap().load(data.content[0]?.banner).into(ivTopLeft)
                ivTopLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[0]?.advlink)
                    }
                }
                val ivTopRight = root.findViewById(R.id.iv_top_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[1]?.banner).into(ivTopRight)
                ivTopRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[1]?.advlink)
                    }
                }

                val ivBottomLeft = root.findViewById(R.id.iv_bottom_left) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[2]?.banner).into(ivBottomLeft)
                ivBottomLeft.setOnClickListener {
                    run {
                        JHRoute.route(data.content[2]?.advlink)
                    }
                }
                val ivBottomRight = root.findViewById(R.id.iv_bottom_right) as ImageView
                Glide.with(parent.context).asBitmap().load(data.content[3]?.banner).into(ivBottomRight)
                ivBottomRight.setOnClickListener {
                    run {
                        JHRoute.route(data.content[3]?.advlink)
                    }
                }
                root
            }
            else -> {
                View(parent.context)
            }
        }
        // This runs after whichever branch was taken, including the empty fallback `View`, so
        // every result gets the module background when one is given.
        if (!TextUtils.isEmpty(data.background_color)) {
            root.setBackgroundColor(Utils.parseColor(data.background_color!!))
        }
        return root

    }


    fun parserGonggao(parent: ViewGroup,data:HomeGonggaoBean):View{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_gonggao_layout, parent, false)
        val tvGonggao = view!!.findViewById(R.id.tv_gonggao) as TextView
        // Any `open` value other than `1` hides the notice bar; only the visible case fills the
        // text from `gonggao.title`.
        if (!data.open.equals("1")) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            tvGonggao.text = data.gonggao?.title
        }
        // The click listener is attached whether or not the bar is shown, and routes
        // `gonggao.link`, which is null whenever `gonggao` is null.
        tvGonggao.setOnClickListener { JHRoute.route(data.gonggao?.link) }
        return view;
    }
    /**
     * 动态解析第一页推荐 - 推荐商品 - 公共方法
     */
    fun parseRecommendProduct(parent: ViewGroup, data: HpRecommendProduct): View {
        // No layout file is used: the RecyclerView is built in code, matching the parent's width
        // and wrapping its content height, as a vertical list.
        val view = RecyclerView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutManager = LinearLayoutManager(parent.context)
        // The adapter receives the style key `defaultX` before the items are added.
        val mallHpRecommendProductAdapter = HpRecommendProductAdapter(parent.context, data.defaultX);
        mallHpRecommendProductAdapter.addData(data.items);
        view.adapter = mallHpRecommendProductAdapter
        return view
    }

    /**
     * 外卖首页折扣商品
     */
    fun parseDisCountGoods(parent: ViewGroup, data: MyDisCountGoodsBean): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.waimai_discountgoods_view, parent, false)!!
        val rv = view!!.findViewById(R.id.rvDisCountGoods) as RecyclerView;

        val ivTitle = view.findViewById(R.id.iv_title) as ImageView
        if (!TextUtils.isEmpty(data.title.banner)) {
            Glide.with(parent.context).asBitmap().load(data.title.banner).into(ivTitle)
            ivTitle.setOnClickListener {
                JHRoute.route(data.title.advlink)
            }
        } else {
            ivTitle.visibility = View.GONE
        }

        // Discount goods scroll horizontally. The title banner follows the same optional rule as
        // the activity styles.
        rv.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        val adapter = HomeDiscountGoodsAdapter(parent.context)
        adapter.addData(data.items)
        // A tap opens the shop screen with that item's `shop_id` and `product_id` to select the
        // product.
        adapter.setOnItemClickListener { position, item ->
            parent.context.startActivity(ShopActivity.buildSelectProductIntent(parent.context, item.shop_id, item.product_id))
        }
        rv.adapter = adapter
        return view;
    }

    /**
     * 外卖推荐店铺
     */
    fun parseRecommendShop(parent: ViewGroup, data: HpRecommendShop): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.waimai_shop_tuijian_view, parent, false)!!
        val rv = view!!.findViewById(R.id.rvWaimaiShop) as RecyclerView;
        val llDots = view.findViewById(R.id.llDots) as LinearLayout
        // Only `defaultX == "two"` gives the paged horizontal carousel; every other value,
        // including null, uses the vertical nearby-shop list.
        if ("two" == data.defaultX) {
            // One dot per shop, added only when there are at least two. For example, three shops
            // give three dots with the first highlighted. One shop or a null list adds none.
            if (data.items != null && data.items.size > 1) {
                for (i in 0 until data.items.size) {
                    val dot = View(parent.context)
                    if (i == 0) {
                        dot.setBackgroundColor(Color.parseColor("#999999"))
                    } else {
                        dot.setBackgroundColor(Color.parseColor("#eeeeee"))
                    }
                    val params = LinearLayout.LayoutParams(DensityUtil.dip2px(parent.context, 12F), DensityUtil.dip2px(parent.context, 1F))
                    params.marginStart = DensityUtil.dip2px(parent.context, 8F)
                    llDots.addView(dot, params)
                }
            }

            rv.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            val adapter = HomeRecommendShopAdapter(parent.context)
            adapter.addData(data.items)
            // A tap opens the shop screen in multi-person ordering mode with a fresh, empty
            // `OrderingPersonBean`.
            adapter.setOnItemClickListener { position, item ->
                parent.context.startActivity(ShopActivity.buildMultiPersonOrderingIntent(parent.context, item.shop_id, OrderingPersonBean()))
            }
            rv.adapter = adapter
            // `Handler()` binds to the looper of the calling thread, so `BannerTask` first runs
            // there 4000 ms after this call, receiving the list, the same handler and the dot row.
            val handler = Handler()
            handler.postDelayed(BannerTask(rv, handler, llDots), 4000)
            // `PagerSnapHelper` makes each fling settle on a single item, giving page-like paging
            // in the horizontal list.
            val helper: SnapHelper = PagerSnapHelper()
            helper.attachToRecyclerView(rv)
        } else {
            rv.layoutManager = LinearLayoutManager(parent.context)
            // The nearby-shop adapter takes the `youhui` value at construction and is filled
            // through `addItemDataList` rather than `addData`.
            val adapter = RvNearbyAdapter(parent.context, data.youhui)
            adapter.addItemDataList(data.items)
            rv.adapter = adapter
        }

        return view;
    }

    /**
     * 同城服务信息
     */
    @Deprecated(message = "同城信息5.2弃用", level = DeprecationLevel.ERROR)
    fun parserSameCityTuijian(parent: ViewGroup, sameCityTuijianBean: HomeSameCityInfoRecommend): View {
        // `DeprecationLevel.ERROR` makes any Kotlin call to this function a compile error, so
        // nothing compiled against this code can reach its body.
        val context = parent.context;
        val inflater = LayoutInflater.from(context);
        val sameCityView = inflater.inflate(R.layout.samecity_tuijian_layout, parent, false);
        val headerView = inflater.inflate(R.layout.samecity_tuijian_head_layout, parent, false);
        val recyclerView = sameCityView.findViewById(R.id.rv_samecity_tuijian) as RecommendWrapRecyclerView;
        val headImg = headerView.findViewById(R.id.tuijian_head_img) as ImageView;
        // With a null `title` the header image keeps the visibility from its layout, while the
        // click listener below still reads `title.advlink` when tapped.
        if (sameCityTuijianBean.title != null) {
            if (sameCityTuijianBean.title.style.equals("show") && !TextUtils.isEmpty(sameCityTuijianBean.title.photo)) {
                headImg.visibility = View.VISIBLE;
                Glide.with(context).load(sameCityTuijianBean.title.photo).into(headImg);
            } else
                headImg.visibility = View.GONE;
        }
        headImg.setOnClickListener {
            if (!TextUtils.isEmpty(sameCityTuijianBean.title.advlink)) {
                JHRoute.route(sameCityTuijianBean.title.advlink);
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context);
        val tuijianAdapter = SameCityTuijianAdapter(context)
        recyclerView.adapter = tuijianAdapter
        // The header is added after the adapter is attached, and the bean is handed to the adapter
        // last.
        recyclerView.addHeaderView(headerView);
        tuijianAdapter.sameCityInfoRecommendBean = sameCityTuijianBean;
        return sameCityView;
    }

    /**
     * 动态解析第二版首页推荐 - 资讯推荐
     */
    fun parseNewsComponent(parent: ViewGroup, data: NewsComponent, actionBarHeight: Int, statusBarHeight: Int): View {

        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_news, parent, false)
        val srlMain = root!!.findViewById(com.ykuai.waimai.R.id.srlMain) as SmartRefreshLayout
        // Refresh is disabled as in the shop and goods modules. The indicator, list and refresh
        // layout are configured by `NewsGlobalLayoutListener` during later layout passes.
        srlMain.setEnableRefresh(false)
        val miIndicator = root.findViewById(R.id.mi_indicator) as MagicIndicator
        val rvList = root.findViewById(com.ykuai.waimai.R.id.rvList) as RecyclerView
        root.viewTreeObserver.addOnGlobalLayoutListener(NewsGlobalLayoutListener(root, parent, miIndicator, rvList, srlMain, data))
        return root
    }


    /**
     * 动态解析第二版首页推荐 - 生活推荐
     */
    fun parseLifeComponent(parent: ViewGroup, data: LifeComponent, nestedScrollView: SuperNestedScrollView): View {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.mall_hpm_life, parent, false)
        val srlMain = root!!.findViewById(com.ykuai.waimai.R.id.srlMain) as SmartRefreshLayout
        val miIndicator = root.findViewById(R.id.mi_indicator) as MagicIndicator
        // The life module passes the outer `SuperNestedScrollView` to its listener along with the
        // refresh layout; `miIndicator` is looked up but not passed on.
        root.viewTreeObserver.addOnGlobalLayoutListener(LifeGlobalLayoutListener(root, nestedScrollView, srlMain, parent, data))
        return root
    }

    /**
     * 动态解析第二版首页推荐 - 生活推荐 - 列表模块
     */
    fun parseLifeRecommend(parent: ViewGroup, data: HpLifeRecommendBean): View {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_life_recommend_layout, parent, false)!!
        // The ad image and its routing are set only when `title` is non-null; otherwise `iv_ad`
        // keeps its layout defaults.
        data.title?.let {
            val ivAd = view.findViewById(R.id.iv_ad) as ImageView
            Utils.LoadStrPicture(context, it.photo, ivAd)
            ivAd.setOnClickListener { v ->
                JHRoute.route(it.advlink)
            }
        }

        var recyclerView: RecyclerView? = null
        var layoutManager: RecyclerView.LayoutManager? = null
        var adapter: BaseRvAdapter<LifeInfoBean>? = null
        // `lifefrom` picks both adapter and layout manager. `second` uses a 2-column grid when
        // `defaultX` is `1` and a list otherwise; `community` does the reverse. `life` and `job`
        // always use a vertical list. `house` scrolls vertically for `1` and horizontally
        // otherwise. Any other value, or null, yields a null adapter.
        adapter = data.lifefrom?.let {
            when (it) {
                "second" -> {
                    layoutManager = if ("1" == data.defaultX) {
                        GridLayoutManager(context, 2)
                    } else {
                        LinearLayoutManager(context)
                    }
                    SecondHandListAdapter(context, data.defaultX)
                }
                "life" -> {
                    layoutManager = LinearLayoutManager(context)
                    TopicListAdapter(context, data.defaultX, "")
                }
                "community" -> {
                    layoutManager = if ("1" == data.defaultX) {
                        LinearLayoutManager(context)
                    } else {
                        GridLayoutManager(context, 2)
                    }
                    CommunityListAdapter(context, data.defaultX)
                }
                "job" -> {
                    layoutManager = LinearLayoutManager(context)
                    JobListAdapter(context, data.defaultX)
                }
                "house" -> {
                    layoutManager = LinearLayoutManager(context, if ("1" == data.defaultX) {
                        RecyclerView.VERTICAL
                    } else {
                        RecyclerView.HORIZONTAL
                    }, false)
                    HouseListAdapter(context, data.defaultX)
                }
                else -> {
                    null
                }
            }
        } ?: let {
            null
        }
        // With a null adapter the items are dropped and the list below receives a null layout
        // manager and a null adapter, so it stays empty.
        adapter?.addData(data.items)
        recyclerView = view.findViewById(R.id.rv_list) as RecyclerView?
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        return view
    }

    //资讯推荐
    fun parseNewsRecommend(parent: ViewGroup, newsRecommend: HpNewsRecommend): View {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.home_news_recommend_layout, parent, false)
        // The arrow routes `advlink` only when it is non-empty, so an empty link makes the tap do
        // nothing.
        root.findViewById<View>(com.ykuai.waimai.R.id.iv_arrow).setOnClickListener {
            run {
                parent.context
                if (!TextUtils.isEmpty(newsRecommend.advlink)) {
                    JHRoute.route(newsRecommend.advlink)
                }
            }
        }
        Utils.LoadStrPicture(parent.context, newsRecommend.title.photo, root.findViewById<ImageView>(R.id.iv_image))
        val upMarqueeView: UPMarqueeView = root.findViewById(R.id.up_mview)
        // The marquee receives the items first, and `setViews()` is called after that, with the
        // click listener attached last; a tapped entry routes its own `link`.
        upMarqueeView.setData(newsRecommend.items)
        upMarqueeView.setViews()
        upMarqueeView.setOnItemClickListener { JHRoute.route(it.link) }
        return root;
    }

}
