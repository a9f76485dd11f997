package com.dorronor.waimai.model

/** A message of the user's message centre (client/member/msg/items); dateline in epoch seconds. */
class MessageBean {
    var title: String = ""
    var content: String = ""
    var is_read: String = ""
    var dateline: String? = ""
}
