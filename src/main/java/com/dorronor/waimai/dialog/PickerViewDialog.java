/*
 * Keeps the label, list and listener from the constructor and applies them only in onCreate, once
 * ButterKnife has bound the views. The listener is called only from the confirm button.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorronor.common.widget.PickerView;
import com.dorronor.waimai.R;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/** Picks one of the values (e.g. delivery times) under a label; confirm hands it to the listener and closes. */
public class PickerViewDialog extends Dialog {
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.pickerview)
    PickerView pickerView;
    @BindView(R.id.tv_determine)
    TextView tvDetermine;
    private final String label;
    private final List<String> items;
    private final OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(String item);
    }

    public PickerViewDialog(Context context, String label, List<String> items, OnSelectListener listener) {
        super(context, R.style.Dialog);
        this.label = label;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker_view_layout);
        // Binding must come after setContentView, since it looks the views up in the dialog's
        // content.
        ButterKnife.bind(this);
        tvTime.setText(label);
        pickerView.setData(items);
    }

    @OnClick(R.id.tv_determine)
    void onClick() {
        // The listener runs before dismiss and receives the picker's current selection.
        listener.onSelect(pickerView.getSelected());
        dismiss();
    }
}
