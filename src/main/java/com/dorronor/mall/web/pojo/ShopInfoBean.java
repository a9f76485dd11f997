/*
 * Page JSON for the shop-opening calls: a shop id and product id.
 */
package com.dorronor.mall.web.pojo;

public class ShopInfoBean {
    public String shop_id, product_id;
}
