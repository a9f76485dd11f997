package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.uuzuche.lib_zxing.activity.CodeUtils
import java.util.Date

/** Shows a pickup code as text and QR code, with the shop, goods, count and expiry; a used code is struck through. */
class PickCodeDialog(context: Context, data: PickCodeInfo) : Dialog(context, R.style.Dialog) {
    init {
        setContentView(R.layout.mall_dialog_pick_code)
        findViewById<TextView>(R.id.tv_pick_info).text = context.getString(R.string.pick_code_info, data.shopTitle,
            data.stockName, data.number, Utils.formatTime(Date(data.pickEndTime), "yyyy-MM-dd HH:mm"))
        data.pickCode?.let { findViewById<ImageView>(R.id.iv_code).setImageBitmap(CodeUtils.createImage(it, 400, 400, null)) }
        findViewById<TextView>(R.id.tv_pick_code).apply {
            text = if (data.used) context.getString(R.string.已使用) + " " + data.pickCode else data.pickCode
            if (data.used) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
