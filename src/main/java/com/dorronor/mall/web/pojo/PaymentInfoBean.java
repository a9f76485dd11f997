/*
 * Page JSON for appNativePayOrderWithInfo: amount, order id and rebackurl.
 */
package com.dorronor.mall.web.pojo;

public class PaymentInfoBean {
    public String amount, order_id, rebackurl;
}
