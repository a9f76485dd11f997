package com.dorronor.common.model

/** A life category with its subcategories (life/cate/items). */
data class HpCateInfoBean(val cate_id: String?, val title: String?, val items: List<HpSubCateInfoBean>?) {
    data class HpSubCateInfoBean(var title: String? = null, var cate_id: String? = null, var parent_id: String? = null)
}
