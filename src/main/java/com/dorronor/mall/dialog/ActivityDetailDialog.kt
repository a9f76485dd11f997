/*
 * Builds a dialog whose middle part comes from the contentView factory. Its two buttons pass
 * shareInfo to ShareDialog.shareLink with the WEIXIN and WEIXIN_CIRCLE targets, and a close icon
 * dismisses it.
 */
package com.dorronor.mall.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.umeng.socialize.bean.SHARE_MEDIA

/** An activity's share card, drawn by contentView into the dialog, with buttons sharing shareInfo's link. */
class ActivityDetailDialog(activity: Activity, contentView: (ViewGroup) -> View, shareInfo: ShareItem?) :
    Dialog(activity, R.style.Dialog) {
    init {
        setContentView(R.layout.mall_dialog_activity_detail)
        val container = findViewById<ViewGroup>(R.id.fl_content)
        // The factory receives the container so it can inflate against the right parent. The view
        // it returns is then added here, so it must not already have a parent.
        container.addView(contentView(container))
        findViewById<View>(R.id.tv_wx).setOnClickListener { ShareDialog.shareLink(activity, shareInfo, SHARE_MEDIA.WEIXIN) }
        findViewById<View>(R.id.tv_pyq).setOnClickListener { ShareDialog.shareLink(activity, shareInfo, SHARE_MEDIA.WEIXIN_CIRCLE) }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }
}
