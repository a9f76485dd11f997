/*
 * Builds its list view in code and starts the first-page request in onCreateView, appending rows
 * when the answer arrives. A subclass overrides only api to load another list, as the follow list
 * does.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.adapter.LiveReplayListAdapter
import com.dorronor.waimai.model.LiveListDataBean

/** The live rooms (client/live/items), one LiveReplayListAdapter row each. */
open class LivePageFragment : LiveBaseFragment() {
    protected open val api = "client/live/items"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val adapter = LiveReplayListAdapter(requireContext())
        // Always asks for page 1, and nothing here requests later pages.
        HttpUtils.postUrlWithBaseResponse(context, api, "{\"page\":1}", false, object : OnRequestSuccess<LiveListDataBean>() {
            override fun onSuccess(url: String, data: LiveListDataBean) =
                if (data.error != 0) ToastUtil.show(data.message) else adapter.addData(data.data?.items)
        })
        return RecyclerView(requireContext()).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }
}
