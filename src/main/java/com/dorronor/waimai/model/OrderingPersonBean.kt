package com.dorronor.waimai.model

import java.io.Serializable

/** Who orders in the shop when several order together; a null id is the user. */
class OrderingPersonBean : Serializable {
    var orderingPersonId: String? = null
}
