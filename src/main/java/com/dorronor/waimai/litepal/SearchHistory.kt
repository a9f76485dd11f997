package com.dorronor.waimai.litepal

import org.litepal.crud.DataSupport

/** A mall search keyword kept on the device. */
class SearchHistory : DataSupport() {
    var searchContent: String? = null
}
