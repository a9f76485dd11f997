package com.dorronor.waimai.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.BaseItems
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R

/** The user's delivery addresses (client/member/addr/items); a tap returns its "addr_id". */
class ReceiveAddressActivity : AppCompatActivity() {
    class Addr(val addr_id: String?, val contact: String?, val mobile: String?, val addr: String?, val house: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.收货地址)
        val adapter = object : BaseRvAdapter<Addr>(this) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_address_layout

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = data[position].run {
                (holder.itemView as TextView).text = "$contact $mobile  $addr${house ?: ""}"
                holder.itemView.isSelected = addr_id == intent.getStringExtra("addr_id")
                holder.itemView.setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra("addr_id", addr_id))
                    finish()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvAddress).apply { layoutManager = LinearLayoutManager(context) }.adapter = adapter
        HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/items", "{}", true,
            object : OnRequestSuccess<BaseResponse<BaseItems<Addr>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<Addr>>?) {
                    if (data?.error != 0) ToastUtil.show(data?.message) else adapter.addData(data?.data?.items)
                }
            })
    }
}
