// Stand-in for XPopup's early XPopup.get(context) API (not served here): shows a BasePopupView,
// optionally attached to a view; dismiss() closes the one last shown.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

import java.lang.ref.WeakReference;

public class XPopup {
    private static WeakReference<BasePopupView> shown = new WeakReference<>(null);
    private BasePopupView popupView;
    private View atView;

    public static XPopup get(Context context) {
        return new XPopup();
    }

    public XPopup asCustom(BasePopupView popupView) {
        this.popupView = popupView;
        return this;
    }

    public XPopup atView(View view) {
        atView = view;
        return this;
    }

    public void show() {
        BasePopupView last = shown.get();
        if (last != null && last != popupView) last.dismiss();
        popupView.show(atView);
        shown = new WeakReference<>(popupView);
    }

    public void dismiss() {
        BasePopupView last = shown.get();
        if (last != null) last.dismiss();
    }
}
