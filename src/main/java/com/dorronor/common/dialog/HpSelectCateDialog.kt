/*
 * Fills the list with each category's title, followed by a flow of its subcategory tags. A tag
 * starts selected when it is in chosen, and each tap toggles it. Confirm closes the dialog, then
 * hands chosen to the listener.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout

/** Picks life subcategories under their categories (taps toggle); confirm hands the picked ones to the listener. */
class HpSelectCateDialog(context: Context, private val cates: List<HpCateInfoBean>, selected: List<HpSubCateInfoBean>) : Dialog(context) {
    /**
     * A copy of the starting picks, so toggling leaves the caller's list untouched.
     */
    private val chosen = ArrayList(selected)
    private var onConfirm: ((List<HpSubCateInfoBean>) -> Unit)? = null

    fun setOnConfirmClickListener(listener: (List<HpSubCateInfoBean>) -> Unit) {
        onConfirm = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_cate)
        val ll = findViewById<LinearLayout>(R.id.llCates)
        for (cate in cates) {
            ll.addView(TextView(context).apply { text = cate.title })
            val fl = FlowLayout(context)
            cate.items?.forEach { sub ->
                fl.addView((LayoutInflater.from(context).inflate(R.layout.item_search_tag_layout, fl, false) as TextView).apply {
                    text = sub.title
                    // Equality is the data class's, so a subcategory with equal title, id and
                    // parent counts as picked even when it is a different object.
                    isSelected = sub in chosen
                    setOnClickListener {
                        // remove returns false when the tag was not picked, and then it is added,
                        // so each tap is a toggle.
                        if (!chosen.remove(sub)) chosen.add(sub)
                        isSelected = sub in chosen
                    }
                })
            }
            ll.addView(fl)
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            onConfirm?.invoke(chosen)
        }
    }
}
