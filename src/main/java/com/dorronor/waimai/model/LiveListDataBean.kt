package com.dorronor.waimai.model

/** The answer of client/live/items: live rooms (status "0" live, "1" not started, else replay; times in epoch ms). */
class LiveListDataBean(val error: Int, val message: String?, val data: DataBean?) {
    class DataBean(val items: List<LiveItemBean>?) {
        class LiveItemBean(
            val name: String?, val photo: String?, val live_link: String?, val status: String?, val startTime: String,
            val endTime: String?, val products: ArrayList<ProductBean>?
        ) {
            class ProductBean(val title: String?, val photo: String?, val price: String?)
        }
    }
}
