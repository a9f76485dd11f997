package com.dorronor.common.model;

/** A page's share request: type "weixin", "pyq" (Moments) or "qq". */
public class ShareTypeBean {
    public String link, title, imgUrl, desc, type;
}
