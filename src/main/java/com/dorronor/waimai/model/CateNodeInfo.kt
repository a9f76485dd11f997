package com.dorronor.waimai.model

/**
 * A category of a shop's goods: its header's title and sort (1 discount first, 2 sales, 3 as sent, 4 price up,
 * 5 price down), and its products in the order sent, which sortData sorts.
 */
class CateNodeInfo {
    var cate_id = ""
    var parent_id = "0"
    var title = ""
    var currentSortType = 3
    var goods: List<Goods> = emptyList()
}
