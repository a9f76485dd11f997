package com.dorronor.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Typed callback of HttpUtils.postUrlWithBaseResponse, subclassed anonymously so that convert can read T.
 * The body is handed to onSuccess whatever its error code; the caller checks it.
 */
public abstract class OnRequestSuccess<T> {

    public void convert(String body, String url) throws Exception {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T data = new Gson().fromJson(body, type);
        onSuccess(url, data);
    }

    public void onSuccess(String url, T data) {
    }

    public void onFailure(Exception e) {
    }

    public void onBeforeAnimate() {
    }

    public void onErrorAnimate() {
    }

    public void onAfter() {
    }
}
