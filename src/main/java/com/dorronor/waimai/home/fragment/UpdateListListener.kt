package com.dorronor.waimai.home.fragment

/** Redraws one of the home page's lists. */
interface UpdateListListener {
    fun onUpdateList()
}
