package com.dorronor.mall.model;

import com.dorronor.waimai.model.ShareItem;

/** A group-buy order's share card; status "1" open (diff places left until end_time), "2" done. */
public class PintuanDetailInfoBean {
    public Items items;

    public static class Items {
        public String photo, title, shop_title, huodong_price, price, max_price, share_link, status, diff, end_time;
        public ShareItem share_info;
        public UserInfo userinfo;
    }

    public static class UserInfo {
        public String face, nickname;
    }
}
