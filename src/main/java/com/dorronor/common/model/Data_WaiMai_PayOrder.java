package com.dorronor.common.model;

/** An order's payment (client/payment/order): the code it is paid with, and the page of a friend-pay. */
public class Data_WaiMai_PayOrder {
    public String payCode, friendpay_link;
}
