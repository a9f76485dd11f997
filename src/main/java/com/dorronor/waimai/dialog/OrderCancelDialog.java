package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorronor.waimai.R;
import com.zhy.view.flowlayout.TagFlowLayout;

/** The cancel-order reason dialog its checked-in binding binds; nothing starts it, so both buttons just close it. */
public class OrderCancelDialog extends Dialog {
    TagFlowLayout flowlayout;
    EditText etReason;
    TextView tvGiveup;
    TextView tvOk;
    GridView gvReason;

    public OrderCancelDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cancel_layout);
        ButterKnife.bind(this);
    }

    void onClick(View view) {
        dismiss();
    }
}
