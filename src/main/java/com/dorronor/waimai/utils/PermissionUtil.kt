/*
 * Checks and requests runtime permissions; a request's outcome is sorted into granted, denied with
 * rationale still allowed, and denied for good.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.waimai.R
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionUtil {
    /** True when any of [perms] is not granted. */
    fun lacksPermissions(activity: Activity?, perms: Array<String>): Boolean =
        activity == null || perms.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /**
     * A null or non-FragmentActivity caller gets no request and no callback, since RxPermissions
     * needs a FragmentActivity.
     */
    fun requestLocationPermissions(activity: Activity?, perms: Array<String>, listener: PermissionListener2) {
        val fragmentActivity = activity as? FragmentActivity ?: return
        // request emits one combined result, true only when every permission is granted.
        RxPermissions(fragmentActivity).request(*perms).subscribe { granted ->
            when {
                granted -> listener.onGranted()
                // If the system would still show a rationale for any permission, the refusal is
                // not final; otherwise it counts as never ask again.
                perms.any { ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, it) } -> listener.onDenied()
                else -> listener.onDeniedWithNeverAsk()
            }
        }
    }

    /** Offers the app's settings page, where a permission refused for good can still be granted. */
    fun showLocationSettingDialog(activity: Activity?) {
        val act = activity ?: return
        AlertDialog.Builder(act).setTitle(R.string.定位权限)
            .setMessage(act.getString(R.string.permission_tip, act.getString(R.string.app_name)))
            .setPositiveButton(R.string.去设置) { _, _ ->
                act.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", act.packageName, null)))
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
