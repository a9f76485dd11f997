package com.dorronor.common.model;

/** EventBus message asking screens to refresh, e.g. "weixin_pay_success". */
public class RefreshEvent {
    private final String mMsg;

    public RefreshEvent(String msg) {
        mMsg = msg;
    }

    public String getmMsg() {
        return mMsg;
    }
}
