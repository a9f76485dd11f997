package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

/** Thin for now (the takeaway shop issue fills it in): holds the event that the cart changed. */
class WaiMai_HomeFragment : Fragment() {
    companion object {
        const val REFRESH_SHOPITEM = "refresh_shopitem"
    }
}
