/*
 * Holder for a problem entry's id, title and content.
 */
package com.dorronor.common.model

data class Item(val content:String?,
                val problem_id:String?,
                val title:String?
)
