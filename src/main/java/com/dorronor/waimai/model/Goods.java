package com.dorronor.waimai.model;

import java.util.List;

/**
 * A row of a shop's goods list: a product as the server sends it (productsEntity), or with cateNodeInfo a
 * category header. spec_id, name and price differ from the product's for a spec put in the cart.
 */
public class Goods {
    public ProductsEntity productsEntity = new ProductsEntity();
    public CateNodeInfo cateNodeInfo;
    public String shop_id, product_id, spec_id = "", name, price, unit, is_discount, is_half, halflabel, chucan_time_label, intro;
    public int sale_sku;

    public Goods() {
    }

    public Goods(ProductsEntity p) {
        productsEntity = p;
        shop_id = p.shop_id;
        product_id = p.product_id;
        name = p.title;
        price = p.price;
        unit = p.unit;
        is_discount = p.is_discount;
        is_half = p.is_half;
        halflabel = p.halflabel;
        chucan_time_label = p.chucan_time_label;
        intro = p.intro;
        sale_sku = p.sale_sku;
    }

    /** is_spec "1": chosen among specs. start_selling: the fewest a cart line holds. */
    public static class ProductsEntity {
        public String shop_id, product_id, cate_id, title, photo, sales, unit, good, is_discount, disclabel, quotalabel,
                price, oldprice, is_spec, is_half, halflabel, chucan_time_label, intro;
        public int sale_sku, start_selling;
        public List<Spec> specs;
    }

    public static class Spec {
        public String spec_id, spec_name, price;
    }
}
