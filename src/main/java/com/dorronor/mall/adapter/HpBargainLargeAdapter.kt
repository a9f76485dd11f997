/*
 * Large HpProductAdapter card with the module's colour and button text.
 */
package com.dorronor.mall.adapter

import com.dorronor.waimai.R

class HpBargainLargeAdapter(style: String?, color: String?, button: String?) : HpProductAdapter(R.layout.mall_hpm_item_large, color, button)
