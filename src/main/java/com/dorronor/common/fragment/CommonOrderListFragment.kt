/*
 * Loads orders page by page from client/order/index, with pull-to-refresh and load-more, sending
 * from and huodongType as filters. An empty from also shows order-kind entries that open
 * CommonOrderListActivity. Row taps route by order kind, and OrderOperatorViewModel supplies the
 * toast text and group-buy share info. page keeps the last page that loaded, and load-more builds
 * on it.
 */
package com.dorronor.common.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.adapter.OrderListAdapter
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.mall.activity.PindanDetailActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.viewmodel.OrderOperatorViewModel
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.OrderDetailsGMSActivity
import kotlinx.android.synthetic.main.fragment_common_order_list.*
import org.json.JSONObject

/**
 * The order tab: an entry per order kind and the user's orders (client/order/index), ten a page. A mall group-buy
 * order opens its share card (in the group-buy list, its card page), any other its details. Subclasses list one
 * kind (from, huodongType) without the entries.
 */
open class CommonOrderListFragment : Fragment() {
    protected open val from = ""
    protected open val huodongType = ""
    private var page = 1
    private lateinit var adapter: OrderListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_common_order_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the base list, whose from is empty, shows the kind entries.
        llKinds.visibility = if (from.isEmpty()) View.VISIBLE else View.GONE
        mapOf(tvWaimai to CommonOrderListActivity.ORDER_TYPE_WAIMAI, tvRun to CommonOrderListActivity.ORDER_TYPE_RUN,
            tvMall to CommonOrderListActivity.ORDER_TYPE_MALL, tvTangShi to CommonOrderListActivity.ORDER_TYPE_TANG_SHI).forEach { (v, type) ->
            v.setOnClickListener { startActivity(CommonOrderListActivity.buildIntent(requireContext(), type)) }
        }
        val viewModel = obtainViewModel(this, OrderOperatorViewModel::class.java)
        viewModel.tip.observe(viewLifecycleOwner) { ToastUtil.show(it) }
        // Share info fetched by getPintuanInfo opens a dialog that an outside touch does not
        // close.
        viewModel.pintuanInfo.observe(viewLifecycleOwner) {
            ActivityDetailDialog(requireActivity(), PintuanInfoContentViewFunction(it, this), it.items.share_info).apply {
                setCanceledOnTouchOutside(false)
            }.show()
        }
        adapter = OrderListAdapter(requireContext())
        adapter.setOnItemClickListener { _, bean ->
            if (bean.from == "mall" && bean.huodong_type == "3" && huodongType == "3")
                startActivity(Intent(context, PindanDetailActivity::class.java).putExtra("orderId", bean.order_id))
            else if (bean.from == "mall" && bean.huodong_type == "3") viewModel.getPintuanInfo(requireContext(), bean.order_id)
            else startActivity(Intent(context, OrderDetailsGMSActivity::class.java).putExtra(OrderDetailsGMSActivity.ORDER_ID, bean.order_id))
        }
        rvOrders.layoutManager = LinearLayoutManager(context)
        rvOrders.adapter = adapter
        srlRefresh.setOnRefreshListener { request(1) }
        // Asks for page + 1. A failed load-more leaves page unchanged, so the next attempt repeats
        // the same page.
        srlRefresh.setOnLoadMoreListener { request(page + 1) }
        msvStatus.setOnRetryClickListener { request(1) }
        request(1)
    }

    private fun request(page: Int) {
        val json = JSONObject().put("page", page).put("from", from).put("huodong_type", huodongType)
        HttpUtils.postUrlWithBaseResponse(context, "client/order/index", json.toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<CommonOrderItemBean>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<CommonOrderItemBean>>?) {
                    // The answer may arrive after the view is gone, and the synthetic views cannot
                    // be touched then.
                    if (view == null) return
                    srlRefresh.finishRefresh()
                    srlRefresh.finishLoadMore()
                    // A null answer also lands here, because null != 0. Rows already shown stay,
                    // and the error page appears only if nothing is listed.
                    if (data?.error != 0) {
                        ToastUtil.show(data?.message)
                        if (adapter.itemCount == 0) msvStatus.showError()
                        return
                    }
                    // page changes only on success: a refresh resets it to 1, and each successful
                    // load-more moves it on by one.
                    this@CommonOrderListFragment.page = page
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) adapter.clearData()
                    adapter.addData(data?.data?.items)
                    adapter.notifyDataSetChanged()
                    if (adapter.itemCount == 0) msvStatus.showEmpty() else msvStatus.showContent()
                }

                override fun onErrorAnimate() {
                    if (view == null) return
                    srlRefresh.finishRefresh()
                    srlRefresh.finishLoadMore()
                    // A network failure keeps the rows already shown; only an empty list switches
                    // to the error page.
                    if (adapter.itemCount == 0) msvStatus.showError()
                }
            })
    }
}
