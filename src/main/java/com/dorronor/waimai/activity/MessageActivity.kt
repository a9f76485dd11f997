/*
 * Fetches the member's messages once, in onCreate, and hands the returned items to a
 * MessageAdapter on a vertical list. Nothing is reloaded afterwards, and only the success callback
 * is handled.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.model.BaseItems
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MessageAdapter
import com.dorronor.waimai.model.MessageBean
import kotlinx.android.synthetic.main.activity_message.*

/** The user's messages (client/member/msg/items), newest first. */
class MessageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        val adapter = MessageAdapter(this)
        rvMessage.layoutManager = LinearLayoutManager(this)
        rvMessage.adapter = adapter
        // The body is an empty string, not a JSON object.
        HttpUtils.postUrlWithBaseResponse(this, "client/member/msg/items", "", false,
            object : OnRequestSuccess<BaseResponse<BaseItems<MessageBean>>>() {
                override fun onSuccess(url: String, data: BaseResponse<BaseItems<MessageBean>>) {
                    // A response without data or items passes null to addData.
                    adapter.addData(data.data?.items)
                }
            })
    }
}
