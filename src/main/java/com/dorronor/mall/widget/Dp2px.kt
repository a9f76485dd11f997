/*
 * Both forms forward to common.utils.dp2px and return its Float result.
 */
package com.dorronor.mall.widget

import android.content.Context

fun dp2px(dp: Int, context: Context): Float = com.dorronor.common.utils.dp2px(dp, context)

@JvmName("dp2pxOf")
fun Int.dp2px(context: Context): Float = dp2px(this, context)
