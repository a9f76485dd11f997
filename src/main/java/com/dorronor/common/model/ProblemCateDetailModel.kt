package com.dorronor.common.model

/**
 * 问题分类详情
 * @property banner String?
 * @property cate_id String?
 * @property items List<Item>?
 * @property title String?
 */
data class ProblemCateDetailModel(val banner:String?,
                                  val cate_id:String?,
                                  val items:List<Item>?,
                                  val title:String?
)
