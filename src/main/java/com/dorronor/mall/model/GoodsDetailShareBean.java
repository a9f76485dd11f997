package com.dorronor.mall.model;

import android.graphics.Bitmap;

import java.util.List;

/** A product (mall/product/detail), as its page and its share card (with the QR code of share_link) show it. */
public class GoodsDetailShareBean {
    public Items items;

    public GoodsDetailShareBean(Items items) {
        this.items = items;
    }

    public static class Items {
        public String product_id, photo, title, shop_title, huodong_price, min_price, max_price, huodong_type, end_time,
                stock, limit, share_link;
        public List<StockInfoBean> stocks;
        public List<PintuanInfoBean.PintuanGroupInfo> teams;
        public UserInfo userinfo;
        public transient Bitmap qrBitmap;
    }

    public static class UserInfo {
        public String face, nickname;
    }
}
