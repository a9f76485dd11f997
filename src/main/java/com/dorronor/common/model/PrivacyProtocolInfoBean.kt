package com.dorronor.common.model

/** magic/privacy_policy: the consent text and the agreement and privacy policy pages. */
data class PrivacyProtocolInfoBean(val intro: String, val link: String?, val privacy_policy: String?)
