package com.dorronor.mall.model;

import java.util.List;

/** The order preview (mall/order/preinfo): product, charges, the usable coupons and red packets, shop and address. */
public class OrderPreinfoBean {
    public Product product;
    public String freight, coupon_id, coupon, hongbao_id, hongbao, total;
    public List<CouponsBean> coupon_items;
    public List<HongbaoBean> hongbao_items;
    public Shop shop;
    public Addr addr;

    public static class Product {
        public String pei_type, huodong_type, all_product_price, number, photo, title, stock_name, price;
    }

    public static class Shop {
        public String logo, title, addr;
    }

    public static class Addr {
        public String addr_id, contact, mobile, addr;
    }
}
