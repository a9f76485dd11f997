/*
 * Holds the hot search words as a plain list of strings.
 */
package com.dorronor.mall.model

data class MallHotSearchBean(val items: List<String>)
