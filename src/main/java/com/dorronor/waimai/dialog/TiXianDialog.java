/*
 * Withdrawal dialog with two inputs, et_code and et_money, and negative and positive actions set
 * through chainable setters. The negative action runs the caller's listener and then closes. The
 * positive one hands both trimmed inputs to the caller and leaves the dialog open, so the caller
 * decides when to dismiss it.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.R;

public class TiXianDialog extends Dialog {
    private final Context context;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_negative)
    TextView tvNegative;
    @BindView(R.id.tv_positive)
    TextView tvPositive;
    private OnPositiveClickListener listenerPositive;
    private View.OnClickListener listenerNegative;
    private final String money;
    @BindView(R.id.et_money)
    EditText etMoney;

    public TiXianDialog(Context c, String money) {
        super(c, R.style.Dialog);
        this.context = c;
        this.money = money;
    }

    public TiXianDialog setPositive(OnPositiveClickListener listener) {
        this.listenerPositive = listener;
        return this;
    }

    public TiXianDialog setNegative(View.OnClickListener listener) {
        this.listenerNegative = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tixian_layout);
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplying before dividing keeps the fraction: 1080 * 4 / 5 is 864, whereas 4 / 5 first
        // would be 0 in integer math.
        params.width = Utils.getScreenW(this.context) * 4 / 5;
        window.setAttributes(params);
    }

    @OnClick({R.id.tv_negative, R.id.tv_positive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_negative:
                // The listener gets the tapped view, and the dialog closes whether or not one was
                // set.
                if (listenerNegative != null) {
                    listenerNegative.onClick(view);
                }
                dismiss();
                break;
            case R.id.tv_positive:
                // With no positive listener set, tapping it does nothing at all.
                if (listenerPositive != null) {
                    listenerPositive.positiveClickListener(etCode.getText().toString().trim(),etMoney.getText().toString().trim());
                }
                break;
        }
    }

    public interface OnPositiveClickListener {
        /**
         * The first argument receives the trimmed et_code text and the second the trimmed et_money
         * text.
         */
        void positiveClickListener(String mPassword,String money);
    }
}
