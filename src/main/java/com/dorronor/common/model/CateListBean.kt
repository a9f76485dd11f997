package com.dorronor.common.model

/** Service groups and the unread count. */
data class CateListBean(val items: List<CateInfo>?, val un_read_count: String?)
