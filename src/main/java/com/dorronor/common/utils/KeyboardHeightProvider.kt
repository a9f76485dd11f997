package com.dorronor.common.utils

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/** Soft-keyboard height: an invisible full-height popup that the keyboard resizes. */
class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {
    interface KeyboardHeightObserver {
        fun onKeyboardHeightChanged(height: Int, orientation: Int)
    }

    private var observer: KeyboardHeightObserver? = null
    private var lastHeight = 0
    private val popupView = View(activity)

    init {
        contentView = popupView
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            popupView.getWindowVisibleDisplayFrame(rect)
            val h = maxOf(0, activity.resources.displayMetrics.heightPixels - rect.bottom)
            if (h != lastHeight) {
                lastHeight = h
                observer?.onKeyboardHeightChanged(h, activity.resources.configuration.orientation)
            }
        }
    }

    fun start() {
        val parent = activity.findViewById<View>(android.R.id.content)
        if (!isShowing && parent.windowToken != null) showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
    }

    fun close() {
        observer = null
        dismiss()
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }
}
