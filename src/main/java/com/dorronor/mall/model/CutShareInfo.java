package com.dorronor.mall.model;

import android.graphics.Bitmap;

import com.dorronor.waimai.model.ShareItem;

/** A bargain's share card; qrBitmap is made from the share link by OrderOperatorViewModel. */
public class CutShareInfo {
    public ShareItem share_info;
    public String photo, title, price;
    public transient Bitmap qrBitmap;
    public UserInfo userinfo;

    public static class UserInfo {
        public String face, nickname, cut_price;
    }
}
