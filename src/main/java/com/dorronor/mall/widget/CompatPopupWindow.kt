package com.dorronor.mall.widget

import android.view.View
import android.widget.PopupWindow

/** The web page's drop-down menu window. */
class CompatPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
