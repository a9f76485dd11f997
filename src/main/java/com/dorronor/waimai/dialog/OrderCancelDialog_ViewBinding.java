/*
 * Binds the five view fields of OrderCancelDialog by id and attaches debounced click listeners to
 * tv_giveup and tv_ok. Both listeners call the same target.onClick, so that method tells the two
 * apart by the clicked view. unbind() nulls the fields, detaches both listeners and may run only
 * once.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class OrderCancelDialog_ViewBinding implements Unbinder {
  private OrderCancelDialog target;

  private View view7f090934;

  private View view7f090995;

  @UiThread
  public OrderCancelDialog_ViewBinding(OrderCancelDialog target) {
    // Uses the dialog window's decor view as the search root, so the content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderCancelDialog_ViewBinding(final OrderCancelDialog target, View source) {
    this.target = target;

    View view;
    target.flowlayout = Utils.findRequiredViewAsType(source, R.id.flowlayout, "field 'flowlayout'", TagFlowLayout.class);
    target.etReason = Utils.findRequiredViewAsType(source, R.id.et_reason, "field 'etReason'", EditText.class);
    // The found view serves both the typed field cast and the listener, and it is kept in
    // view7f090934 for unbind.
    view = Utils.findRequiredView(source, R.id.tv_giveup, "field 'tvGiveup' and method 'onClick'");
    target.tvGiveup = Utils.castView(view, R.id.tv_giveup, "field 'tvGiveup'", TextView.class);
    view7f090934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_ok follows the same pattern, with its view saved in view7f090995.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onClick'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    view7f090995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.gvReason = Utils.findRequiredViewAsType(source, R.id.gv_reason, "field 'gvReason'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCancelDialog target = this.target;
    // A second unbind finds target already null and throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flowlayout = null;
    target.etReason = null;
    target.tvGiveup = null;
    target.tvOk = null;
    target.gvReason = null;

    // Removing the listeners stops later clicks from reaching a dialog whose fields are now null.
    view7f090934.setOnClickListener(null);
    view7f090934 = null;
    view7f090995.setOnClickListener(null);
    view7f090995 = null;
  }
}
