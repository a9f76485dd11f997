package com.dorronor.common.adapter

import android.content.Context

class HouseListAdapter(context: Context, defaultX: String) : LifeInfoAdapter(context)
