package com.dorronor.mall.model;

/** One stock (spec) of a product: its id, name, price and how many are left. */
public class StockInfoBean {
    public String stock_id, stock_name, price, stock;
}
