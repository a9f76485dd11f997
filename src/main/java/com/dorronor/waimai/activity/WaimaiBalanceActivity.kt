/*
 * Both the first fetch and a withdrawal go through post. A successful answer rewrites the balance
 * shown on screen, and after a withdrawal it also closes the dialog.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.TiXianDialog
import com.dorronor.waimai.model.MineProfileBean
import kotlinx.android.synthetic.main.activity_waimai_balance.*
import org.json.JSONObject

/** The balance (client/member/info); withdrawal (client/member/tixian) when the extra "allow_tixian" is "1". */
class WaimaiBalanceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waimai_balance)
        // Any value other than "1", including a missing extra, hides the withdrawal button.
        tvTixian.visibility = if (intent.getStringExtra("allow_tixian") == "1") View.VISIBLE else View.GONE
        tvTixian.setOnClickListener {
            // The dialog starts from the balance text currently on screen.
            val dialog = TiXianDialog(this, tvBalance.text.toString())
            // The password and amount are sent as a JSON body, and the dialog stays open until the
            // server answers without error.
            dialog.setPositive { pw, money -> post("client/member/tixian", JSONObject().put("passwd", pw).put("money", money).toString(), dialog) }.show()
        }
        post("client/member/info", "", null)
    }

    private fun post(api: String, data: String, dialog: TiXianDialog?) {
        HttpUtils.postUrlWithBaseResponse(this, api, data, false, object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
            override fun onSuccess(url: String, data: BaseResponse<MineProfileBean>) {
                // A nonzero error shows the server message and leaves the balance and any open
                // dialog as they are.
                if (data.error != 0) return ToastUtil.show(data.message)
                tvBalance.text = data.data.money
                dialog?.dismiss()
            }
        })
    }
}
