// Stand-in for XPopup's popup base (not served here): a full-screen layer added to the activity's
// decor view, holding a dimming shadow (a tap on it dismisses) and the content inflated from
// getImplLayoutId(). onCreate() runs once, at the first show; back dismisses.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    protected final View shadowView;
    protected final View contentView;
    protected View atView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        shadowView = new View(context);
        shadowView.setBackgroundColor(0x7F000000);
        shadowView.setOnClickListener(v -> dismiss());
        addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false);
        contentView.setClickable(true);
        addView(contentView);
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || !isShow()) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        });
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public View getPopupContentView() {
        return contentView;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    /** Places shadowView and contentView; the default centres the content over a full shadow. */
    protected void doLayout(ViewGroup decor) {
        ((LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER;
    }

    public void show(View atView) {
        if (isShow()) return;
        this.atView = atView;
        Context c = getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        ViewGroup decor = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        doLayout(decor);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        if (!created) {
            created = true;
            onCreate();
        }
        onShow();
    }

    public void dismiss() {
        if (!isShow()) return;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }
}
