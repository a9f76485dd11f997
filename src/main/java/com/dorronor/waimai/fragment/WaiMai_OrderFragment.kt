/*
 * Reuses the shared order list with its from value set to "waimai".
 */
package com.dorronor.waimai.fragment

import com.dorronor.common.fragment.CommonOrderListFragment

/** The user's takeaway orders. */
class WaiMai_OrderFragment : CommonOrderListFragment() {
    override val from = "waimai"
}
