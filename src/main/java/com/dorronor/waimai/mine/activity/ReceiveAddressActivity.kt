/*
 * Shows the member's saved addresses, marking the one whose id came in the intent, and a tap
 * returns that id. A new address is built in steps: a place from ReceivingAddressActivity (request
 * code 1), then, once the server lists buildings for it, a building and room from
 * SelectAddressDialog, then contact and mobile; saving reloads the list. place, areas, building
 * and room hold that choice in progress, and a new place clears building and room.
 */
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
import com.dorronor.waimai.dialog.SelectAddressDialog
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.model.AreaInfo
import kotlinx.android.synthetic.main.activity_receive_address.*
import org.json.JSONObject

/**
 * The user's delivery addresses (client/member/addr/items); a tap returns its "addr_id". Below them a new one is
 * added (client/member/addr/create): the place from ReceivingAddressActivity, and the building and room of that
 * place (client/member/addr/area) from SelectAddressDialog.
 */
class ReceiveAddressActivity : AppCompatActivity() {
    class Addr(val addr_id: String?, val contact: String?, val mobile: String?, val addr: String?, val house: String?)

    /**
     * The result intent of the last picked place, read for lat and lng when saving.
     */
    private var place: Intent? = null
    /**
     * The current place's buildings, null until the area request answers.
     */
    private var areas: List<AreaInfo.AddressBean>? = null
    private var building: AreaInfo.AddressBean? = null
    private var room: AreaInfo.AddressBean.HouseBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.收货地址)
        val adapter = object : BaseRvAdapter<Addr>(this) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_address_layout

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = data[position].run {
                (holder.itemView as TextView).text = "$contact $mobile  $addr${house ?: ""}"
                // Marks the address whose id equals the addr_id passed in.
                holder.itemView.isSelected = addr_id == intent.getStringExtra("addr_id")
                holder.itemView.setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra("addr_id", addr_id))
                    finish()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvAddress).apply { layoutManager = LinearLayoutManager(context) }.adapter = adapter
        // A local function so both the first display and a successful save can refresh the list.
        fun load() = HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/items", "{}", true,
            object : OnRequestSuccess<BaseResponse<BaseItems<Addr>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<Addr>>?) {
                    adapter.clearData()
                    // The list is cleared first, so an error reply leaves it empty and shows the
                    // server's message.
                    if (data?.error != 0) ToastUtil.show(data?.message) else adapter.addData(data?.data?.items)
                }
            })
        load()
        tvPlace.setOnClickListener { startActivityForResult(Intent(this, ReceivingAddressActivity::class.java), 1) }
        tvHouse.setOnClickListener {
            // The dialog gets the current buildings and choice so it can open on what was already
            // picked.
            val dialog = SelectAddressDialog(this, areas, building, room)
            dialog.setOnItemSelectListener { newBuilding, newRoom ->
                building = newBuilding
                room = newRoom
                // The text is the building's name followed by the room's, through their toString.
                tvHouse.text = "$newBuilding$newRoom"
            }
            dialog.show()
        }
        tvSave.setOnClickListener {
            // addr and house come from the shown texts; with no place picked yet, lat and lng are
            // null and JSONObject leaves them out.
            val addr = JSONObject().put("contact", etContact.text.toString()).put("mobile", etMobile.text.toString())
                .put("addr", tvPlace.text.toString()).put("house", tvHouse.text.toString())
                .put("lat", place?.getDoubleExtra("lat", 0.0)).put("lng", place?.getDoubleExtra("lng", 0.0))
            HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/create", addr.toString(), true,
                object : OnRequestSuccess<BaseResponse<Addr>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<Addr>?) {
                        // A successful save reloads the list so the new address appears.
                        if (data?.error != 0) ToastUtil.show(data?.message) else load()
                    }
                })
        }
    }

    /** A place picked: its buildings are loaded, and the house can be picked once it has some. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick keeps the earlier place and house.
        if (resultCode != RESULT_OK || data == null) return
        place = data
        tvPlace.text = data.getStringExtra("address")
        tvHouse.text = ""
        // Building and room belong to the old place, so they are cleared and house picking stays
        // off until the new place's buildings arrive.
        tvHouse.isEnabled = false
        building = null
        room = null
        HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/area", JSONObject().put("addr", tvPlace.text.toString()).toString(),
            false, object : OnRequestSuccess<BaseResponse<BaseItems<AreaInfo.AddressBean>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<AreaInfo.AddressBean>>?) {
                    areas = data?.data?.items
                    // With no buildings for this place, house picking stays disabled.
                    tvHouse.isEnabled = !areas.isNullOrEmpty()
                }
            })
    }
}
