package com.dorronor.mall.model;

/** A user who helped cut a bargain. */
public class BargainUserInfoBean {
    public String photo, nickname;
}
