package com.dorronor.common.model

/**
 * 分类
 * @property cate_id String?
 * @property title String?
 */
data class CateInfo(
    val cate_id:String?,
    val title:String?
)
