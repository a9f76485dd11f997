/*
 * A non-cancelable dialog whose title, description and two button texts are set by the caller. The
 * negative button leads to goHandSetLocation and the positive one to goGetPermissions on the
 * registered callback. Each click dismisses the dialog before calling back, and with no callback
 * set a click only dismisses it.
 */
package com.dorronor.waimai.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.dorronor.waimai.R

/** Explains why a permission is needed: the positive button asks for it, the negative one takes the manual way. */
class PermissionNotifyDialog(context: Context) : Dialog(context, R.style.Dialog) {
    interface PermissionNotifyCallback {
        fun goHandSetLocation()
        fun goGetPermissions()
    }

    private var callback: PermissionNotifyCallback? = null

    init {
        setContentView(R.layout.dialog_permission_notify)
        // Back presses and outside taps don't close it; the two buttons do.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            dismiss()
            callback?.goHandSetLocation()
        }
        findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            dismiss()
            callback?.goGetPermissions()
        }
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tv_title).text = text
    }

    fun setDescribeText(text: String) {
        findViewById<TextView>(R.id.tv_describe).text = text
    }

    fun setPositiveText(text: String) {
        findViewById<TextView>(R.id.tv_positive).text = text
    }

    fun setNegativeText(text: String) {
        findViewById<TextView>(R.id.tv_negative).text = text
    }

    fun setPermissionNotifyCallback(callback: PermissionNotifyCallback) {
        this.callback = callback
    }
}
