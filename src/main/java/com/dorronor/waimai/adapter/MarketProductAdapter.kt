/*
 * Shows a shop's goods in a RecyclerView as consecutive groups, each an ArrayList<Goods> whose
 * first item carries a CateNodeInfo and serves as a category header with sort buttons, followed by
 * product rows. A flat adapter position is mapped to a group and an item by adding up group sizes
 * in list order, and getItemCount, getTrueItemData, getIndexByPosition and findPositionByCategory
 * all walk the groups that same way. Product rows read cart counts from SaveCommodityUtils, keyed
 * by shop, product and the optional ordering person; the add and minus buttons write through it,
 * post refresh events on EventBus and call the optional ShopActivity. When loadFail is set or
 * there are no groups, the list shows a single reload or empty row instead.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.LogUtil
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.activity.InStoreSearchActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ShopDetailActivity
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.R

import org.greenrobot.eventbus.EventBus

class MarketProductAdapter (context: Context) : BaseRvAdapter<ArrayList<Goods>>(context) {
    /**
     * Optional; while it is null, add and minus still change the cart and post events but skip the
     * activity's updateCommodity call.
     */
    private var mShopActivity: ShopActivity? = null
     fun setShopActivityObject(shopActivity: ShopActivity) {
        this.mShopActivity = shopActivity
    }
     var reloadListener: (() -> Unit)? = null
    /**
     * The setter refreshes the whole list, because getItemCount and getItemViewType both read this
     * flag and switch to a single reload row while it is true.
     */
    var loadFail: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

     var onGoodsClickListener: ((Goods) -> Unit)? = null
     var showSpecListener: ((Goods) -> Unit)? = null

     /**
      * Supplies the member id for cart lookups and changes; while it is unset that id is null.
      */
     private var orderingPersonBean: OrderingPersonBean? = null

    fun setOrderingPersonBean(orderingPerson: OrderingPersonBean?) {
        orderingPersonBean = orderingPerson
    }

     /**
      * Only product, header and reload rows are bound; an empty row gets nothing. getTrueItemData
      * runs first for every type, and with no groups it returns a placeholder header item.
      */
     override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val goods = getTrueItemData(position)
        when (getItemViewType(position)) {
            VIEW_TYPE_PRODUCT -> {
                bindProductInfo(holder, goods, position)
            }
            VIEW_TYPE_CATE_NODE -> {
                bindCateNodeInfo(holder, goods, position)
            }
            VIEW_TYPE_RELOAD -> {
                val mReload = holder.getView<TextView>(com.ykuai.waimai.R.id.tv_reload)
                mReload.setOnClickListener { reloadListener?.invoke() }
            }
        }
    }

    /**
     * Binding order matters: the cart count must be set before the start-sale label at the end,
     * because that label reads the minus button's visibility.
     */
    private fun bindProductInfo(holder: BaseViewHolder, goods: Goods, position: Int) {
        com.dorronor.common.utils.Utils.LoadRoundPicture(context, "" + goods.productsEntity.photo,
                holder.getView<View>(R.id.iv_product_photo) as ImageView)
        (holder.getView<View>(R.id.tv_product_name) as TextView).text = goods.productsEntity.title
       (holder.getView<View>(R.id.tv_time_label) as TextView).text = goods.chucan_time_label
        val tvMark = holder.getView<TextView>(R.id.tv_product_mark)
        tvMark.visibility = if (android.text.TextUtils.isEmpty(goods.intro)) View.GONE else View.VISIBLE
        tvMark.text = goods.intro
        (holder.getView<View>(R.id.tv_sale_num) as TextView).text = String.format(context.getString(R.string.已售_), goods.productsEntity.sales, goods.productsEntity.unit)
        (holder.getView<View>(R.id.tv_star_num) as TextView).text = String.format(context.getString(R.string.赞), goods.productsEntity.good)
        val isDiscount = isDiscountProduct(goods)
        val isHalf = "1".equals(goods.is_half)
        val mActivityTag = holder.getView<TextView>(R.id.tv_activity_tag)
        // The discount label takes precedence, and the half label is shown only for items that are
        // not discounted.
        mActivityTag.visibility = if (isDiscount || isHalf) View.VISIBLE else View.GONE

        if (isDiscount) {
            val disclabel = if (android.text.TextUtils.isEmpty(goods.productsEntity.disclabel)) "" else goods.productsEntity.disclabel
            // An all-digit quotalabel is dropped. The comma is added only when both parts are
            // non-empty, so "A" and "B" give "A,B", while "A" alone gives "A".
            val quotalabel = if (android.text.TextUtils.isDigitsOnly(goods.productsEntity.quotalabel)) "" else goods.productsEntity.quotalabel
            val result = StringBuilder(disclabel)
                    .append(if (disclabel.isNotEmpty() && quotalabel.isNotEmpty()) "," else "")
                    .append(quotalabel)
                    .toString()
            mActivityTag.text = result
        } else if (isHalf) {
            mActivityTag.text = goods.halflabel
        }

        // The text is the formatted price, a slash and the unit. The span below shrinks only its
        // first character to 12dp, so this text must not be empty.
        var strFormat = NumberFormatUtils.getInstance().format(Utils.parseDouble(goods.productsEntity.price)) + "/" + goods.unit
        val sizeSpan = AbsoluteSizeSpan(12, true)
        val tvOldPrice = holder.getView<TextView>(R.id.tv_product_old_price)
        // Shown only when goods.is_discount is "1", while the activity tag above checks
        // productsEntity.is_discount instead.
        tvOldPrice.visibility = if ("1" == goods.is_discount) View.VISIBLE else View.GONE
        if ("1" == goods.is_discount) {
            //有折扣，显示原价
            val oldPrice = SpannableString(NumberFormatUtils.getInstance().format(Utils.parseDouble(goods.productsEntity.oldprice)))
            oldPrice.setSpan(StrikethroughSpan(), 0, oldPrice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvOldPrice.text = oldPrice

        }

        val price = SpannableStringBuilder(strFormat)
        price.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (holder.getView<View>(R.id.tv_product_price) as TextView).text = price
        val hasSpecs = "1" == goods.productsEntity.is_spec
        // Sellable only when stock is positive and at least the minimum order. For example, 5 in
        // stock with start_selling 6 counts as sold out.
        val forSale = goods.productsEntity.sale_sku > 0 && goods.productsEntity.sale_sku >= goods.productsEntity.start_selling
        // Exactly one control group is visible: the plus and minus buttons for items without
        // specs, the spec button and its count for items with specs, or the sold-out label.
        holder.getView<View>(R.id.ll_normal_product).visibility = if (!hasSpecs && forSale) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.tv_specification).visibility = if (hasSpecs && forSale) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.tv_spec_count).visibility = if (hasSpecs && forSale) View.VISIBLE else View.GONE
        holder.getView<View>(R.id.tv_sold_out).visibility = if (!forSale) View.VISIBLE else View.GONE
        val tvMinus = holder.getView<View>(R.id.tv_minus)
        // Listeners are set on every bind, so a recycled row always acts on the goods it currently
        // shows.
        tvMinus.setOnClickListener { minusCommodity(goods, holder) }
        holder.getView<View>(R.id.tv_add).setOnClickListener { addCommodity(goods, tvMinus, holder) }
        holder.getView<View>(R.id.tv_specification).setOnClickListener {
            showSpecListener?.invoke(goods)
        }
        val tvStartSale = holder.getView<TextView>(R.id.tv_start_sale)
        tvStartSale.text = context.getString(R.string.起售fm, goods.productsEntity.start_selling, goods.productsEntity.unit)
        if (forSale) {
            val shopId = goods.shop_id
            val productId = goods.product_id
            val memberId = orderingPersonBean?.orderingPersonId
            // The total covers this shop, this product and the current member, or a null member id
            // when no ordering person is set.
            val num = SaveCommodityUtils.getTotalGoodNum(shopId, productId, memberId)
            if (hasSpecs) {
                val tvSpecCount = holder.getView<View>(R.id.tv_spec_count) as TextView
                tvSpecCount.text = num.toString()
                // A count below 1 hides the badge instead of showing zero.
                tvSpecCount.visibility = if (num < 1) View.GONE else View.VISIBLE
            } else {
                val tvCount = holder.getView<View>(R.id.tv_count) as TextView
                setCommodityCount(tvCount, tvMinus as TextView, num)
            }
        }

        // Shown only for items without specs whose minimum order is above 1, while the minus
        // button is hidden (nothing in the cart yet) or the item cannot be sold.
        tvStartSale.visibility = if (goods.productsEntity.start_selling > 1 &&
                !hasSpecs && (tvMinus.visibility == View.GONE || !forSale)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onGoodsClickListener?.invoke(goods) }
    }

    /**
     * A count below 1 hides both the minus button and the number, so an item starts out with only
     * the plus button.
     */
    private fun setCommodityCount(tvCount: TextView, tvMinus: TextView, count: Int) {

        tvCount.text = "$count"
        if (count < 1) {
            tvMinus.visibility = View.GONE
            tvCount.visibility = View.GONE
        } else {
            tvMinus.visibility = View.VISIBLE
            tvCount.visibility = View.VISIBLE
        }
    }

    /**
     * Neither this path nor addCommodity touches the row's views directly, so the new count shows
     * the next time the row is bound.
     */
    private fun minusCommodity(goods: Goods, holder: BaseViewHolder) {
        val goodName = goods.name
        val memberId = orderingPersonBean?.orderingPersonId
        if (SaveCommodityUtils.minusCommodity(goods, goodName, memberId)) {
            notifyGoodsCountChange()
            mShopActivity?.updateCommodity(true)
        }
    }

    /**
     * The stock check uses the count across all members, while the animation check uses only the
     * current member's count.
     */
    private fun addCommodity(goods: Goods, tvMinus: View, holder: BaseViewHolder) {
        val stock = goods.sale_sku
        val shopId = goods.shop_id
        val productId = goods.product_id
        val memberId = orderingPersonBean?.orderingPersonId
        val currentGoodNumber = SaveCommodityUtils.getGoodsNum(shopId, productId)
        // For example, with 3 in stock and 3 already in the cart, 3 < 4 shows the toast and
        // nothing is added.
        if (stock < currentGoodNumber + 1) {
            Toast.makeText(context, R.string.库存不足, Toast.LENGTH_SHORT).show()
            return
        }
        // The minus button animates in only on this member's first unit, when setCommodityCount
        // had hidden it.
        if (SaveCommodityUtils.getGoodsNum(shopId, productId, memberId) < 1) {
            tvMinus.animation = getShowAnimation()
        }
        val goodName = goods.name
        val savePath = ""
        if (SaveCommodityUtils.addCommodity(goods, savePath, goodName, memberId)) {
            val count = SaveCommodityUtils.getGoodsNum(goods.shop_id, goods.product_id)
            LogUtil.i("tvAdd--->$count")
            notifyGoodsCountChange()
            mShopActivity?.updateCommodity(true)
        }
    }

    /**
     * Posts one event for each screen that shows cart counts, so all three refresh after any
     * change made here.
     */
    private fun notifyGoodsCountChange() {
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(InStoreSearchActivity.REFRESH_GOODS))
    }


    /**
     * Over 300 ms the view turns twice around its centre, slides in from two of its own widths to
     * the right and fades in. All three parts share one interpolator.
     */
    private fun getShowAnimation(): Animation {
        val animationSet = AnimationSet(true)
        val ra = RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        animationSet.addAnimation(ra)
        val ta = TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f)
        animationSet.addAnimation(ta)
        val aa = AlphaAnimation(0f, 1f)
        animationSet.addAnimation(aa)
        animationSet.duration = 300
        return animationSet
    }

    /**
     * Any exception while reading the flag is printed and treated as not discounted.
     */
    private fun isDiscountProduct(goods: Goods): Boolean {
        try {
            return "1" == goods.productsEntity.is_discount
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun bindCateNodeInfo(holder: BaseViewHolder, goods: Goods, position: Int) {
        val cateNodeInfo = goods.cateNodeInfo
        if (cateNodeInfo != null) {
            val tvTitle = holder.getView<TextView>(R.id.tv_cate_title)
            tvTitle.text = cateNodeInfo.title
            val tvYouhuiSort = holder.getView<TextView>(R.id.tv_youhui_sort)
            // currentSortType values: 1 and 2 belong to these two buttons, 4 and 5 to the price
            // button's two directions, and 3 is the state none of the buttons shows as selected.
            tvYouhuiSort.isSelected = cateNodeInfo.currentSortType == 1
            tvYouhuiSort.setOnClickListener {
                // Tapping the selected button sets the type to 3 and clears it; tapping it while
                // unselected selects it. The sale button below works the same way with 2.
                cateNodeInfo.currentSortType = if (tvYouhuiSort.isSelected) 3 else 1//1->3
                setGoodsAfterSort(goods, position)
                notifyDataSetChanged()
            }
            val tvSaleSort = holder.getView<TextView>(R.id.tv_sale_sort)
            tvSaleSort.isSelected = cateNodeInfo.currentSortType == 2
            tvSaleSort.setOnClickListener {
                cateNodeInfo.currentSortType = if (tvSaleSort.isSelected) 3 else 2
                setGoodsAfterSort(goods, position)
                notifyDataSetChanged()
            }
            val tvPriceSort = holder.getView<TextView>(R.id.tv_price_sort)
            tvPriceSort.isSelected = cateNodeInfo.currentSortType == 4 || cateNodeInfo.currentSortType == 5
            val priceResId = when (cateNodeInfo.currentSortType) {
                4 -> R.mipmap.icon_price_low
                5 -> R.mipmap.icon_price_high
                else -> R.mipmap.icon_price
            }
            // Explicit bounds of 8 by 12 dp are needed because setCompoundDrawables draws nothing
            // for a drawable without bounds.
            val rect = Rect(0, 0, dp2px(8, tvPriceSort.context).toInt(), dp2px(12, tvPriceSort.context).toInt())
            val drawable = tvPriceSort.context.getDrawable(priceResId)
            drawable!!.bounds = rect
            tvPriceSort.setCompoundDrawables(null, null, drawable, null)
            tvPriceSort.setOnClickListener {
                // The price button cycles 4 to 5, 5 to 3, and anything else to 4, so from an
                // unsorted state three taps go ascending, descending and back to unsorted.
                when (cateNodeInfo.currentSortType) {
                    4 -> cateNodeInfo.currentSortType = 5
                    5 -> cateNodeInfo.currentSortType = 3
                    else -> cateNodeInfo.currentSortType = 4
                }
                setGoodsAfterSort(goods, position)
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Rebuilds the tapped header's group in place: the header item stays first, and the list from
     * sortData follows it. The caller then refreshes the list.
     */
    private fun setGoodsAfterSort(goods: Goods, position: Int) {
        val index = getIndexByPosition(position)

        if (index < 0) {
            Log.e(TAG, "排序出错！")
            return
        }

        val data = this.data[index]
        data.clear()
        data.add(goods)
        val cateNodeInfo = goods.cateNodeInfo
        val sortData = sortData(cateNodeInfo)
        data.addAll(sortData)
    }

    /**
     * Returns the group holding a flat position. With group sizes [3, 4], position 5 passes the
     * running total 3, falls below 7, and gives group 1; a position at or past the total gives -1.
     */
    private fun getIndexByPosition(position: Int): Int {
        val data = this.data
        var high = 0
        for (i in data.indices) {
            high += data[i].size
            if (position < high) {
                return i
            }
        }
        return -1
    }

    fun scrollToSelectedCategory(cateNodeInfo: CateNodeInfo): Int {
        return findPositionByCategory(cateNodeInfo)
    }

    /**
     * Returns the flat position of a group's header by adding up the sizes of the groups before
     * it; with sizes [3, 4], a match in the second group gives 3. It reads the first item of each
     * group, so a group must not be empty.
     */
    private fun findPositionByCategory(cateNodeInfo: CateNodeInfo): Int {
        var position = 0
        val data = this.data
        for (i in data.indices) {
            val headerInfo = data[i][0].cateNodeInfo
            if (headerInfo != null && headerInfo.cate_id == cateNodeInfo.cate_id) {
                return position
            }
            position += data[i].size
        }
        return -1
    }

    /**
     * A failed load or an empty list still reports one row so that the reload or empty layout can
     * be shown.
     */
    override fun getItemCount(): Int {
        if (loadFail) {
            return 1
        }
        if (super.getItemCount() == 0) {
            return 1
        }
        var count = 0
        for (data in this.data) {
            count += data.size
        }

        return count
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only position 0 can be a reload or empty row; loadFail is checked first, so it wins
            // even when groups exist.
            0 -> {
                when {
                    loadFail -> VIEW_TYPE_RELOAD
                    super.getItemCount() == 0 -> VIEW_TYPE_EMPTY
                    else -> getItemVieTypeByData(position)
                }
            }
            else -> getItemVieTypeByData(position)
        }
    }

    /**
     * Walks the groups, keeping low at the start of the current group. With sizes [3, 4], position
     * 5 gives index 5 - 3 = 2 in the second group. Past the end it returns a new placeholder item
     * with a header CateNodeInfo, so the result is never null.
     */
    fun getTrueItemData(position: Int): Goods {
        var low = 0
        var high = 0
        for (data in this.data) {
            high += data.size
            if (position < high) {
                return data[position - low]
            }
            low += data.size
        }
        val retGoods = Goods()
        val retCateNodeInfo = CateNodeInfo()
        retCateNodeInfo.cate_id = "0"
        retCateNodeInfo.parent_id = "0"
        retCateNodeInfo.title = "错误分类"
        retGoods.cateNodeInfo = retCateNodeInfo
        return retGoods
    }

    private fun getItemVieTypeByData(position: Int): Int {
        // An item with a CateNodeInfo is a category header; any other item is a product.
        return if (getTrueItemData(position).cateNodeInfo == null) VIEW_TYPE_PRODUCT else VIEW_TYPE_CATE_NODE
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return when (viewType) {
            VIEW_TYPE_PRODUCT -> R.layout.list_item_market_product_layout
            VIEW_TYPE_EMPTY -> R.layout.list_item_empty_layout
            VIEW_TYPE_RELOAD -> R.layout.list_item_load_fail_layout
            VIEW_TYPE_CATE_NODE -> R.layout.list_item_cate_node_layout
            else -> R.layout.list_item_load_fail_layout
        }
    }

    companion object {
        /**
         * These four values only need to be distinct from each other; getItemViewType returns them
         * and getLayoutResourceId maps each one to a layout.
         */
        const val VIEW_TYPE_PRODUCT = 18
        const val VIEW_TYPE_EMPTY = 19
        const val VIEW_TYPE_RELOAD = 20
        const val VIEW_TYPE_CATE_NODE = 21
        /**
         * Tag for the error that setGoodsAfterSort logs.
         */
        val TAG = MarketProductAdapter::class.java.canonicalName

    }
}
