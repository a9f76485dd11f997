/*
 * A bottom sheet spanning the screen width. Each of its four buttons shares the item last given to
 * setItem to one platform and then closes the sheet. The companion's shareLink does the actual
 * share and can be called without the dialog. Every share reports through the single toastResult
 * listener.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/** The share sheet of a link: WeChat friends, Moments, QQ or QQ zone. */
class ShareDialog(private val activity: Activity) : Dialog(activity, R.style.Dialog) {
    private var item: ShareItem? = null

    init {
        setContentView(R.layout.dialog_share)
        // The bottom gravity and full width make the sheet sit along the bottom edge.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mapOf(R.id.tv_wx to SHARE_MEDIA.WEIXIN, R.id.tv_pyq to SHARE_MEDIA.WEIXIN_CIRCLE,
            R.id.tv_qq to SHARE_MEDIA.QQ, R.id.tv_qzone to SHARE_MEDIA.QZONE).forEach { (id, media) ->
            findViewById<View>(id).setOnClickListener {
                // item is read at tap time, so setItem may come after construction but must come
                // before a tap, or item is still null.
                shareLink(activity, item, media)
                dismiss()
            }
        }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setItem(item: ShareItem) {
        this.item = item
    }

    companion object {
        /** Toasts a share's outcome. */
        val toastResult = object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {}
            override fun onResult(p0: SHARE_MEDIA?) = ToastUtil.show(R.string.share_success)
            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) = ToastUtil.show(R.string.share_fail)
            override fun onCancel(p0: SHARE_MEDIA?) = ToastUtil.show(R.string.取消)
        }

        /** Shares the item's link with its title, description and logo; the outcome is toasted. */
        fun shareLink(activity: Activity, item: ShareItem?, media: SHARE_MEDIA) {
            val web = UMWeb(item?.url)
            web.title = item?.title
            web.description = item?.description
            // A logo URL gives a web image. Without one, the item's resource image is used, and
            // failing that the launcher icon.
            web.setThumb(item?.logo?.let { UMImage(activity, it) } ?: UMImage(activity, item?.reImageRocs ?: R.mipmap.ic_launcher))
            ShareAction(activity).withMedia(web).setPlatform(media).setCallback(toastResult).share()
        }
    }
}
