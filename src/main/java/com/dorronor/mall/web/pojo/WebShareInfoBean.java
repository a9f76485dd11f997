/*
 * Page JSON for appNativeShareInfo: image url, title, description and link.
 */
package com.dorronor.mall.web.pojo;

public class WebShareInfoBean {
    public String imgUrl, title, desc, link;
}
