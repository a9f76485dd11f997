package com.dorronor.common.model

/** The `{items:[…]}` wrapper of list answers. */
data class BaseItems<T>(val items: List<T>?)
