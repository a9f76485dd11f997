package com.dorronor.waimai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dorronor.waimai.R

/** The followed live rooms' page: its title only (LiveActivity has no tab that switches to it). */
class LiveAttentionListFragment : LiveBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(context).apply { setText(R.string.关注) }
}
