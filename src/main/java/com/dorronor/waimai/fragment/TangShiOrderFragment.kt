package com.dorronor.waimai.fragment

import com.dorronor.common.fragment.CommonOrderListFragment

/** The user's dine-in ("堂食") orders. */
class TangShiOrderFragment : CommonOrderListFragment() {
    override val from = "tangshi"
}
