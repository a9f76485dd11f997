package com.dorronor.mall.model;

import java.util.List;

/** A page's top menu: title, icon, the page it belongs to, and entries that call a bridge function. */
public class WebMenuJsonBean {
    public String title, icon, page;
    public List<Item> items;

    public static class Item {
        public String icon, title, function_name, params;
    }
}
