/*
 * Builds the consent dialog in its initializer: the content text, optional links to two pages
 * opened through JHRoute, and the agree and disagree buttons. Back and outside touches cannot
 * dismiss it.
 */
package com.dorronor.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk

/**
 * The consent asked at first start: the policy text and its two pages. Agreeing stores showPrivacyProtocol =
 * false and runs [onAgree]; refusing closes the app's screen.
 */
class PrivacyProtocolDialog(context: Context, content: String, link: String?, privacyLink: String?, onAgree: () -> Unit) :
    Dialog(context, R.style.Dialog) {
    init {
        setContentView(R.layout.dialog_privacy_protocol)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).text = content
        page(R.id.tv_agreement, link)
        page(R.id.tv_privacy, privacyLink)
        findViewById<View>(R.id.tv_agree).setOnClickListener {
            // The flag is stored before onAgree runs, so it is saved whatever onAgree then does.
            Hawk.put("showPrivacyProtocol", false)
            dismiss()
            onAgree()
        }
        // Refusing finishes the host only when the context is an Activity; otherwise only the
        // dialog closes.
        findViewById<View>(R.id.tv_disagree).setOnClickListener {
            dismiss()
            (context as? Activity)?.finish()
        }
    }

    private fun page(id: Int, link: String?) = findViewById<View>(id).apply {
        // A null or empty link hides its entry, so it cannot be tapped.
        visibility = if (link.isNullOrEmpty()) View.GONE else View.VISIBLE
        setOnClickListener { JHRoute.route(link) }
    }
}
