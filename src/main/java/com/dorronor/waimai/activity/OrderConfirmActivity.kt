/*
 * Builds a takeaway order from the cart lines of one shop and submits it. The order goes either to
 * a delivery address or to a pickup point, at one of eight half-hour slots. showPei re-renders the
 * way, the time and the total; it runs whenever the way, the time or the loaded shop changes. The
 * address comes from the address list, preferring addrId; that id can be replaced by the result of
 * ReceiveAddressActivity. On a successful submit the shop's cart lines are cleared and the cashier
 * opens for the new order.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.viewmodel.OrderSubmitViewModel
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.ZiTiAddressListAdapter
import com.dorronor.waimai.dialog.PickerViewDialog
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Confirms a takeaway order of the shop's cart lines (extra shop_id): delivery to an address of ReceiveAddressActivity
 * or self-pickup at one of the shop's pickup points, at a time of the next hours. Submitting creates the order
 * (client/waimai/order/create), empties the shop's cart and opens the order's cashier.
 */
class OrderConfirmActivity : AppCompatActivity() {
    companion object {
        /**
         * onActivityResult matches this code to recognise the address screen's result.
         */
        private const val REQUEST_CODE_ADDRESS = 1
        /**
         * The slot width: 30 minutes in milliseconds.
         */
        private const val TIME_STEP = 30 * 60 * 1000L

        @JvmStatic
        fun buildIntent(context: Context?, shopId: String?): Intent = Intent(context, OrderConfirmActivity::class.java).putExtra("shop_id", shopId)
    }

    private val shopId by lazy { intent.getStringExtra("shop_id") }
    /**
     * This includes every member's lines for this shop. filter builds a new list on first use, so
     * lines added to the cart later are not included.
     */
    private val lines by lazy { ShopCarOperator.getInstance().commodities.filter { it.shop_id == shopId } }
    private val ziti by lazy { ZiTiAddressListAdapter(this) }
    /**
     * The current time is rounded up to the next multiple of 30 minutes since the epoch. A time
     * already on a boundary still moves on one slot, so 10:07 and 10:00 both give 10:30 first. The
     * eight slots then run to three and a half hours later, here 14:00.
     */
    private val times = ((System.currentTimeMillis() / TIME_STEP + 1) * TIME_STEP).let { start ->
        (0 until 8).map { SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(start + it * TIME_STEP)) }
    }
    /**
     * The earliest slot is chosen until the picker changes it.
     */
    private var time = times[0]
    private var shop: ShopDetail? = null
    private var addrId: String? = null
    /**
     * This reads the radio group, so it is valid only after setContentView; any way but rbZiti
     * counts as delivery.
     */
    private val isZiti get() = rgPei.checkedRadioButtonId == R.id.rbZiti

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)
        tvLines.text = lines.joinToString("\n") { getString(R.string.cart_row, it.name, it.count, it.price) }
        rvZiti.layoutManager = LinearLayoutManager(this)
        rvZiti.adapter = ziti
        // Any change of way shows the matching address or pickup list and recomputes the total
        // with or without freight.
        rgPei.setOnCheckedChangeListener { _, _ -> showPei() }
        tvAddress.setOnClickListener {
            // The current addrId goes along as an extra; the choice comes back in
            // onActivityResult.
            startActivityForResult(Intent(this, ReceiveAddressActivity::class.java).putExtra("addr_id", addrId), REQUEST_CODE_ADDRESS)
        }
        tvTime.setOnClickListener {
            // The picker's title follows the current way; a pick stores the slot and re-renders.
            PickerViewDialog(this, getString(if (isZiti) R.string.自提时间 else R.string.送达时间), times) {
                time = it
                showPei()
            }.show()
        }
        tvSubmit.setOnClickListener { submit() }
        // On failure, shop stays null: the title is cleared, pickup is hidden and the total has no
        // freight.
        ShopActivity.loadShop(this, shopId, "") {
            shop = it
            tvTitle.text = it?.title
            // Pickup can only be chosen when the shop's is_ziti is "1".
            rbZiti.visibility = if (it?.is_ziti == "1") View.VISIBLE else View.GONE
            ziti.addData(it?.ziti)
            showPei()
        }
        loadAddress()
        // This first render happens before the shop loads, so the total leaves out the freight
        // until the load callback calls showPei again.
        showPei()
    }

    /** Shows the way's address or pickup points, its time and the total (delivery adds the shop's freight). */
    private fun showPei() {
        tvAddress.visibility = if (isZiti) View.GONE else View.VISIBLE
        rvZiti.visibility = if (isZiti) View.VISIBLE else View.GONE
        tvTime.text = getString(R.string.time_row, getString(if (isZiti) R.string.自提时间 else R.string.送达时间), time)
        val freight = if (isZiti) 0.0 else toDoubleValue(shop?.freight)
        // For example, lines totalling 25.5 and a freight of "3" show 28.5 for delivery and 25.5
        // for pickup.
        tvTotal.text = getString(R.string.合计format, moneyFormat((SaveCommodityUtils.total(lines) + freight).toString()))
    }

    /** Shows the address addrId, or the first one. */
    private fun loadAddress() = HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/items", "{}", false,
        object : OnRequestSuccess<BaseResponse<BaseItems<ReceiveAddressActivity.Addr>>>() {
            override fun onSuccess(url: String?, data: BaseResponse<BaseItems<ReceiveAddressActivity.Addr>>?) {
                // If addrId is null or not in the list, the first address is used. An empty or
                // missing list gives null, which shows the prompt and clears addrId.
                val address = data?.data?.items?.run { firstOrNull { it.addr_id == addrId } ?: firstOrNull() }
                addrId = address?.addr_id
                // A null house part is left out rather than shown as "null".
                tvAddress.text = if (address == null) getString(R.string.选择收货地址) else "${address.contact} ${address.mobile}  ${address.addr}${address.house ?: ""}"
            }
        })

    private fun submit() {
        // Each cart line becomes one product entry with its spec and count.
        val products = JSONArray(lines.map { JSONObject().put("product_id", it.product_id).put("spec_id", it.spec_id).put("number", it.count) })
        // The way is sent as "1" for delivery and "2" for pickup. Both addr_id and ziti_id are
        // sent whatever the way; org.json drops a key whose value is null, so an unset one is
        // simply missing.
        val json = JSONObject().put("shop_id", shopId).put("products", products).put("pei_type", if (isZiti) "2" else "1")
            .put("addr_id", addrId).put("ziti_id", ziti.getSelectAddress()?.addr_id).put("pei_time", time)
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/create", json.toString(), true,
            object : OnRequestSuccess<BaseResponse<OrderSubmitViewModel.CreateResult>>() {
                override fun onSuccess(url: String?, data: BaseResponse<OrderSubmitViewModel.CreateResult>?) {
                    val order = data?.data
                    // On a nonzero error or missing order, the server's message is shown and the
                    // cart and screen stay as they were.
                    if (data?.error != 0 || order == null) return ToastUtil.show(data?.message)
                    // The cart is only emptied after the order exists, and the activity then
                    // finishes so Back skips this screen.
                    SaveCommodityUtils.clearShop(shopId)
                    startActivity(Intent(this@OrderConfirmActivity, ToPayNewActivity::class.java)
                        .putExtra(ToPayNewActivity.MONEY, order.amount.toDoubleValue()).putExtra(ToPayNewActivity.ORDER_ID, order.order_id))
                    finish()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled address pick keeps the current address. Otherwise the list is reloaded so
        // the new id is shown, falling back to the first address if it is absent.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            addrId = data?.getStringExtra("addr_id")
            loadAddress()
        }
    }
}
