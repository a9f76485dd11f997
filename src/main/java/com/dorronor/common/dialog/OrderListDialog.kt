/*
 * Shows a bottom-anchored, half-screen dialog listing the user's orders and hands the tapped order
 * back to the caller. onCreate sizes the window and calls initView, which connects the list
 * adapter to the pull-to-refresh/load-more layout and starts an automatic refresh. Each refresh or
 * load-more posts a page number through requestData, whose callback either replaces or appends the
 * adapter's items. currentPage is the shared paging state: it is reset to 1 on refresh and raised
 * before each load-more.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dorronor.common.adapter.OrderListAdapter
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.mall.model.BaseItems
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_order_list_layout.*

import org.json.JSONObject

class OrderListDialog(context: Context) : Dialog(context, R.style.Dialog) {


    private lateinit var orderAdapter: OrderListAdapter

    /**
     * Page most recently requested; load-more raises it before posting, so the first load-more
     * after a refresh asks for page 2.
     */
    private var currentPage = 1

    /**
     * Receives the tapped order; if it is left null, a tap only closes the dialog.
     */
    var onSelectListener: ((CommonOrderItemBean) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_order_list_layout)
        //设置窗口大小及位置
        this.window?.attributes = this.window?.attributes?.apply {
            // Half the screen height, for example 960 px on a display 1920 px tall, combined with
            // full width and bottom gravity below.
            this.height = context.resources.displayMetrics.heightPixels / 2
            width = context.resources.displayMetrics.widthPixels
        }
        this.window?.setGravity(Gravity.BOTTOM)
        initView()
    }

    private fun initView() {
        rvList.layoutManager = LinearLayoutManager(context)
        orderAdapter = OrderListAdapter(context)
        rvList.adapter = orderAdapter
        srlRefresh.setOnRefreshListener {
            currentPage = 1
            requestData(1)
        }
        srlRefresh.setOnLoadMoreListener {
            currentPage += 1
            requestData(currentPage)
        }
        orderAdapter.setOnItemClickListener { position, data ->
            onSelectListener?.invoke(data)
            dismiss()
        }
        // This fires the refresh listener set above, so page 1 loads as soon as the view is built;
        // it has to come after the listeners are registered.
        srlRefresh.autoRefresh()
        btConfirm.setOnClickListener {
            dismiss()
        }

    }


    private fun requestData(page: Int) {
        val json = JSONObject()
        try {
            json.put("page", page)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        HttpUtils.postUrlWithBaseResponse(context, "client/order/index", json.toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<CommonOrderItemBean>>>() {
                override fun onSuccess(
                    url: String?,
                    data: BaseResponse<BaseItems<CommonOrderItemBean>>?
                ) {
                    super.onSuccess(url, data)
                    // Ignores responses that arrive after the dialog was closed, so a dismissed
                    // dialog's views are not updated.
                    if (!isShowing) {
                        return
                    }
                    if (page == 1) {
                        orderAdapter.clearData()
                        srlRefresh.finishRefresh()
                        // After the first page arrives, pull-to-refresh is turned off, leaving
                        // only load-more for later pages.
                        srlRefresh.setEnableRefresh(false)
                    } else {
                        srlRefresh.finishLoadMore()
                    }
                    data?.data?.items?.let { orderAdapter.addData(it) }
                    Log.e("TAG", "onSuccess: ${orderAdapter.itemCount}")
                    // Later pages only append, so in practice only an empty first page leaves the
                    // count at zero; the empty view then replaces the list.
                    if (orderAdapter.itemCount == 0) {
                        llContent.visibility = View.GONE
                        llEmpty.visibility = View.VISIBLE
                    }
                    orderAdapter.notifyDataSetChanged()
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    e?.printStackTrace()
                    srlRefresh.finishRefresh()
                    srlRefresh.finishLoadMore()
                }

            })
    }
}
