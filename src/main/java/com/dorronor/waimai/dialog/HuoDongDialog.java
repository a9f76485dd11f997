/*
 * Shows a non-cancelable activity pop-up for a HuodongBean, but holds back display until its
 * background image has loaded. The constructor inflates the layout, binds the views, fills the
 * list with the bean's items and starts the image load. show() and the load callback share the
 * isShow and finishLoad flags, so whichever of the two happens second actually displays the
 * dialog.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dorronor.common.adapter.RvActivityAdapter;
import com.dorronor.common.model.ActivityDataInfo;
import com.dorronor.common.utils.CommonUtilsKt;
import com.ykuai.waimai.R;

public class HuoDongDialog extends Dialog {

    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.ivBackground)
    ImageView ivBackground;
    @BindView(com.dorronor.waimai.R.id.rvRedPacket)
    RecyclerView rvRedPacket;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Set by show(). It tells the load callback that display was requested before the image
     * arrived.
     */
    private boolean isShow = false;
    /**
     * Set once the background bitmap is applied. Until then, show() only records the request.
     */
    private boolean finishLoad = false;
    private ActivityDataInfo.HuodongBean huodongBean;
    public HuoDongDialog(@NonNull Context context, ActivityDataInfo.HuodongBean huodongBean) {
        super(context, com.dorronor.waimai.R.style.AppTheme_RedPacketDialog);
        setContentView(com.dorronor.waimai.R.layout.dialog_activity_layout);
        ButterKnife.bind(this);
        this.huodongBean = huodongBean;
        // Back presses and outside touches are ignored, so the user closes the dialog through the
        // close image.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        rvRedPacket.setLayoutManager(new LinearLayoutManager(getContext()));
        RvActivityAdapter rvActivityAdapter = new RvActivityAdapter(getContext());
        rvActivityAdapter.addData(huodongBean.getItems());
        rvRedPacket.setAdapter(rvActivityAdapter);
        // Three or more items cap the list at 310 dp and let it scroll. Shorter lists keep the
        // layout height.
        if(huodongBean.getItems().size()>=3) {
            ViewGroup.LayoutParams layoutParams = rvRedPacket.getLayoutParams();
            layoutParams.height = (int)CommonUtilsKt.dp2px(310,context);
            rvRedPacket.setLayoutParams(layoutParams);
        }
        // Priority.IMMEDIATE puts this load ahead of normal Glide requests, since the dialog stays
        // hidden until the image arrives.
        Glide.with(context).asBitmap().load(huodongBean.getBackground()).apply(new RequestOptions().priority(Priority.IMMEDIATE)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ivBackground.setBackground(new BitmapDrawable(context.getResources(), resource));
                finishLoad = true;
                // Calling show() again now passes the finishLoad check and reaches Dialog.show().
                if(isShow){
                    show();
                }
            }
        });
        try {
            // An absent or malformed color makes parseColor throw, which leaves the content
            // background transparent.
            llContent.setBackgroundColor(Color.parseColor("#" + huodongBean.getBackground_color()));
        } catch (Exception e) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void show() {
        isShow = true;
        if(finishLoad) {
            super.show();
        }
    }
    @OnClick(R.id.ivClose)
    public void onClick(View view) {
        if (view.getId() == R.id.ivClose) {
            dismiss();
        }
    }
}
