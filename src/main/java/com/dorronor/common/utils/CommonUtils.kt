package com.dorronor.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocationClient
import com.bumptech.glide.Glide
import com.dorronor.common.viewmodel.BaseViewModel
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.ScreenUtils
import io.reactivex.disposables.Disposable
import java.io.File

// Each function taken both as f(s) and as s.f() has a second JVM name for its extension form.

fun dp2px(dp: Int, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

fun loadImage(iv: ImageView, url: String?) {
    Glide.with(iv).load(url).into(iv)
}

@JvmName("loadImageInto")
fun ImageView.loadImage(url: String?) = loadImage(this, url)

fun toIntValue(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

@JvmName("toIntValueOf")
fun String?.toIntValue(): Int = toIntValue(this)

fun toLongValue(s: String?): Long = s?.trim()?.toLongOrNull() ?: 0L

@JvmName("toLongValueOf")
fun String?.toLongValue(): Long = toLongValue(this)

fun toDoubleValue(s: String?): Double = s?.trim()?.toDoubleOrNull() ?: 0.0

@JvmName("toDoubleValueOf")
fun String?.toDoubleValue(): Double = toDoubleValue(this)

/** "12.5" -> "¥12.50" */
fun moneyFormat(money: String?): String = NumberFormatUtils.getInstance().format(toDoubleValue(money))

@JvmName("moneyFormatOf")
fun String?.moneyFormat(): String = moneyFormat(this)

fun parseColor(color: String): Int = Utils.parseColor(color)

fun getStatusBarHeight(activity: Activity): Int = ScreenUtils.getStatusBarSize(activity)

/** Asks before opening the dialer with the number. */
fun getCallPhoneDialog(context: Context, phone: String?): Dialog = AlertDialog.Builder(context)
    .setMessage(phone)
    .setPositiveButton(R.string.拨打) { _, _ -> context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
    .setNegativeButton(android.R.string.cancel, null)
    .create()

/** Opens the system picker for images; the results come back through parseResult. The picker has no counterpart to the size setting. */
fun selectPhoto(activity: Activity, requestCode: Int, maxCount: Int, @Suppress("UNUSED_PARAMETER") size: Int) =
    activity.startActivityForResult(photoIntent(maxCount), requestCode)

fun selectPhoto(fragment: Fragment, requestCode: Int, maxCount: Int, @Suppress("UNUSED_PARAMETER") size: Int) =
    fragment.startActivityForResult(photoIntent(maxCount), requestCode)

private fun photoIntent(maxCount: Int) = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)

/** The picked images, copied into the cache folder: their file paths, or null when nothing was picked. */
fun parseResult(data: Intent?, resultCode: Int): List<String>? {
    if (resultCode != Activity.RESULT_OK || data == null) return null
    val uris = data.clipData?.let { c -> (0 until c.itemCount).map { c.getItemAt(it).uri } } ?: listOfNotNull(data.data)
    val app = MyApplication.getInstance()
    return uris.mapNotNull { uri ->
        runCatching {
            val file = File(app.cacheDir, "pick_${System.nanoTime()}")
            app.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        }.getOrNull()
    }
}

/**
 * Starts the SDKs that may run only after the user accepted the privacy policy: AMap location. (Umeng's
 * UMConfigure is left out: its classes fail the JVM's bytecode verifier, and the app has no Umeng key.)
 */
fun initThirdLibrary(context: Context) {
    AMapLocationClient.updatePrivacyShow(context, true, true)
    AMapLocationClient.updatePrivacyAgree(context, true)
}

fun <T : ViewModel> obtainViewModel(activity: FragmentActivity, cls: Class<T>): T = ViewModelProvider(activity).get(cls)

fun <T : ViewModel> obtainViewModel(fragment: Fragment, cls: Class<T>): T = ViewModelProvider(fragment).get(cls)

/** Disposed when the view model is cleared. */
fun Disposable.register(vm: BaseViewModel) {
    vm.disposables.add(this)
}
