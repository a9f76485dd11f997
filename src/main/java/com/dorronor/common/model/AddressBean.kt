package com.dorronor.common.model

/** An address (client/member/addr/items, a shop's pickup point): its id, the contact, the place and the house number. */
class AddressBean(val addr_id: String?, val contact: String?, val addr: String?, val house: String?)
