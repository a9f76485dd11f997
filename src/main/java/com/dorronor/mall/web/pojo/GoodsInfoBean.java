/*
 * Parsed by Gson from a page's JSON for appNativePushToProductDetail.
 */
package com.dorronor.mall.web.pojo;

public class GoodsInfoBean {
    public String true_type, product_id;
}
