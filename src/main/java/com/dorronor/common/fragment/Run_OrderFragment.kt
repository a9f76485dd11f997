package com.dorronor.common.fragment

/** The user's errand ("跑腿") orders. */
class Run_OrderFragment : CommonOrderListFragment() {
    override val from = "paotui"
}
