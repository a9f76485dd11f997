// Stand-in for XPopup's AttachPopupView (not served here): the content sits just below atView,
// aligned with its left edge, over a full-screen shadow.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public abstract class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    /** atView's left and bottom edges in decor coordinates. */
    protected int[] anchor(ViewGroup decor) {
        int[] a = new int[2], d = new int[2];
        if (atView == null) return a;
        atView.getLocationInWindow(a);
        decor.getLocationInWindow(d);
        return new int[]{a[0] - d[0], a[1] - d[1] + atView.getHeight()};
    }

    @Override
    protected void doLayout(ViewGroup decor) {
        int[] a = anchor(decor);
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = a[0];
        lp.topMargin = a[1];
    }
}
