/*
 * Drives checkout for a single product. Launch extras supply the product, stock, quantity and
 * purchase limit, and OrderSubmitViewModel is asked for a pre-order quote; each OrderPreinfoBean
 * that comes back is drawn as the address, product and price sections. Any user change (quantity,
 * delivery mode, address, coupon, red packet) updates a field or a view tag and calls reloadData,
 * and the quote's quantity and coupon and red-packet ids are written back, so the latest quote
 * decides the shown state. Submitting creates the order and opens PaymentDialog, and the payment
 * request goes through MallPayViewModel. Balance pay, friend pay, WaiMaiPay success, the WeChat
 * success event, a pay failure and closing the dialog all end in goOrderDetail, which acts only
 * once an order link exists.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import butterknife.ButterKnife
import com.classic.common.MultipleStatusView
import com.dorronor.common.model.Data_WaiMai_PayOrder
import com.dorronor.common.model.RefreshEvent
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.WaiMaiPay
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.dialog.SelectCouponsDialog
import com.dorronor.mall.model.CouponsBean
import com.dorronor.mall.model.HongbaoBean
import com.dorronor.mall.model.OrderPreinfoBean
import com.dorronor.mall.viewmodel.MallPayViewModel
import com.dorronor.mall.viewmodel.OrderSubmitViewModel
import com.dorronor.mall.viewmodel.ViewState
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements View.OnClickListener so that onClick can tell the delivery tabs, the quantity
 * buttons, submit and the address row apart by view id.
 */
class OrderSubmitActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from the launch intent, falling back to an empty string when the extra is absent; it is
     * sent with every quote and with order creation.
     */
    private lateinit var productId: String

    /**
     * Starts at the quantity passed in and is changed by the plus and minus buttons. setOrderInfo
     * then overwrites it with the number the quote returns.
     */
    private var productNumber: Int = 1
    /**
     * -1 means the delivery mode is not decided yet; initData reads the product's pei_type only
     * while it is -1. deliveryTypeChange sets it to 1 for delivery and 2 for pickup.
     */
    private var peiType: Int = -1
    private var stockId: String? = null
    private var solebuy: String? = null
    private var groupId: String? = null  //开团id
    private var shareId: String? = null  //分享单号
    /**
     * Upper bound for the plus button; the Int.MAX_VALUE default leaves quantity unbounded when
     * the caller passes no limit.
     */
    private var limitCount: Int = Int.MAX_VALUE  //最大购买数
    /**
     * Distinct from REQUEST_CODE_ADDRESS (18), so onActivityResult can tell a friend-pay return
     * from an address pick.
     */
    val REQUEST_CODE_FRIEND_PAY = 19

    /**
     * Filled by the address picker or by an address in the quote. On submit, a value that converts
     * to 0 sends the user to pick an address instead of creating the order.
     */
    private var addrId: String? = null

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in onCreate.
     */
    val backIv by lazy { findViewById<ImageView>(R.id.back_iv) }
    val titleTv by lazy { findViewById<TextView>(R.id.title_tv) }
    val tvSubmit by lazy { findViewById<TextView>(R.id.tv_submit) }
    val tvOrderPrice by lazy { findViewById<TextView>(R.id.tv_order_price) }
    val clBottom by lazy { findViewById<ConstraintLayout>(R.id.cl_bottom) }
    val tvLogistics by lazy { findViewById<TextView>(R.id.tv_logistics) }
    val tvShopConsumption by lazy { findViewById<TextView>(R.id.tv_shop_consumption) }
    val vIndicator by lazy { findViewById<View>(R.id.v_indicator) }
    val tvPersonInfo by lazy { findViewById<TextView>(R.id.tv_person_info) }
    val tvAddressLogistics by lazy { findViewById<TextView>(R.id.tv_address_logistics) }
    val tvAddressConsumption by lazy { findViewById<TextView>(R.id.tv_address_consumption) }
    val ivShopLogo by lazy { findViewById<ImageView>(R.id.iv_shop_logo) }
    val tvShopName by lazy { findViewById<TextView>(R.id.tv_shop_name) }
    val ivGoodsPic by lazy { findViewById<ImageView>(R.id.iv_goods_pic) }
    val tvGoodsDesc by lazy { findViewById<TextView>(R.id.tv_goods_desc) }
    val tvGoodsCategory by lazy { findViewById<TextView>(R.id.tv_goods_category) }
    val tvGoodsPrice by lazy { findViewById<TextView>(R.id.tv_goods_price) }
    val tvGoodsCount by lazy { findViewById<TextView>(R.id.tv_goods_count) }
    val clGoodsInfo by lazy { findViewById<ConstraintLayout>(R.id.cl_goods_info) }
    val ivAdd by lazy { findViewById<ImageView>(R.id.iv_add) }
    val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
    val ivSubtract by lazy { findViewById<ImageView>(R.id.iv_subtract) }
    val clCount by lazy { findViewById<ConstraintLayout>(R.id.cl_count) }
    val tvXiaoji by lazy { findViewById<TextView>(R.id.tv_xiaoji) }
    val tvDeliveryPrice by lazy { findViewById<TextView>(R.id.tv_delivery_price) }
    val tvCouponPrice by lazy { findViewById<TextView>(R.id.tv_coupon_price) }
    val tvRedPacketPrice by lazy { findViewById<TextView>(R.id.tv_red_packet_price) }
    val etMark by lazy { findViewById<EditText>(R.id.et_mark) }
    val msvMultiple by lazy { findViewById<MultipleStatusView>(R.id.msv_multiple) }
    val vgLogistics by lazy { findViewById<View>(R.id.vg_logistics) }
    val vgShopConsumption by lazy { findViewById<View>(R.id.vg_shop_consumption) }
    val clDeliverytype by lazy { findViewById<View>(R.id.cl_delivery_type) }

    private lateinit var viewModel: OrderSubmitViewModel
    private lateinit var payViewModel: MallPayViewModel

    /**
     * Created on the first third-party payment and reused after that, so the listener given the
     * first time stays attached for later payments.
     */
    private var pay: WaiMaiPay? = null

    /**
     * Taken from the order-creation result; goOrderDetail does nothing while it is null.
     */
    private var orderDetailLink: String? = null
    private var paymentDialog: PaymentDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pintuan_order_submit)
        ButterKnife.bind(this)
        // Registration lets onMessageEvent receive RefreshEvent posts; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(OrderSubmitViewModel::class.java)
        payViewModel = ViewModelProviders.of(this).get(MallPayViewModel::class.java)
        // Extras are read before the first reloadData, because the quote request is built from
        // these fields.
        intent?.apply {
            productId = getStringExtra(INTENT_PARAM_PRODUCTID) ?: ""
            productNumber = getIntExtra(INTENT_PARAM_NUMBER, 1)
            stockId = getStringExtra(INTENT_PARAM_STOCKID)
            solebuy = getStringExtra(INTENT_PARAM_SOLEBUY)
            groupId = getStringExtra(INTENT_PARAM_GROUPID)
            shareId = getStringExtra(INTENT_PARAM_SHAREID)
            limitCount = getIntExtra(INTENT_PARAM_LIMIT_COUNT, Int.MAX_VALUE)
        }
        titleTv.setText(R.string.mall_提交订单)
        // The delivery tab starts highlighted, but peiType stays -1 until the first quote or a tab
        // tap settles it.
        tvLogistics.isSelected = true
        initObserver()
        // Retry re-sends the quote using whatever state the fields hold at that moment.
        msvMultiple.setOnRetryClickListener { reloadData() }
        reloadData()
        backIv.setOnClickListener { finish() }
        initClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     *  重新请求数据
     */
    private fun reloadData() {
        // Coupon and red-packet selections live in the tags of their price TextViews. The safe
        // cast sends null when a tag is unset or is not a String.
        viewModel.requestOrderPreinfo(
            this,
            productId,
            stockId,
            productNumber,
            addrId,
            peiType,
            solebuy,
            tvCouponPrice.tag as? String,
            tvRedPacketPrice.tag as? String
        )
    }

    private fun initObserver() {
        // Any state outside empty and content, including unknown ones, shows the error view.
        viewModel.state.observe(this, Observer {
            when (it) {
                ViewState.STATE_EMPTY -> msvMultiple.showEmpty()
                ViewState.STATE_CONTENT -> msvMultiple.showContent()
                ViewState.STATE_ERROR -> msvMultiple.showError()
                else -> msvMultiple.showError()
            }
        })
        viewModel.tip.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        // A null quote is ignored, so the screen keeps showing the previous quote.
        viewModel.preinfoOrder.observe(this, Observer {
            if (it != null) {
                initData(it)
            }
        })
        // The detail link is stored before the dialog opens, so every payment path that ends in
        // goOrderDetail can navigate.
        viewModel.orderCreateResult.observe(this, Observer {
            if (it != null) {
                orderDetailLink = it.link
                showPaymentDialog(it.order_id, it.amount.toDoubleValue(), it.member_money.toDoubleValue())
            }
        })
        // A failed quote disables the plus button until the next successful quote re-enables it in
        // initData. The quantity rolls back to the last shown count. Example: at 3 the user taps
        // plus, productNumber becomes 4 and the quote fails; tvCount still shows 3, so
        // productNumber goes back to 3. This happens only when the count row is visible and the
        // count is at least 1.
        viewModel.preInfoError.observe(this, Observer {
            ivAdd.isEnabled = false
            val num = tvCount.text.toString().toIntValue()
            if (num >= 1 && clCount.visibility == View.VISIBLE) {
                productNumber = num
            }
        })

        payViewModel.tip.observe(this, Observer { ToastUtil.show(it) })
        // "money" (balance) is already settled and goes straight to the order detail. "friend"
        // opens the returned friend-pay page and waits for its result under
        // REQUEST_CODE_FRIEND_PAY. Any other code is handed to WaiMaiPay.
        payViewModel.payOrderInfo.observe(this, Observer {
            if ("money" == it?.payCode) {
                goOrderDetail()
            } else if ("friend" == it?.payCode) {
                it?.friendpay_link?.let { link ->
                    startActivityForResult(WebActivity.buildIntentWithoutFlag(this, link), REQUEST_CODE_FRIEND_PAY)
                }
            } else {
                val payCode: String = it!!.payCode
                payOrder(payCode, it)
            }
        })
        // Only a true value navigates; false leaves the user on this screen.
        payViewModel.payFailure.observe(this, Observer {
            if(it!!) {
                goOrderDetail()
            }
        })
    }

    /**
     * The success callback of the third-party payment leads to the order detail.
     */
    private fun payOrder(code: String, data: Data_WaiMai_PayOrder) {
        dealWithPayOrder(code, data, WaiMaiPay.OnPayListener {
            goOrderDetail()
        })
    }

    /**
     * Only the "weixin_pay_success" message acts; every other RefreshEvent is ignored.
     */
    @Subscribe
    public fun onMessageEvent(event: RefreshEvent) {
        if ("weixin_pay_success" == event.getmMsg()) {
            goOrderDetail()
        }
    }

    private fun dealWithPayOrder(code: String , data: Data_WaiMai_PayOrder, onPayListener: WaiMaiPay.OnPayListener) {
        if (pay == null) {
            pay = WaiMaiPay(this, onPayListener)
        }
        pay!!.pay(code, data)
    }

    /**
     * Any dismissal of the dialog, whether after paying or not, calls goOrderDetail. Once an order
     * exists, closing the dialog therefore leaves checkout for the order page.
     */
    private fun showPaymentDialog(orderId: String, orderAmount: Double, balance: Double) {
        paymentDialog = PaymentDialog(this, orderId, orderAmount, balance,
            object : PaymentDialog.OnPaymentListener {
                override fun onPayment(paymentParam: String, code: String) {
                    payViewModel.requestPay(this@OrderSubmitActivity, paymentParam, code)
                }
            })
        paymentDialog!!.setOnDismissListener {
            goOrderDetail()
        }
        paymentDialog!!.show()
    }

    /**
     * Opens the order page, reports RESULT_OK to the caller and closes this screen. Several
     * payment callbacks may call it; without a link it does nothing and the screen stays open.
     */
    private fun goOrderDetail() {
        orderDetailLink?.let { link ->
            startActivity(WebActivity.buildIntent(this, link))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The product's pei_type is applied only on the first quote. "1" keeps the tab row and fixes
     * delivery. "2" hides the row and switches to pickup. "3" hides the row and switches to
     * delivery. The deliveryTypeChange calls trigger a second quote, but peiType is no longer -1
     * by then, so this does not repeat. Any other value leaves peiType at -1.
     */
    private fun initData(orderPreinfoBean: OrderPreinfoBean) {
        if (peiType == -1) {
            orderPreinfoBean.product.pei_type?.apply {
                when (this) {
                    "1" -> {
                        peiType = 1
                    }
                    "2" -> {
                        clDeliverytype.visibility = View.GONE
                        deliveryTypeChange(false)
                    }
                    "3" -> {
                        clDeliverytype.visibility = View.GONE
                        deliveryTypeChange(true)
                    }
                }
            }

        }
        // A successful quote undoes the disabling done by the preInfoError observer.
        ivAdd.isEnabled = true
        setAddrInfo(orderPreinfoBean);
        setProductInfo(orderPreinfoBean)
        setOrderInfo(orderPreinfoBean)
    }

    private fun initClick() {
        tvLogistics.setOnClickListener(this)
        tvShopConsumption.setOnClickListener(this)
        ivSubtract.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        vgLogistics.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_logistics,
            R.id.tv_shop_consumption -> {
                // Both tabs share one branch; the tapped id picks delivery or pickup.
                deliveryTypeChange(v.id == R.id.tv_logistics)
            }
            R.id.iv_subtract -> {
                // Quantity never goes below 1.
                if (productNumber <= 1) {
                    return
                }
                productNumber--
                reloadData()
            }
            R.id.iv_add -> {
                // The quantity never goes above the purchase limit passed in.
                if (productNumber >= limitCount) {
                    return
                }
                productNumber++
                reloadData()
            }
            R.id.tv_submit -> {
                // Submitting without a usable address opens the address picker in place of
                // creating the order.
                if (addrId.toIntValue() == 0) {
                    selectAddress()
                    return
                }
                // Sends the same fields as the quote, plus the group and share ids from the launch
                // intent and the remark text.
                viewModel.createOrder(
                    this,
                    productId,
                    stockId,
                    productNumber,
                    addrId,
                    peiType,
                    solebuy,
                    tvCouponPrice.tag as? String,
                    tvRedPacketPrice.tag as? String,
                    groupId,
                    shareId,
                    etMark.text.toString()
                )
            }
            R.id.vg_logistics -> {
                selectAddress()
            }
        }
    }

    /**
     * Passes the current address so the picker can mark it, with is_mine set to false.
     */
    private fun selectAddress() {
        val intent = Intent(this, ReceiveAddressActivity::class.java)
        intent.putExtra("addr_id", addrId)
        intent.putExtra("is_mine", false)
        startActivityForResult(intent, REQUEST_CODE_ADDRESS)
    }

    /**
     * An address result stores the returned id and re-quotes with it. A friend-pay return moves to
     * the order detail whatever its result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADDRESS) {
            addrId = data?.getStringExtra("addr_id")
            reloadData()
        } else if (requestCode == REQUEST_CODE_FRIEND_PAY) {
            goOrderDetail()
        }
    }

    /**
     * 配送方式改变
     * @param isDelivery true 代表配送 false 代表到店自取
     */
    private fun deliveryTypeChange(isDelivery: Boolean) {
        tvLogistics.isSelected = isDelivery
        tvShopConsumption.isSelected = !isDelivery

        val layoutParams = vIndicator.layoutParams as? ConstraintLayout.LayoutParams

        layoutParams?.startToStart = if (isDelivery) R.id.tv_logistics else R.id.tv_shop_consumption
        layoutParams?.endToEnd = if (isDelivery) R.id.tv_logistics else R.id.tv_shop_consumption

        vIndicator.layoutParams = layoutParams

        vgLogistics.visibility = if (isDelivery) View.VISIBLE else View.GONE
        vgShopConsumption.visibility = if (isDelivery) View.GONE else View.VISIBLE

        peiType = if (isDelivery) 1 else 2

        reloadData()
    }

    /**
     * Preselects the coupon id held in the tag. A choice is written to the tag and re-quoted, and
     * the id the quote returns then replaces the tag in setOrderInfo.
     */
    private fun showSelectCouponsDialog(coupons: List<CouponsBean>) {
        val title = getString(R.string.mall_选择优惠券)
        val useKeyword = getString(R.string.mall_不使用优惠券)
        val dialog = SelectCouponsDialog(this, coupons, title, useKeyword)
        if (tvCouponPrice.tag != null) {
            dialog.setSelectUniqueId(tvCouponPrice.tag as? String)
        }
        dialog.setSelectListener { uniqueId ->
            tvCouponPrice.tag = uniqueId
            reloadData()
        }
        dialog.show()
    }

    /**
     * Reuses SelectCouponsDialog for red packets, with the red-packet tag as the selection store.
     */
    private fun showSelectHongbaoDialog(coupons: List<HongbaoBean>) {
        val title = getString(R.string.mall_选择红包)
        val useKeyword = getString(R.string.mall_不使用红包)
        val dialog = SelectCouponsDialog(this, coupons, title, useKeyword)
        if (tvRedPacketPrice.tag != null) {
            dialog.setSelectUniqueId(tvRedPacketPrice.tag as? String)
        }
        dialog.setSelectListener { uniqueId ->
            tvRedPacketPrice.tag = uniqueId
            reloadData()
        }
        dialog.show()
    }

    /**
     * Activity type "2" hides the quantity controls. A coupon_id of "0" means no coupon is
     * applied: the text is cleared and the hint shows either the number of available coupons or
     * the "none" string. Example: coupon_id "0" with 3 coupon_items gives the count-format hint
     * with 3, and tapping opens the dialog. The same rules apply to red packets.
     */
    private fun setOrderInfo(orderPreinfoBean: OrderPreinfoBean) {
        if ("2" == orderPreinfoBean.product.huodong_type) {
            clCount.visibility = View.GONE
        }
        tvXiaoji.text = orderPreinfoBean.product.all_product_price.moneyFormat()

        tvDeliveryPrice.text = orderPreinfoBean.freight.moneyFormat()

        if ("0" != orderPreinfoBean.coupon_id) {
            tvCouponPrice.text = "-" + orderPreinfoBean.coupon.moneyFormat()
        } else {
            if (orderPreinfoBean.coupon_items != null) {
                if (orderPreinfoBean.coupon_items.isNotEmpty()) {
                    tvCouponPrice.text = null
                    tvCouponPrice.hint =
                        getString(R.string.mall_coupons_tip_format, orderPreinfoBean.coupon_items.size)
                } else {
                    tvCouponPrice.text = null
                    tvCouponPrice.hint = getString(R.string.mall_暂无)
                }

            } else {
                tvCouponPrice.text = null
                tvCouponPrice.hint = getString(R.string.mall_暂无)
            }
        }

        // The coupon row is tappable only when the quote lists at least one coupon; otherwise its
        // listener is removed.
        if (orderPreinfoBean.coupon_items != null) {
            if (orderPreinfoBean.coupon_items.isNotEmpty()) {
                tvCouponPrice.setOnClickListener { _ ->
                    showSelectCouponsDialog(orderPreinfoBean.coupon_items)
                }
            } else {
                tvCouponPrice.setOnClickListener(null)
            }
        } else {
            tvCouponPrice.setOnClickListener(null)
        }
        // The tag takes the quote's coupon id, so the next reloadData sends the coupon the server
        // applied.
        tvCouponPrice.tag = orderPreinfoBean.coupon_id

        if ("0" != orderPreinfoBean.hongbao_id) {
            tvRedPacketPrice.text = "-" + orderPreinfoBean.hongbao.moneyFormat()
        } else {
            if (orderPreinfoBean.hongbao_items != null) {
                if (orderPreinfoBean.hongbao_items.isNotEmpty()) {
                    tvRedPacketPrice.text = null
                    tvRedPacketPrice.hint =
                        getString(R.string.mall_red_package_tip_format, orderPreinfoBean.hongbao_items.size)
                } else {
                    tvRedPacketPrice.text = null
                    tvRedPacketPrice.hint = getString(R.string.mall_暂无)
                }

            } else {
                tvRedPacketPrice.text = null
                tvRedPacketPrice.hint = getString(R.string.mall_暂无)
            }
        }

        if (orderPreinfoBean.hongbao_items != null) {
            if (orderPreinfoBean.hongbao_items.isNotEmpty()) {
                tvRedPacketPrice.setOnClickListener { _ ->
                    showSelectHongbaoDialog(orderPreinfoBean.hongbao_items)
                }
            } else {
                tvRedPacketPrice.setOnClickListener(null)
            }
        } else {
            tvRedPacketPrice.setOnClickListener(null)
        }
        tvRedPacketPrice.tag = orderPreinfoBean.hongbao_id

        // The total payable comes directly from the quote.
        tvOrderPrice.text = orderPreinfoBean.total.moneyFormat()

        // The quantity is synced to the quote, so the server's count replaces whatever was
        // requested.
        productNumber = orderPreinfoBean.product.number.toIntValue()
        tvCount.text = productNumber.toString()
    }

    /**
     * Loads the shop logo and name and the product image, title and stock. The price gets a label
     * suffix for activity types "1" to "3".
     */
    private fun setProductInfo(orderPreinfoBean: OrderPreinfoBean) {
        orderPreinfoBean.shop?.apply {
            Utils.LoadCircslPicture(this@OrderSubmitActivity, logo, ivShopLogo)
            tvShopName.text = title
        }
        orderPreinfoBean.product?.apply {
            Utils.LoadStrPicture(this@OrderSubmitActivity, photo, ivGoodsPic)
            tvGoodsDesc.text = title
            tvGoodsCategory.text = stock_name

            val ssb = SpannableStringBuilder()
            ssb.append(price.moneyFormat())
            when (huodong_type) {
                "1" -> ssb.append("(" + getString(R.string.mall_抢购价) + ")")
                "2" -> ssb.append("(" + getString(R.string.mall_砍成价) + ")")
                "3" -> ssb.append("(" + getString(R.string.mall_拼团价) + ")")
            }
            // The first character of the price is drawn at 14dp, separately from the rest of the
            // text.
            ssb.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvGoodsPrice.text = ssb
            tvGoodsCount.text = "x${number}"
        }
    }

    /**
     * An address counts only when its addr_id converts to a non-zero value; its id is then adopted
     * into addrId so submit can use it. Otherwise the tip is shown, the fields are cleared and
     * addrId keeps its previous value.
     */
    private fun setAddrInfo(orderPreinfoBean: OrderPreinfoBean) {
        val address = orderPreinfoBean.addr
        if (address != null && address.addr_id.toIntValue() != 0) {
            tvPersonInfo.text = StringBuilder().apply {
                append(getString(R.string.mall_收货人m))
                append(address.contact)
                append("  ")
                append(address.mobile)
            }
            tvAddressLogistics.text = StringBuilder().apply {
                append(getString(R.string.mall_收货地址m))
                append(address.addr)
            }
            addrId = address.addr_id
            findViewById<TextView>(R.id.tv_address_tip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_address_tip).visibility = View.VISIBLE
            tvPersonInfo.text = null
            tvAddressLogistics.text = null
        }
        // The shop address serves the pickup section; it is blank when the quote has no shop.
        if (orderPreinfoBean.shop != null) {
            tvAddressConsumption.text = orderPreinfoBean.shop.addr
        } else {
            tvAddressConsumption.text = ""
        }
    }

    /**
     * The request code and the extra keys are shared by buildIntent and onCreate, so both sides
     * agree on the names.
     */
    companion object {
        const val REQUEST_CODE_ADDRESS = 18
        const val INTENT_PARAM_PRODUCTID = "productId"
        const val INTENT_PARAM_NUMBER = "number"
        const val INTENT_PARAM_STOCKID = "stockId"
        const val INTENT_PARAM_SOLEBUY = "solebuy"
        const val INTENT_PARAM_GROUPID = "groupId"
        const val INTENT_PARAM_SHAREID = "shareId"
        const val INTENT_PARAM_LIMIT_COUNT = "limitCount"


        /**
         * limitCount has no default and must always be passed. Null ids are stored as null extras
         * and read back as null in onCreate.
         */
        fun buildIntent(
            context: Context, productId: String, stockId: String?, number: Int, solebuy: String? = null,
            groupId: String? = null, shareId: String? = null,limitCount: Int
        ): Intent {
            return Intent(context, OrderSubmitActivity::class.java).apply {
                putExtra(INTENT_PARAM_PRODUCTID, productId)
                putExtra(INTENT_PARAM_NUMBER, number)
                putExtra(INTENT_PARAM_STOCKID, stockId)
                putExtra(INTENT_PARAM_SOLEBUY, solebuy)
                putExtra(INTENT_PARAM_GROUPID, groupId)
                putExtra(INTENT_PARAM_SHAREID, shareId)
                putExtra(INTENT_PARAM_LIMIT_COUNT, limitCount)
            }
        }
    }
}
