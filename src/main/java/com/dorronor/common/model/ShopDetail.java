package com.dorronor.common.model;

import com.dorronor.waimai.model.CateNodeInfo;
import com.dorronor.waimai.model.Goods;

import java.util.List;

/** A takeaway shop (client/waimai/shop/detail): its terms, activities, goods categories, goods, red packets and pickup points. */
public class ShopDetail {
    public String shop_id, title, logo, min_amount, freight, pei_time, is_ziti, is_reduce_pei, reduce_freight, is_refund, share_url;
    public List<HuodongEntity> huodong;
    public List<CateNodeInfo> cates;
    public List<Goods.ProductsEntity> goods;
    public ShopHongBao hongbao;
    public List<AddressBean> ziti;

    /** word "减" marks a reduction. */
    public static class HuodongEntity {
        public String word, title;
    }
}
