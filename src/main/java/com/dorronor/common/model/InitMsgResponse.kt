package com.dorronor.common.model

/** The socket's reply to initCustomer (message_type "1"). */
data class InitMsgResponse(val data: Data?) {
    data class Data(val items: Items?)
    data class Items(val customer_id: String?)
}
