package com.dorronor.common.model;

/** The WeChat and share settings of client/data/get_wechat. */
public class Data_Get_WeChat {
    public WeChat data;

    public static class WeChat {
        public String app_appid;
        public String app_appsecret;
        public String wx_friendpay;
    }
}
