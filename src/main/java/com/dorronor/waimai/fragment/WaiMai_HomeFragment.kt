package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

/** Holds the event that the cart changed. */
class WaiMai_HomeFragment : Fragment() {
    companion object {
        const val REFRESH_SHOPITEM = "refresh_shopitem"
    }
}
