/*
 * Once the root has been laid out, the listener removes itself so it runs a single time. It makes
 * the root as tall as the SuperNestedScrollView, then builds a LifeComponentManager over the root,
 * the scroll view and the component data.
 */
package com.dorronor.mall.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.utils.LifeComponentManager
import com.dorronor.mall.widget.SuperNestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** After the first layout: sizes the "lifelist" module to the scroll view and hands it to LifeComponentManager. */
class LifeGlobalLayoutListener(
    private val root: View, private val nestedScrollView: SuperNestedScrollView, srlMain: SmartRefreshLayout, parent: ViewGroup,
    private val data: LifeComponent
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Read inside the layout callback, when the scroll view has its laid-out height.
        root.layoutParams.height = nestedScrollView.height
        root.requestLayout()
        LifeComponentManager(root.context, root, nestedScrollView, data)
    }
}
