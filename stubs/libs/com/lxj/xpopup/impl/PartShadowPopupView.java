// Stand-in for XPopup's PartShadowPopupView (not served here): full-width content just below
// atView; the shadow covers only the screen below atView, and touches above it pass through.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.AttachPopupView;

public abstract class PartShadowPopupView extends AttachPopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void doLayout(ViewGroup decor) {
        super.doLayout(decor);
        int top = anchor(decor)[1];
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.leftMargin = 0;
        ((LayoutParams) shadowView.getLayoutParams()).topMargin = top;
    }
}
