/*
 * Each method name here is a name a page passes to JHAPP.NativeInvokeMethod. The bridge finds it
 * by reflection and parses the JSON into the type of the first parameter, so renaming a method or
 * changing its parameter type changes what pages must send. Names must also stay distinct, because
 * the bridge takes the first method whose name matches.
 */
package com.dorronor.mall.web;

import com.dorronor.common.model.ShareTypeBean;
import com.dorronor.common.model.WebPaymentJson;
import com.dorronor.mall.model.WebMenuJsonBean;
import com.dorronor.mall.web.pojo.GoodsInfoBean;
import com.dorronor.mall.web.pojo.NativOrderMethodBean;
import com.dorronor.mall.web.pojo.PaymentInfoBean;
import com.dorronor.mall.web.pojo.RightButtonConfigBean;
import com.dorronor.mall.web.pojo.ShopInfoBean;
import com.dorronor.mall.web.pojo.WebShareInfoBean;

import java.util.List;

/** What a web page may ask of its native host; BasicJSInterface calls these by name. */
public interface WebInterface {
    void appNativePreviewImages(List<String> images);

    void appNativeGetWebTopMenuInfo(WebMenuJsonBean data);

    void configRightButton(List<RightButtonConfigBean> rightButtonConfigBeans);

    void appNativeShareWithType(ShareTypeBean shareTypeBean);

    void appNativeShareInfo(WebShareInfoBean webShareInfoBean);

    void appNativePayOrderWithInfo(PaymentInfoBean paymentInfoBean);

    /**
     * Methods without parameters are invoked with no argument, and the page's params are ignored.
     */
    void appNativeGoBackToNativePage();

    void appNativeGoBackToHomePage();

    void appNativeReloadWebViewCurrentPage();

    /**
     * A String parameter receives the page's text without any JSON parsing.
     */
    void appNativeLoadLinkUrl(String url);

    void appNativeGetLocation();

    void appNativePayByCode(WebPaymentJson webPaymentJson);

    void appNativePushToShopYellowPage(ShopInfoBean shopInfoBean);

    void appNativePushToShopHomePage(ShopInfoBean shopInfoBean);

    void appNativePushToProductDetail(GoodsInfoBean goodsInfoBean);

    void appNativeLoginApp();

    void appNativeSetTitle(String title);

    void appNativePushToShopDetail(ShopInfoBean shopInfoBean);

    void mallOrderOperation(NativOrderMethodBean nativOrderMethodBean);
}
