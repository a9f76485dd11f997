/*
 * Shows a red-packet promotion whose list, button label, click action and background all come from
 * one ShopHongBao. The constructor binds the views, fills the list and starts loading the
 * background image. show() only records the request, and the dialog appears once both the request
 * and the image load have happened, in either order. The type field drives both the button text
 * and what a tap on the button does.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorronor.common.model.ShopHongBao;
import com.dorronor.common.utils.CommonUtilsKt;
import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.activity.WebViewActivity;
import com.dorronor.waimai.adapter.RvRedPacketAdapter;

public class RedPacketDialog extends Dialog {
    @BindView(com.ykuai.waimai.R.id.ivClose)
    ImageView ivClose;
    @BindView(com.ykuai.waimai.R.id.ivBackground)
    ImageView ivBackground;
    @BindView(com.dorronor.waimai.R.id.rvRedPacket)
    RecyclerView rvRedPacket;
    @BindView(com.dorronor.waimai.R.id.tvGetRedPacket)
    TextView tvGetRedPacket;

    private ShopHongBao mHongBao;
    /**
     * isShow records that show() was called, and finishLoad that the background bitmap arrived;
     * whichever becomes true second leads to super.show().
     */
    private boolean isShow = false;
    private boolean finishLoad = false;
    @BindView(com.ykuai.waimai.R.id.ll_content)
    LinearLayout llContent;

    public RedPacketDialog(final Context context, ShopHongBao hongBao) {
        super(context, com.dorronor.waimai.R.style.AppTheme_RedPacketDialog);
        setContentView(com.dorronor.waimai.R.layout.dialog_redpacket);
        ButterKnife.bind(this);
        mHongBao = hongBao;
        // Back presses and outside taps do nothing, so only ivClose or the button closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rvRedPacket.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRedPacket.setAdapter(new RvRedPacketAdapter(getContext(), mHongBao.title, mHongBao.items));
        // Two or more entries get a fixed 168dp list height, while a single entry keeps the
        // layout's own height.
        if (mHongBao.items.size() >= 2) {
            ViewGroup.LayoutParams layoutParams = rvRedPacket.getLayoutParams();
            layoutParams.height = (int) CommonUtilsKt.dp2px(168, context);
            rvRedPacket.setLayoutParams(layoutParams);
        }
        // Types "1" and "2" get their own labels, and any other value, null included, gets the
        // third.
        if ("1".equals(hongBao.type)) {
            tvGetRedPacket.setText(com.dorronor.waimai.R.string.立即使用);
        } else if ("2".equals(hongBao.type)) {
            tvGetRedPacket.setText(com.dorronor.waimai.R.string.立即领取);
        } else {
            tvGetRedPacket.setText(com.dorronor.waimai.R.string.立即查看);
        }
        Glide.with(context).asBitmap().load(mHongBao.background).apply(new RequestOptions().priority(Priority.IMMEDIATE)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivBackground.setBackground(new BitmapDrawable(context.getResources(), resource));
                // Only this callback sets finishLoad, so until the bitmap arrives show() has no
                // visible effect; if show() was already called, calling it again here now reaches
                // super.show().
                finishLoad = true;
                if (isShow) {
                    show();
                }
            }
        });
        try {
            // The stored color lacks the leading #, e.g. "ff5a3c" becomes "#ff5a3c"; an unparsable
            // or null value (giving "#null") throws and falls back to transparent.
            llContent.setBackgroundColor(Color.parseColor("#" + hongBao.background_color));
        } catch (Exception e) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void show() {
        isShow = true;
        if (finishLoad) {
            super.show();
        }
    }

    @OnClick({com.ykuai.waimai.R.id.ivClose, com.dorronor.waimai.R.id.tvGetRedPacket})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ykuai.waimai.R.id.ivClose:
                dismiss();
                break;
            case com.dorronor.waimai.R.id.tvGetRedPacket:
                // Type "2" opens the login screen and "3" opens the url in WebViewActivity, while
                // other types only dismiss.
                if ("2".equals(mHongBao.type)) {
                    getContext().startActivity(Utils.getLoginIntent(getContext()));
                } else if ("3".equals(mHongBao.type)) {//跳转到url
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, mHongBao.url);
                    // getContext() may not be an Activity, and starting an activity from a
                    // non-Activity context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                dismiss();
                break;
        }
    }
}
