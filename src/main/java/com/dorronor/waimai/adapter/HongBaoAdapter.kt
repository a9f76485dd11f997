package com.dorronor.waimai.adapter

import android.content.Context
import com.dorronor.common.model.ShopHongBao

/** A shop's red packets, in the rows of the red-packet popup. */
class HongBaoAdapter(context: Context, items: List<ShopHongBao.ItemsBean>) : RvRedPacketAdapter(context, null, items)
