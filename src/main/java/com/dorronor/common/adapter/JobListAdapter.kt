/*
 * A list adapter that reuses LifeInfoAdapter's rows and binding unchanged.
 */
package com.dorronor.common.adapter

import android.content.Context

class JobListAdapter(context: Context, defaultX: String) : LifeInfoAdapter(context)
