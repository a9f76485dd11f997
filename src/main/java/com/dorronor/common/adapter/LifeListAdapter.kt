package com.dorronor.common.adapter

import android.content.Context

/** The home life list's rows. */
class LifeListAdapter(context: Context, commentType: String) : LifeInfoAdapter(context)
