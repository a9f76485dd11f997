/*
 * Shows a pop-up listing the entries of a ShopHongBao. onCreate inflates the layout, binds the
 * views through ButterKnife, sizes the window and loads the header image, and then initData fills
 * the list. The views exist only once the dialog is first shown. They read the ShopHongBao passed
 * to the constructor, which must therefore be non-null.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorronor.common.model.ShopHongBao;
import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.R;
import com.dorronor.waimai.adapter.HongBaoAdapter;

public class HongBaoDialog extends Dialog {
    private final Context context;
    private final ShopHongBao mHongBao;

    public HongBaoDialog(@NonNull Context context, ShopHongBao mHongBao) {
        super(context, R.style.Dialog);
        this.context = context;
        this.mHongBao = mHongBao;
    }

    @BindView(R.id.iv_title)
    ImageView ivTitle;
    @BindView(R.id.rv_hongbao)
    RecyclerView rvHongbao;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hongbao_layout);
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the screen width, so a 1080 px wide screen gives 864 px. The height
        // stays as the layout defines it.
        lp.width = (int) (Utils.getScreenW(context) * 0.8);
        window.setAttributes(lp);
        Glide.with(context).asBitmap().load(mHongBao.background).into(ivTitle);
        try {
            // A missing or malformed color value makes Color.parseColor throw, so the list falls
            // back to a transparent background.
            rvHongbao.setBackgroundColor(Color.parseColor("#" + mHongBao.background_color));
        } catch (Exception e) {
            rvHongbao.setBackgroundColor(Color.TRANSPARENT);
        }
        initData();
    }

    @OnClick(R.id.iv_close)
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    private void initData() {
        HongBaoAdapter adapter = new HongBaoAdapter(context, mHongBao.items);
        rvHongbao.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvHongbao.setLayoutManager(manager);
        // From three items on, the list height is fixed at three 100 dp rows and the remaining
        // rows scroll. Shorter lists keep the layout's own height.
        if(rvHongbao.getAdapter().getItemCount()>=3){
            ViewGroup.LayoutParams layoutParams = rvHongbao.getLayoutParams();
            layoutParams.height = dp2px(100)*3;
            rvHongbao.requestLayout();
        }
    }

    private int dp2px(int dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 100 dp at density
        // 2.625 gives 262.5 + 0.5, which truncates to 263.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
