/*
 * Passes toasts on to the common ToastUtil and adds debugShow, which tests the application's
 * FLAG_DEBUGGABLE bit and shows nothing when that bit is clear.
 */
package com.dorronor.mall

import android.content.pm.ApplicationInfo
import androidx.annotation.StringRes
import com.dorronor.waimai.MyApplication

object ToastUtil {
    fun show(msg: String?) = com.dorronor.common.utils.ToastUtil.show(msg)

    fun show(@StringRes id: Int) = com.dorronor.common.utils.ToastUtil.show(id)

    /** Shown only in a debuggable build. */
    fun debugShow(@StringRes id: Int) {
        if (MyApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) show(id)
    }
}
