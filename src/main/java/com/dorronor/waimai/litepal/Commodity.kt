package com.dorronor.waimai.litepal

import org.litepal.crud.DataSupport

/** A cart line kept on the device. */
class Commodity : DataSupport() {
    var name: String? = null
    var price: String? = null
    var count = 0
}
