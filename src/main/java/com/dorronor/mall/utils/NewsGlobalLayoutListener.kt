package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.NewsComponent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator

/** Thin for now (the home lists fill it in): sets up the "news" module's tabs and list after its first layout. */
class NewsGlobalLayoutListener(
    private val root: View, parent: ViewGroup, miIndicator: MagicIndicator, rvList: RecyclerView, srlMain: SmartRefreshLayout, data: NewsComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() = root.viewTreeObserver.removeOnGlobalLayoutListener(this)
}
