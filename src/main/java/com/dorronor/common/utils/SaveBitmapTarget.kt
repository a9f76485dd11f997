package com.dorronor.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dorronor.waimai.R

/** Saves the loaded image to the gallery and toasts the outcome. */
class SaveBitmapTarget(private val context: Context) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val uri = MediaStore.Images.Media.insertImage(context.contentResolver, resource, "image", "")
        ToastUtil.show(if (uri != null) R.string.保存成功 else R.string.保存失败)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) = ToastUtil.show(R.string.保存失败)

    override fun onLoadCleared(placeholder: Drawable?) {}
}
