package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dorronor.common.model.LifeComponent
import com.dorronor.mall.widget.SuperNestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Thin for now (the home lists fill it in): sets up the "lifelist" module after its first layout. */
class LifeGlobalLayoutListener(
    private val root: View, nestedScrollView: SuperNestedScrollView, srlMain: SmartRefreshLayout, parent: ViewGroup, data: LifeComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = root.viewTreeObserver.removeOnGlobalLayoutListener(this)
}
