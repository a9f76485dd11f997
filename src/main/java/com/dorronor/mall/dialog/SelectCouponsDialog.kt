/*
 * Builds its list only inside show(), so setSelectUniqueId and setSelectListener take effect only
 * when called before show. The list is a header line with title, then a row with id "0" labelled
 * useKeyword, then one row per item showing its title and formatted amount. Tapping a row passes
 * its id to the listener and dismisses the dialog.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R

/** Picks one of the coupons or red packets an order can use, or none (id "0"). */
class SelectCouponsDialog(context: Context, private val items: List<Item>, private val title: String, private val useKeyword: String) :
    Dialog(context, R.style.Dialog) {
    interface Item {
        val uniqueId: String?
        val title: String?
        val amount: String?
    }

    private var selectId: String? = null
    private var listener: ((String?) -> Unit)? = null

    fun setSelectUniqueId(id: String?) {
        selectId = id
    }

    fun setSelectListener(listener: (String?) -> Unit) {
        this.listener = listener
    }

    override fun show() {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        // pad is 16dp in pixels: at density 2 that is 32 px, and the list is at least 18 pads, or
        // 576 px, wide.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        list.minimumWidth = pad * 18
        (listOf(null to title, "0" to useKeyword) + items.map { it.uniqueId to "${it.title}  -${it.amount.moneyFormat()}" })
            .forEach { (id, text) ->
                list.addView(TextView(context).apply {
                    this.text = text
                    setPadding(pad, pad, pad, pad)
                    // The row whose id equals selectId turns red; the header row, with a null id,
                    // never does.
                    setTextColor(if (id != null && id == selectId) Color.parseColor("#F54343") else Color.parseColor("#333333"))
                    // Neither the header row nor an item whose uniqueId is null gets a click
                    // handler.
                    if (id != null) setOnClickListener {
                        listener?.invoke(id)
                        dismiss()
                    }
                })
            }
        setContentView(list)
        super.show()
    }
}
