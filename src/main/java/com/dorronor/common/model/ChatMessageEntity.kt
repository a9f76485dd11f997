package com.dorronor.common.model

/** One chat message; send_type "0" = sent by me, type "1" text, "2" photo, "3" order, "4" voice. */
data class ChatMessageEntity(
    val message_id: String?,
    val send_type: String?,
    val type: String?,
    val user: User?,
    val content: Content
) {
    data class User(val face: String?)
    data class Content(
        val text: String?, val src: String?, val shop_logo: String?, val shop_title: String?,
        val order_status_label: String?, val order_time_label: String?, val product_title: String?,
        val order_id: String?
    )
}
