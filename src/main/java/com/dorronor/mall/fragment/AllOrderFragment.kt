package com.dorronor.mall.fragment

import androidx.core.os.bundleOf
import com.dorronor.common.fragment.CommonOrderListFragment

/** The user's mall orders: all of them (flag), or those of one activity kind (huodong_type 1 rush-buy, 2 bargain, 3 group-buy). */
class AllOrderFragment : CommonOrderListFragment() {
    companion object {
        @JvmStatic
        fun newInstance(flag: Boolean, huodongType: String = "1") =
            AllOrderFragment().apply { arguments = bundleOf("all" to flag, "huodong_type" to huodongType) }
    }

    override val from = "mall"
    override val huodongType: String
        get() = if (requireArguments().getBoolean("all")) "" else requireArguments().getString("huodong_type", "1")
}
