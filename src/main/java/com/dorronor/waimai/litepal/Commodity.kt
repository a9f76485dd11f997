package com.dorronor.waimai.litepal

import org.litepal.crud.DataSupport

/** A cart line kept on the device: count of one product (and spec) of a shop, for one member ("" the user). */
class Commodity : DataSupport() {
    var shop_id: String? = null
    var product_id: String? = null
    var spec_id: String? = null
    var member_id: String? = null
    var name: String? = null
    var price: String? = null
    var count = 0
}
