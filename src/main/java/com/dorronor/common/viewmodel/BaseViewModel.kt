package com.dorronor.common.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

/** Owns the Rx subscriptions registered with Disposable.register(vm) and disposes them when cleared. */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    internal val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
    }
}
