/*
 * Binds the four view fields of HuoDongDialog by id and sends clicks on ivClose to its onClick;
 * unbind() clears all of this again. The ids used here must match the dialog's @BindView
 * annotations, which draw on two R classes.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ykuai.waimai.R;

public class HuoDongDialog_ViewBinding implements Unbinder {
  private HuoDongDialog target;

  private View view7f0902e0;

  @UiThread
  public HuoDongDialog_ViewBinding(HuoDongDialog target) {
    // Looks views up in the window's decor view. HuoDongDialog binds right after setContentView in
    // its constructor, so the views already exist at that point.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HuoDongDialog_ViewBinding(final HuoDongDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the view is absent, naming the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    view7f0902e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    // This id comes from com.dorronor.waimai.R, not the imported R, matching the field's annotation.
    target.rvRedPacket = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.rvRedPacket, "field 'rvRedPacket'", RecyclerView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuoDongDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.ivBackground = null;
    target.rvRedPacket = null;
    target.llContent = null;

    // The close view is saved so that its listener can be removed here, which drops the listener's
    // reference to the dialog.
    view7f0902e0.setOnClickListener(null);
    view7f0902e0 = null;
  }
}
