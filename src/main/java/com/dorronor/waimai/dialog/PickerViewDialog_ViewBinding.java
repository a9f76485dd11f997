/*
 * Binds a PickerViewDialog's views to its fields and wires the confirm text to the dialog's
 * onClick, and unbind reverses both. Construct it only once the dialog's window holds the layout,
 * because every lookup is required and throws if its id is absent.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorronor.common.widget.PickerView;
import com.dorronor.waimai.R;

public class PickerViewDialog_ViewBinding implements Unbinder {
    private PickerViewDialog target;

    /**
     * Kept only so unbind can remove the click listener set below.
     */
    private View view7f09090c;

    public PickerViewDialog_ViewBinding(PickerViewDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public PickerViewDialog_ViewBinding(final PickerViewDialog target, View source) {
        this.target = target;

        View view;
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.pickerView = Utils.findRequiredViewAsType(source, R.id.pickerview, "field 'pickerView'", PickerView.class);
        // Fetched once as a plain View so the same reference serves both the typed field and the
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_determine, "field 'tvDetermine' and method 'onClick'");
        target.tvDetermine = Utils.castView(view, R.id.tv_determine, "field 'tvDetermine'", TextView.class);
        view7f09090c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        PickerViewDialog target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
        target.pickerView = null;
        target.tvDetermine = null;

        view7f09090c.setOnClickListener(null);
        view7f09090c = null;
    }
}
