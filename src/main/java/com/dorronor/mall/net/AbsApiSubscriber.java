package com.dorronor.mall.net;

import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.R;
import com.dorronor.waimai.utils.GsonConvertForRx;

import io.reactivex.subscribers.DisposableSubscriber;

/** Subscriber of a backend call: onSuccess with the value, or onFailure with a hint to show (the server's message, else 网络异常). */
public abstract class AbsApiSubscriber<T> extends DisposableSubscriber<T> {

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable t) {
        onFailure(t, t instanceof GsonConvertForRx.ServerErrorException ? t.getMessage()
                : MyApplication.getInstance().getString(R.string.网络异常));
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, String error);
}
