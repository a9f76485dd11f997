/*
 * Reads the status bar's pixel height from the system dimension resource, or 0 if it is absent,
 * and gets the display metrics. setImmersive adds that height to a title view so its content
 * clears a translucent status bar.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.dorronor.waimai.MyApplication

object ScreenUtils {
    fun getStatusBarSize(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun getScreenSize(context: Context?): DisplayMetrics = (context ?: MyApplication.getInstance()).resources.displayMetrics

    /** Lets the activity draw under a translucent status bar and moves the title bar's content below it. */
    fun setImmersive(context: Context?, titleView: View) {
        (context as? Activity ?: return).window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val statusBarHeight = getStatusBarSize(context)
        titleView.setPadding(titleView.paddingLeft, titleView.paddingTop + statusBarHeight, titleView.paddingRight, titleView.paddingBottom)
        // Only a fixed height grows, because MATCH_PARENT and WRAP_CONTENT are negative; for
        // example, 48 px plus a 24 px bar becomes 72 px.
        titleView.layoutParams?.takeIf { it.height > 0 }?.let { it.height += statusBarHeight }
    }
}
