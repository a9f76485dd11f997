package com.dorronor.waimai.model

/** EventBus event naming what happened, e.g. "loginSuccess". */
class MessageEvent(val message: String)
