package com.dorronor.common.model;

/** An order's payment (client/payment/order): the code it is paid with, the page of a friend-pay, and the red packets it got. */
public class Data_WaiMai_PayOrder {
    public String payCode, friendpay_link, hongbao_num;
}
