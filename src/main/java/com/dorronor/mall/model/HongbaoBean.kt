package com.dorronor.mall.model

import com.dorronor.mall.dialog.SelectCouponsDialog

/** A red packet the order can use. */
class HongbaoBean(val hongbao_id: String?, override val title: String?, override val amount: String?) : SelectCouponsDialog.Item {
    override val uniqueId get() = hongbao_id
}
