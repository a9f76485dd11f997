package com.dorronor.common.model;

/** client/data/get_wechat: {error, data: {data: {app_appid, app_appsecret, wx_friendpay}}}. */
public class Response_Get_WeChat {
    public String error;
    public Data_Get_WeChat data;
}
