package com.dorronor.common.model

/** Upload reply: data.photo for photos, data.url for voice clips. */
data class PhotoBean(val data: Data?) {
    data class Data(val photo: String?, val url: String?)
}
