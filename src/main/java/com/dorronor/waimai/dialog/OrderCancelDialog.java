/*
 * Offers a single-choice grid of reasons from the cancel_reasons array plus a text field. onClick
 * closes the dialog for any view. It reports only when the view is the OK button, and then it
 * prefers the trimmed typed text over the grid choice.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorronor.waimai.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/** The cancel-order reason dialog: 确定 hands the typed reason, else the one picked in the grid, to the listener. */
public class OrderCancelDialog extends Dialog {
    TagFlowLayout flowlayout;
    EditText etReason;
    TextView tvGiveup;
    TextView tvOk;
    GridView gvReason;
    private final OnReasonListener listener;

    public interface OnReasonListener {
        void onReason(String reason);
    }

    public OrderCancelDialog(Context context, OnReasonListener listener) {
        super(context, R.style.Dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cancel_layout);
        ButterKnife.bind(this);
        // Single choice means getCheckedItemPosition names at most one reason.
        gvReason.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gvReason.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getContext().getResources().getStringArray(R.array.cancel_reasons)));
    }

    void onClick(View view) {
        // The dialog is dismissed first, so the give-up button and any other view just close it.
        dismiss();
        if (view.getId() != R.id.tv_ok) return;
        // Typed text wins, and whitespace alone counts as nothing typed.
        String reason = etReason.getText().toString().trim();
        int picked = gvReason.getCheckedItemPosition();
        // With nothing typed and nothing picked, the listener still runs, receiving the empty
        // trimmed text.
        if (reason.isEmpty() && picked != AbsListView.INVALID_POSITION) reason = (String) gvReason.getItemAtPosition(picked);
        listener.onReason(reason);
    }
}
