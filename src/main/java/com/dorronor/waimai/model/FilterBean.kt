package com.dorronor.waimai.model

/** Thin for now (the home lists fill it in): the takeaway shop list's chosen filters. */
object FilterBean {
    fun init() {}
}
