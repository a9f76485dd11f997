/*
 * Binds the five view fields of OrderHongBaoDialog by id and routes clicks on iv_hongbao_submit
 * and iv_close to the single onViewClicked method, each through its own debounced listener.
 * ButterKnife.bind(this) in the dialog's onCreate creates this object. unbind() reverses every
 * assignment and can be called just once.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;

public class OrderHongBaoDialog_ViewBinding implements Unbinder {
  private OrderHongBaoDialog target;

  private View view7f090357;

  private View view7f090330;

  @UiThread
  public OrderHongBaoDialog_ViewBinding(OrderHongBaoDialog target) {
    // The decor view holds the layout set in onCreate before binding, so all five lookups can
    // succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderHongBaoDialog_ViewBinding(final OrderHongBaoDialog target, View source) {
    this.target = target;

    View view;
    target.tvHongbaonum = Utils.findRequiredViewAsType(source, R.id.tv_hongbaonum, "field 'tvHongbaonum'", TextView.class);
    target.rlHongbao = Utils.findRequiredViewAsType(source, R.id.rl_hongbao, "field 'rlHongbao'", RelativeLayout.class);
    target.ivHongbao = Utils.findRequiredViewAsType(source, R.id.iv_hongbao, "field 'ivHongbao'", ImageView.class);
    // Clickable views use findRequiredView plus castView because the plain view is needed for the
    // listener as well as for the typed field.
    view = Utils.findRequiredView(source, R.id.iv_hongbao_submit, "field 'ivHongbaoSubmit' and method 'onViewClicked'");
    target.ivHongbaoSubmit = Utils.castView(view, R.id.iv_hongbao_submit, "field 'ivHongbaoSubmit'", ImageView.class);
    view7f090357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    view7f090330 = view;
    // The close image shares the handler with submit, and onViewClicked picks the action from the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderHongBaoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHongbaonum = null;
    target.rlHongbao = null;
    target.ivHongbao = null;
    target.ivHongbaoSubmit = null;
    target.ivClose = null;

    // Both saved views drop their listeners, so no click reaches the dialog after its fields are
    // cleared.
    view7f090357.setOnClickListener(null);
    view7f090357 = null;
    view7f090330.setOnClickListener(null);
    view7f090330 = null;
  }
}
