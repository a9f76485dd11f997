package com.dorronor.common.utils;

/** Raw-body callback of HttpUtils.postUrl and the upload calls. */
public interface OnRequestSuccessCallback {
    void onSuccess(String url, String response);

    void onBeforeAnimate();

    void onErrorAnimate();
}
