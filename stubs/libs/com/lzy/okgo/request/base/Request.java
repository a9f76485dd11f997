// Stand-in for OkGo 3's Request: builds the OkHttp call and runs it, either with a callback on the main thread
// (onStart, then onSuccess or onError, then onFinish) or through a CallAdapter.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * OkGo's Request also has a cache mode, a retry count and progress callbacks, none of which exist
 * here. execute() does all of its work in a task posted to the main looper, so under Robolectric
 * nothing is sent until that looper is idled. A call that cannot be built reaches onError with
 * code -1.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;
    private Converter<T> converter;

    public Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    public Call newCall() {
        okhttp3.Request.Builder b = generateRequest().tag(tag);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) b.header(e.getKey(), e.getValue());
        return OkGo.getInstance().getOkHttpClient().newCall(b.build());
    }

    /** The body of a finished call; a 404 or 5xx answer is an error, as in OkGo. */
    public T convert(okhttp3.Response r) throws Throwable {
        if (r.code() == 404 || r.code() >= 500) {
            r.close();
            throw new IOException("HTTP " + r.code() + " " + r.message());
        }
        return converter.convertResponse(r);
    }

    public void execute(final AbsCallback<T> callback) {
        if (converter == null) converter = callback;
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = newCall();
            } catch (RuntimeException e) {
                deliver(callback, new Response<>(null, e, -1));
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    deliver(callback, new Response<>(null, e, -1));
                }

                @Override
                public void onResponse(Call c, okhttp3.Response r) {
                    Response<T> res;
                    try {
                        res = new Response<>(convert(r), null, r.code());
                    } catch (Throwable e) {
                        res = new Response<>(null, e, r.code());
                    }
                    deliver(callback, res);
                }
            });
        });
    }

    private void deliver(AbsCallback<T> callback, Response<T> res) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (res.getException() == null) callback.onSuccess(res);
            else callback.onError(res);
            callback.onFinish();
        });
    }
}
