/*
 * Centered tip dialog showing one image and one text resource, closed by its confirm button. The
 * caller sets both resource ids with the setters. onCreate reads them once, so they take effect
 * only if set before the dialog is first shown.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorronor.waimai.R;

public class ShopTipDialog extends Dialog {
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.bt_confirm)
    Button btConfirm;
    private int tipRes;
    private int imageRes;

    public void setTipRes(int tipRes) {
        this.tipRes = tipRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public ShopTipDialog(Context c) {
        super(c, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_tip_layout);
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // This gives 38dp of margin per side, e.g. 114 px on a 1080 px wide screen at density 3,
        // so the height is 1080 - 228 = 852 px. The width stays full, so the window is wider than
        // it is tall.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19 * 2, displayMetrics);
        int width = displayMetrics.widthPixels - padding * 2;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = width;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        tvTip.setText(tipRes);
        ivImage.setImageResource(imageRes);
    }

    @OnClick(R.id.bt_confirm)
    public void onViewClicked() {
        dismiss();
    }
}
