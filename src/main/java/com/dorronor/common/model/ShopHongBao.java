package com.dorronor.common.model;

import java.util.List;

/** A red-packet offer: type "1" use, "2" receive (login), "3" open url. Colours are hex without '#'. */
public class ShopHongBao {
    public String title, type, url, background, background_color;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String title, amount, min_amount, ltime;
    }
}
