/*
 * A list adapter that reuses LifeInfoAdapter's binding without changes.
 */
package com.dorronor.common.adapter

import android.content.Context

class TopicListAdapter(context: Context, defaultX: String, keyword: String) : LifeInfoAdapter(context)
