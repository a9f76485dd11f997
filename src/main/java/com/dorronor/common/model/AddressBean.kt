package com.dorronor.common.model

/** An address (client/member/addr/items): the contact, the place and the house number. */
class AddressBean(val contact: String?, val addr: String?, val house: String?)
