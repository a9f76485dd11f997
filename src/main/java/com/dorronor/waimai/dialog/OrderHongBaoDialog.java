/*
 * Shows a dialog with a formatted count text, a submit image and a close image, animating its
 * rl_hongbao panel in on show and out on dismiss. onCreate inflates and binds the views and fills
 * in the text. show() then starts the entry animation, and dismiss() defers the real close until
 * the exit animation ends or is cancelled. Submit clicks are forwarded to the listener registered
 * with setOnClickListener.
 */
package com.dorronor.waimai.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorronor.common.dialog.actionsheet.BaseAnimatorSet;
import com.dorronor.common.dialog.actionsheet.ZoomOutBottomExit;
import com.dorronor.common.utils.LogUtil;
import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.R;

public class OrderHongBaoDialog extends Dialog {
    @BindView(R.id.tv_hongbaonum)
    TextView tvHongbaonum;
    @BindView(R.id.rl_hongbao)
    RelativeLayout rlHongbao;
    @BindView(R.id.iv_hongbao_submit)
    ImageView ivHongbaoSubmit;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_hongbao)
    ImageView ivHongbao;
    private Context context;
    private String mHongBaoNum;
    private OnClickListener listener;

    public OrderHongBaoDialog(@NonNull Context context, String hongbaoNum) {
        super(context, R.style.Dialog);
        this.context = context;
        mHongBaoNum = hongbaoNum;
        LogUtil.i(hongbaoNum);
    }

    @OnClick({R.id.iv_hongbao_submit, R.id.iv_close})
    public void onViewClicked(View view) {
        // Clicks for which Utils.isFastDoubleClick() reports a rapid repeat are ignored, on top of
        // the binding's own debouncing.
        if(!Utils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.iv_hongbao_submit:
                    // With no listener registered, submit clicks do nothing.
                    if (listener != null) {
                        listener.click();
                    }
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    }

    public interface OnClickListener {
        void click();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_hongbao_layout);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        // mHongBaoNum is inserted as the argument of the R.string.获得红包 format string.
        tvHongbaonum.setText(String.format(context.getString(R.string.获得红包), mHongBaoNum));
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on first display, so rlHongbao is bound before the animation
        // touches it.
        super.show();
        animation(1000);
    }

    @Override
    public void dismiss() {
        // The exit animation plays on rlHongbao first. The dialog really closes only from its end
        // or cancel callback, through superDismiss.
        new ZoomOutBottomExit().listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(rlHongbao);
    }

    /**
     * Calls Dialog.dismiss() directly, skipping the exit animation that the overridden dismiss()
     * plays.
     */
    public void superDismiss() {
        super.dismiss();
    }

    private void animation(int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Opacity rises from 0 to 1 in the first third of the progress and then holds. Scale
        // overshoots from 0.5 to 1.05, dips to 0.95 and settles at 1, which gives a bounce. The
        // four values of each animator are spread evenly over the 1000 ms passed from show().
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rlHongbao, "alpha", 0.0f, 1, 1, 1)
                .setDuration(duration);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rlHongbao, "scaleX", 0.5f, 1.05f, 0.95f, 1)
                .setDuration(duration);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rlHongbao, "scaleY", 0.5f, 1.05f, 0.95f, 1)
                .setDuration(duration);
        animatorSet.playTogether(alpha,
                scaleX,
                scaleY);
        animatorSet.start();
    }
}
