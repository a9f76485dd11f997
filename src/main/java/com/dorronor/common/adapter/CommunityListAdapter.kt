/*
 * A list adapter that binds rows exactly as LifeInfoAdapter does.
 */
package com.dorronor.common.adapter

import android.content.Context

class CommunityListAdapter(context: Context, defaultX: String) : LifeInfoAdapter(context)
