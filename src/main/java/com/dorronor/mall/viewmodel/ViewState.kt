package com.dorronor.mall.viewmodel

/** What a screen's MultipleStatusView shows. */
object ViewState {
    const val STATE_EMPTY = 0
    const val STATE_CONTENT = 1
    const val STATE_ERROR = 2
}
