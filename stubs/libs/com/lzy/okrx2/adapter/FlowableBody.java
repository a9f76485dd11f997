// Stand-in for OkRx2's FlowableBody (com.lzy.net:okrx2, not served here): runs the request on subscription
// and emits its converted body; disposing cancels the call.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.request.base.Request;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.exceptions.Exceptions;
import okhttp3.Call;

public class FlowableBody<T> implements CallAdapter<T, Flowable<T>> {
    @Override
    public Flowable<T> adapt(Request<T, ?> request) {
        return Flowable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            try {
                emitter.onNext(request.convert(call.execute()));
                emitter.onComplete();
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                emitter.tryOnError(t);
            }
        }, BackpressureStrategy.LATEST);
    }
}
