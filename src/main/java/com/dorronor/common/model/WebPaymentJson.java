package com.dorronor.common.model;

/** A page's pay request: the order and the payment code ("money", "alipay", "wxpay"). */
public class WebPaymentJson {
    public String order_id, code;
}
