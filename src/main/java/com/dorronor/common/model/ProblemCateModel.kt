package com.dorronor.common.model

/**
 * 问题分类
 * @property banner String?
 * @property cate_id String?
 * @property title String?
 */
data class ProblemCateModel(val banner:String?,
                            val cate_id:String?,
                            val title:String?
)
