package com.dorronor.mall.model

import com.dorronor.mall.dialog.SelectCouponsDialog

/** A coupon the order can use. */
class CouponsBean(val coupon_id: String?, override val title: String?, override val amount: String?) : SelectCouponsDialog.Item {
    override val uniqueId get() = coupon_id
}
