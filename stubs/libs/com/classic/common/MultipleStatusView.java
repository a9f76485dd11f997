// Stand-in for MultipleStatusView (not served here): shows its own children (the content), or
// in their place a centred empty/error text; a tap on that text calls the retry listener.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Only the content, empty and error states exist in this stub. The library also has loading and
 * no-network states, and builds its empty and error views from layouts rather than a plain text.
 */
public class MultipleStatusView extends FrameLayout {
    private TextView mStatusView;
    private View.OnClickListener mOnRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(View.OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        show("暂无数据");
    }

    public void showError() {
        show("加载失败，点击重试");
    }

    private void show(String status) {
        if (status != null && mStatusView == null) {
            mStatusView = new TextView(getContext());
            mStatusView.setGravity(Gravity.CENTER);
            mStatusView.setOnClickListener(v -> {
                if (mOnRetryClickListener != null) mOnRetryClickListener.onClick(v);
            });
            addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mStatusView != null) mStatusView.setText(status);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility((v == mStatusView) == (status != null) ? VISIBLE : GONE);
        }
    }
}
