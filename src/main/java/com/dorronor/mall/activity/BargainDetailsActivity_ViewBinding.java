/*
 * The one-argument constructor searches the activity's decor view, so it must run after the
 * content view is set. findRequiredViewAsType throws when msvMultiple is missing or is another
 * type.
 */
package com.dorronor.mall.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;

/**
 * Binds BargainDetailsActivity's status view by id. unbind undoes it.
 */
public class BargainDetailsActivity_ViewBinding implements Unbinder {
  private BargainDetailsActivity target;

  @UiThread
  public BargainDetailsActivity_ViewBinding(BargainDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BargainDetailsActivity_ViewBinding(BargainDetailsActivity target, View source) {
    this.target = target;

    target.msvMultiple = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.msvMultiple, "field 'msvMultiple'", MultipleStatusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BargainDetailsActivity target = this.target;
    // Clearing target below makes a second unbind land here and fail loudly, instead of silently
    // nulling the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msvMultiple = null;
  }
}
