/*
 * Wires the three view fields of HongBaoDialog to views found by id and routes clicks on the close
 * image to its onClick. ButterKnife.bind(this) in the dialog builds this object, and unbind()
 * undoes both steps.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;

public class HongBaoDialog_ViewBinding implements Unbinder {
  private HongBaoDialog target;

  private View view7f090330;

  @UiThread
  public HongBaoDialog_ViewBinding(HongBaoDialog target) {
    // Searches the window's decor view, so it must run after setContentView or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HongBaoDialog_ViewBinding(final HongBaoDialog target, View source) {
    this.target = target;

    View view;
    target.ivTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'ivTitle'", ImageView.class);
    target.rvHongbao = Utils.findRequiredViewAsType(source, R.id.rv_hongbao, "field 'rvHongbao'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    view7f090330 = view;
    // The debouncing listener drops rapid repeat clicks before it calls target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HongBaoDialog target = this.target;
    // Binding may be undone only once: target is cleared on the first call, so a second call
    // reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTitle = null;
    target.rvHongbao = null;
    target.ivClose = null;

    view7f090330.setOnClickListener(null);
    view7f090330 = null;
  }
}
