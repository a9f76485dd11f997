package com.dorronor.waimai.model

/** The takeaway shop list's chosen filters (filter popup and quick filters), sent as key/value with each list request. */
object FilterBean {
    class Item(val key: String, val value: Any)

    private val data = ArrayList<Item>()

    fun init() = data.clear()

    fun getData(): List<Item>? = data

    fun has(key: String) = data.any { it.key == key }

    /** Sets the key's value, or drops the key when value is null. */
    fun set(key: String, value: Any?) {
        data.removeAll { it.key == key }
        if (value != null) data.add(Item(key, value))
    }
}
