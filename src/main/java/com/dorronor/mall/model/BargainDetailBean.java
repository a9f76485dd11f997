package com.dorronor.mall.model;

import java.util.List;

/** A bargain's progress: the product, who helped, how many cuts and how much was cut, and the slots (number). */
public class BargainDetailBean {
    public ProductInfoBean product_info;
    public List<BargainUserInfoBean> userinfo;
    public String cut_number, cut_price, number;

    public static class ProductInfoBean {
        public String photo, title, yu_price, price;
    }
}
