/*
 * Parsed from a page's JSON for mallOrderOperation: order_function names the operation, and params
 * carries the order's fields.
 */
package com.dorronor.mall.web.pojo;

public class NativOrderMethodBean {
    public String order_function;
    public Params params;

    public static class Params {
        public String order_end_time, order_create_time, order_id, order_amount, shop_title, number, stock_name,
                pick_end_time, pick_code, order_status, product_id, stock_id, solebuy, from, log_id;
    }
}
