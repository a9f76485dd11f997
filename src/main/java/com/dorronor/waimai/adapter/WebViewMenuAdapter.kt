package com.dorronor.waimai.adapter

/** Only named as the type of NewWebFragment's unused mRvMenuAdapter field; the menu is drawn by WebMenuView. */
class WebViewMenuAdapter
