/*
 * Builds a bottom sheet with one tappable row per CateInfo and reports the chosen entry through
 * onSelectListener. initView creates the rows once from the list given to the constructor. A null
 * or empty list leaves only the cancel button.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dorronor.common.model.CateInfo
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_service_group_layout.*

class SelectServiceGroupDialog(
    context: Context,
    val cateList: List<CateInfo>?
) : Dialog(context, R.style.Dialog) {

    var onSelectListener: ((CateInfo) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_group_layout)
        //设置窗口大小及位置
        this.window?.attributes = this.window?.attributes?.apply {
            // Height wraps the generated rows, while width spans the full screen.
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = context.resources.displayMetrics.widthPixels
        }
        this.window?.setGravity(Gravity.BOTTOM)
        initView()
    }

    private fun initView() {
        // Each row is a white, centred 56 dp TextView showing the entry's title, with a 1 dp gap
        // above it.
        cateList?.forEach { cate ->
            val tv = TextView(context).apply {
                setBackgroundColor(Color.WHITE)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    56.dp2px(context).toInt()
                ).apply {
                    topMargin = 1.dp2px(context).toInt()
                }
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(Color.parseColor("#333333"))
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the caller receives the chosen entry.
                setOnClickListener {
                    dismiss()
                    onSelectListener?.invoke(cate)
                }
                text = cate.title
            }
            llContent.addView(tv)
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
    }
}
