package com.dorronor.mall.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorronor.mall.model.BargainDetailBean

/** The bargain progress page's state and data; the page moved to the web, so nothing loads them. */
class BargainDetailsViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
    val bargainDetailsData = MutableLiveData<BargainDetailBean?>()
}
