package com.dorronor.mall.widget

import android.content.Context

/** The mall shop list's sort choices (the caller dismisses it). */
class MallShopSortPopWin2(context: Context) : SortPopWin2(context)
