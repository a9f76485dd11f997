/*
 * Builds one equal-width tab per config item, each a 22dp icon above a title, and tracks the
 * selected tab. A tap records the current tab as previous, selects the tapped one, then tells the
 * listener; restoreStated can go back to that previous tab and reset goes to the first.
 * getFragments walks the same items in the same order, so fragment i pairs with tab i.
 */
package com.dorronor.waimai.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dorronor.common.fragment.CommonOrderListFragment;
import com.dorronor.mall.fragment.WebFragment;
import com.dorronor.waimai.home.fragment.NewHomeFragment;
import com.dorronor.waimai.mine.fragment.NewMineFragment;
import com.dorronor.waimai.model.AppFooterBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bottom bar: one tab per item of the server's footer config (home, order, ucenter, or a web link), each with
 * its fragment. It starts with the home, order and mine tabs, which an empty config keeps.
 */
public class AppBottomBar extends LinearLayout {
    /**
     * Called after the tapped tab is already selected, with its index and config item.
     */
    public interface OnItemClickListener {
        boolean onClick(View v, int index, AppFooterBean.ConfigBean.ContentBean content);
    }

    private OnItemClickListener listener;
    private List<AppFooterBean.ConfigBean.ContentBean> items = new ArrayList<>();
    private int selected;
    /**
     * The tab selected before the last tap, returned to by restoreStated.
     */
    private int previous;

    public AppBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        AppFooterBean.ConfigBean config = new AppFooterBean.ConfigBean();
        config.content = Arrays.asList(new AppFooterBean.ConfigBean.ContentBean("首页", "home"),
                new AppFooterBean.ConfigBean.ContentBean("订单", "order"), new AppFooterBean.ConfigBean.ContentBean("我的", "ucenter"));
        setItemList(config);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * content must not be null, since its size is read; the old tabs are removed before the new
     * ones are added.
     */
    public void setItemList(AppFooterBean.ConfigBean config) {
        items = config.content;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click lambda keeps its own index.
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(getContext()), new LayoutParams(dp(22), dp(22)));
            TextView title = new TextView(getContext());
            title.setText(items.get(i).title);
            tab.addView(title);
            tab.setOnClickListener(v -> {
                // Saved before select overwrites selected, so restoreStated can undo this tap.
                previous = selected;
                select(index);
                if (listener != null) listener.onClick(v, index, items.get(index));
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    /** One fragment per tab, in the bar's order; the first is the home tab. */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (AppFooterBean.ConfigBean.ContentBean item : items) {
            // Any type other than home, order and ucenter becomes a web page of the item's link,
            // or of an empty string when it has none.
            if ("home".equals(item.type)) fragments.add(new NewHomeFragment());
            else if ("order".equals(item.type)) fragments.add(new CommonOrderListFragment());
            else if ("ucenter".equals(item.type)) fragments.add(new NewMineFragment());
            else fragments.add(WebFragment.Companion.newInstance(item.link == null ? "" : item.link));
        }
        return fragments;
    }

    public void reset() {
        select(0);
    }

    public void restoreStated() {
        select(previous);
    }

    /**
     * Relies on child i being the tab built for items[i], with the icon at index 0 and the title
     * at index 1.
     */
    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            AppFooterBean.ConfigBean.ContentBean item = items.get(i);
            tab.setSelected(i == index);
            ((TextView) tab.getChildAt(1)).setTextColor(i == index ? Color.parseColor("#FF6600") : Color.parseColor("#666666"));
            String icon = i == index ? item.icon_selected : item.icon;
            // A null or empty URL leaves whatever image the view already shows.
            if (icon != null && !icon.isEmpty()) Glide.with(this).load(icon).into((ImageView) tab.getChildAt(0));
        }
    }

    private int dp(int dp) {
        // At density 2.0, 22dp gives 44 pixels; the cast drops any fraction.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
