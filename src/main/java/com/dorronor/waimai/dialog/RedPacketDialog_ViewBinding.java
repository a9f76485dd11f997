/*
 * Looks up the five RedPacketDialog views in its window or in a given root view and assigns them
 * to the dialog's fields. Taps on ivClose and tvGetRedPacket are routed to the dialog's onClick
 * with the tapped view. unbind clears the fields and both listeners and may run only once.
 */
package com.dorronor.waimai.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ykuai.waimai.R;

/**
 * ivClose, ivBackground and llContent use ids from com.ykuai.waimai.R, while rvRedPacket and
 * tvGetRedPacket use com.dorronor.waimai.R. All five must be found in the same layout or binding
 * throws.
 */
public class RedPacketDialog_ViewBinding implements Unbinder {
    private RedPacketDialog target;

    /**
     * Both click views are held so unbind can detach their listeners.
     */
    private View view7f0902e0;
    private View view7f09080e;

    public RedPacketDialog_ViewBinding(RedPacketDialog target) {
        // This form searches the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RedPacketDialog_ViewBinding(final RedPacketDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
        target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
        view7f0902e0 = view;
        // Debouncing drops rapid repeat taps; p0 is the tapped view, which onClick switches on by
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
        target.rvRedPacket = Utils.findRequiredViewAsType(source, com.dorronor.waimai.R.id.rvRedPacket, "field 'rvRedPacket'", RecyclerView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
        view = Utils.findRequiredView(source, com.dorronor.waimai.R.id.tvGetRedPacket, "field 'tvGetRedPacket' and method 'onClick'");
        target.tvGetRedPacket = Utils.castView(view, com.dorronor.waimai.R.id.tvGetRedPacket, "field 'tvGetRedPacket'", TextView.class);
        view7f09080e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RedPacketDialog target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
        target.ivBackground = null;
        target.rvRedPacket = null;
        target.llContent = null;
        target.tvGetRedPacket = null;

        // Removing the listeners means the views no longer reach back to the dialog through the
        // anonymous listeners, which capture target.
        view7f0902e0.setOnClickListener(null);
        view7f0902e0 = null;
        view7f09080e.setOnClickListener(null);
        view7f09080e = null;
    }
}
