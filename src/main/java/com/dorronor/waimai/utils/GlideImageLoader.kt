/*
 * Feeds banner slides to the shared image helpers, cropping each to fill its view and picking the
 * rounded or plain loader by the constructor flag.
 */
package com.dorronor.waimai.utils

import android.content.Context
import android.widget.ImageView
import com.dorronor.common.utils.Utils
import com.youth.banner.loader.ImageLoader

/** Banner slides loaded with Glide, with rounded corners when [round]. */
class GlideImageLoader(private val round: Boolean) : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (round) Utils.LoadRoundPicture(context, path?.toString(), imageView) else Utils.LoadStrPicture(context, path?.toString(), imageView)
    }
}
