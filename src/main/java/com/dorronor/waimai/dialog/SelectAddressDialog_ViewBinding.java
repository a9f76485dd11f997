/*
 * Assigns the two RecyclerViews and the cancel TextView of a SelectAddressDialog from its window
 * or a given root, and unbind nulls them again. It sets no listeners, because the dialog wires its
 * own clicks in initView.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;

public class SelectAddressDialog_ViewBinding implements Unbinder {
    private SelectAddressDialog target;

    public SelectAddressDialog_ViewBinding(SelectAddressDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public SelectAddressDialog_ViewBinding(SelectAddressDialog target, View source) {
        this.target = target;

        target.rvLeft = Utils.findRequiredViewAsType(source, R.id.rvLeft, "field 'rvLeft'", RecyclerView.class);
        target.rvRight = Utils.findRequiredViewAsType(source, R.id.rvRight, "field 'rvRight'", RecyclerView.class);
        // tvCancel's id comes from com.ykuai.waimai.R and the other two from
        // com.dorronor.waimai.R; all three must be in the same tree or the lookup throws.
        target.tvCancel = Utils.findRequiredViewAsType(source, com.ykuai.waimai.R.id.tvCancel, "field 'tvCancel'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectAddressDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvLeft = null;
        target.rvRight = null;
        target.tvCancel = null;
    }
}
