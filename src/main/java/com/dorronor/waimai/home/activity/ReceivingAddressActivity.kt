/*
 * Runs a server search on every change to the keyword field, starting with an empty keyword when
 * opened, and lists the returned places. Tapping a place ends the activity with RESULT_OK and an
 * intent holding its title, city code and coordinates converted to doubles. Replies that arrive
 * after the field has changed again are dropped, so the list shows results only for the current
 * text.
 */
package com.dorronor.waimai.home.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.BaseItems
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_receiving_address.*
import org.json.JSONObject

/**
 * Picks the place to deliver to from the places matching the words typed (client/address/search); the result
 * carries "address", "cityCode", "lng" and "lat". With "location_by_self" it stands in for the own location.
 */
class ReceivingAddressActivity : AppCompatActivity() {
    /**
     * One search result as the server sends it; lat and lng arrive as strings.
     */
    class Place(val title: String?, val addr: String?, val city_code: String?, val lat: String?, val lng: String?)

    private val adapter by lazy { PlaceAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiving_address)
        tvTitle.setText(if (intent.getBooleanExtra("location_by_self", false)) R.string.选择定位地址 else R.string.选择收货地址)
        ivBack.setOnClickListener { finish() }
        rvAddress.layoutManager = LinearLayoutManager(this)
        rvAddress.adapter = adapter
        adapter.setOnItemClickListener { _, place ->
            setResult(Activity.RESULT_OK, Intent().putExtra("address", place.title).putExtra("cityCode", place.city_code)
                .putExtra("lng", place.lng.toDoubleValue()).putExtra("lat", place.lat.toDoubleValue()))
            finish()
        }
        etKeyword.addTextChangedListener { search(it.toString()) }
        // Searches with an empty keyword so the list is filled before anything is typed.
        search("")
    }

    private fun search(keyword: String) {
        HttpUtils.postUrlWithBaseResponse(this, "client/address/search", JSONObject().put("keyword", keyword).toString(), false,
            object : OnRequestSuccess<BaseResponse<BaseItems<Place>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<Place>>?) {
                    // Each keystroke starts its own request and replies can come back out of
                    // order; one whose keyword no longer equals the field is ignored, so an older
                    // search cannot overwrite a newer one.
                    if (keyword != etKeyword.text.toString()) return
                    adapter.clearData()
                    // A missing body or item list leaves the list empty instead of failing.
                    adapter.addData(data?.data?.items ?: emptyList())
                    // tvEmpty shows only when the search returned nothing.
                    tvEmpty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
    }

    class PlaceAdapter(context: Context) : BaseRvAdapter<Place>(context) {
        override fun getLayoutResourceId(viewType: Int) = R.layout.list_item_place

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val place = data[position]
            holder.getView<TextView>(R.id.tvTitle).text = place.title
            holder.getView<TextView>(R.id.tvInfo).text = place.addr
            // The listener gets the bound position and place, and may be null when none was set.
            holder.itemView.setOnClickListener { listener?.onItemClick(position, place) }
        }
    }
}
