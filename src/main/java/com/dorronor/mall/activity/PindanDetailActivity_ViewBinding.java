/*
 * The constructor looks up every view by id in the source tree and writes it into the activity's
 * fields. The five share and save buttons are also kept in views and share one debounced listener
 * that forwards to target.onClick. The one-argument form searches the decor view, so it must run
 * after the content view is set. unbind reverses both steps, and it may run only once.
 */
package com.dorronor.mall.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;
import com.dorronor.mall.widget.CountdownView;
import com.dorronor.waimai.R;

/**
 * Binds PindanDetailActivity's views by id and routes the share and save buttons to onClick. unbind undoes both.
 */
public class PindanDetailActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the activity; it is nulled on the first unbind, which marks the
   * bindings as cleared.
   */
  private PindanDetailActivity target;

  /**
   * The slots hold tv_wx, tv_circle_friends, tv_qq, tv_qq_zone and tv_save, in that order. The
   * array size must equal the number of slots filled, because both loops call setOnClickListener
   * on every entry.
   */
  private final View[] views = new View[5];

  @UiThread
  public PindanDetailActivity_ViewBinding(PindanDetailActivity target) {
    // The decor view is the root of the whole window, so it covers any view the layout added.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PindanDetailActivity_ViewBinding(final PindanDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming its field, when the id is absent from source or the view is
    // another class, so a layout mismatch fails at binding time.
    target.backIv = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.back_iv, "field 'backIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.title_tv, "field 'titleTv'", TextView.class);
    target.msvMultiple = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.msv_multiple, "field 'msvMultiple'", MultipleStatusView.class);
    target.nsvList = Utils.findRequiredViewAsType(source, R.id.nsv_list, "field 'nsvList'", NestedScrollView.class);
    target.cvCard = Utils.findRequiredViewAsType(source, R.id.cv_card, "field 'cvCard'", CardView.class);
    target.ivCustomerPic = Utils.findRequiredViewAsType(source, R.id.iv_customer_pic, "field 'ivCustomerPic'", ImageView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.llHeadImages = Utils.findRequiredViewAsType(source, R.id.ll_head_images, "field 'llHeadImages'", LinearLayout.class);
    target.clPindanInfo = Utils.findRequiredViewAsType(source, R.id.cl_pindan_info, "field 'clPindanInfo'", ConstraintLayout.class);
    target.ivGoodsPic = Utils.findRequiredViewAsType(source, R.id.iv_goods_pic, "field 'ivGoodsPic'", ImageView.class);
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tvGoodsName'", TextView.class);
    target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
    target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
    target.tvPindanStatus = Utils.findRequiredViewAsType(source, R.id.tv_pindan_status, "field 'tvPindanStatus'", TextView.class);
    target.tvGoHome = Utils.findRequiredViewAsType(source, R.id.tv_go_home, "field 'tvGoHome'", TextView.class);
    target.ivApplicationIcon = Utils.findRequiredViewAsType(source, R.id.iv_application_icon, "field 'ivApplicationIcon'", ImageView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.clShareContainer = Utils.findRequiredViewAsType(source, R.id.cl_share_container, "field 'clShareContainer'", ConstraintLayout.class);
    target.cvCountdown = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.cvCountdown, "field 'cvCountdown'", CountdownView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    // Found as a plain View first, so the same object can take the click listener; castView then
    // fills the typed field.
    views[0] = Utils.findRequiredView(source, com.ykuai.waimai.R.id.tv_wx, "field 'tvWx' and method 'onClick'");
    target.tvWx = Utils.castView(views[0], com.ykuai.waimai.R.id.tv_wx, "field 'tvWx'", TextView.class);
    views[1] = Utils.findRequiredView(source, com.ykuai.waimai.R.id.tv_circle_friends, "field 'tvCircleFriends' and method 'onClick'");
    target.tvCircleFriends = Utils.castView(views[1], com.ykuai.waimai.R.id.tv_circle_friends, "field 'tvCircleFriends'", TextView.class);
    views[2] = Utils.findRequiredView(source, com.ykuai.waimai.R.id.tv_qq, "field 'tvQq' and method 'onClick'");
    target.tvQq = Utils.castView(views[2], com.ykuai.waimai.R.id.tv_qq, "field 'tvQq'", TextView.class);
    views[3] = Utils.findRequiredView(source, com.ykuai.waimai.R.id.tv_qq_zone, "field 'tvQqZone' and method 'onClick'");
    target.tvQqZone = Utils.castView(views[3], com.ykuai.waimai.R.id.tv_qq_zone, "field 'tvQqZone'", TextView.class);
    views[4] = Utils.findRequiredView(source, com.ykuai.waimai.R.id.tv_save, "field 'tvSave' and method 'onClick'");
    target.tvSave = Utils.castView(views[4], com.ykuai.waimai.R.id.tv_save, "field 'tvSave'", TextView.class);
    // One DebouncingOnClickListener serves all five buttons. ButterKnife's debouncing drops a
    // click that arrives before the previous click's re-enable has run on the main thread, so a
    // quick double tap fires onClick once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClick receives the tapped view itself, so it has to tell the five buttons apart by
        // their ids.
        target.onClick(p0);
      }
    };
    for (View v : views) v.setOnClickListener(click);
  }

  @Override
  @CallSuper
  public void unbind() {
    PindanDetailActivity target = this.target;
    // A second unbind throws, because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call is caught by the check above.
    this.target = null;

    // Nulling every field lets the activity drop its view references; later use of these fields
    // after unbind fails with a NullPointerException.
    target.backIv = null;
    target.titleTv = null;
    target.msvMultiple = null;
    target.nsvList = null;
    target.cvCard = null;
    target.ivCustomerPic = null;
    target.tvCustomerName = null;
    target.llHeadImages = null;
    target.clPindanInfo = null;
    target.ivGoodsPic = null;
    target.tvGoodsName = null;
    target.tvGoodsPrice = null;
    target.tvOriginalPrice = null;
    target.tvPindanStatus = null;
    target.tvGoHome = null;
    target.ivApplicationIcon = null;
    target.tvShopName = null;
    target.clShareContainer = null;
    target.cvCountdown = null;
    target.ivQrCode = null;
    target.tvWx = null;
    target.tvCircleFriends = null;
    target.tvQq = null;
    target.tvQqZone = null;
    target.tvSave = null;

    // Removing the listeners stops the buttons from calling into the activity after unbind.
    for (View v : views) v.setOnClickListener(null);
  }
}
