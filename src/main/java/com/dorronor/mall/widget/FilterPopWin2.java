/*
 * Three pairs of title and code lists feed three tag groups, which are built once in onCreate. The
 * selected array holds one code per group, and mark() repaints every tag by comparing its tag code
 * with that group's selection. The list setters must be called before the popup is created,
 * because fill runs only from onCreate and later list changes add no tags.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.waimai.R;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Category, type and booking filters below the tab bar: one choice per group (a second tap drops it);
 * confirm hands the chosen codes ("" when none) to the listener, reset drops all.
 */
public class FilterPopWin2 extends PartShadowPopupView {
    public interface OnFilterListener {
        void onFilter(String cate, String type, String yuyue);
    }

    /**
     * Group index 0, 1 and 2 picks the cate, type and yuyue container, both here and in selected.
     */
    private static final int[] GROUPS = {R.id.flCate, R.id.flType, R.id.flYuyue};
    /**
     * Titles and codes pair by index, so each data list must be at least as long as its title
     * list, or fill throws.
     */
    private List<String> filterCateTitle = new ArrayList<>(), filterCateData = new ArrayList<>();
    private List<String> filterTypeTitle = new ArrayList<>(), filterTypeData = new ArrayList<>();
    private List<String> filterYuyueTitle = new ArrayList<>(), filterYuyueData = new ArrayList<>();
    /**
     * An empty string means no choice in that group.
     */
    private final String[] selected = {"", "", ""};
    private OnFilterListener listener;

    public FilterPopWin2(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.mall_pop_filter;
    }

    @Override
    protected void onCreate() {
        fill(0, filterCateTitle, filterCateData);
        fill(1, filterTypeTitle, filterTypeData);
        fill(2, filterYuyueTitle, filterYuyueData);
        // Reset only clears and repaints; it does not call the listener.
        findViewById(R.id.tvReset).setOnClickListener(v -> {
            Arrays.fill(selected, "");
            mark();
        });
        findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            if (listener != null) listener.onFilter(selected[0], selected[1], selected[2]);
        });
        // Repainting after the tags are built makes a choice set before onCreate, such as through
        // setSelectedCate, show at once.
        mark();
    }

    private void fill(int group, List<String> titles, List<String> data) {
        ViewGroup fl = findViewById(GROUPS[group]);
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_search_tag_layout, fl, false);
            String code = data.get(i);
            tv.setText(titles.get(i));
            tv.setTag(code);
            tv.setOnClickListener(v -> {
                // Example: tapping code 3 while 3 is chosen clears the group; tapping it while 5
                // is chosen switches the group to 3.
                selected[group] = code.equals(selected[group]) ? "" : code;
                mark();
            });
            fl.addView(tv);
        }
    }

    private void mark() {
        for (int g = 0; g < GROUPS.length; g++) {
            ViewGroup fl = findViewById(GROUPS[g]);
            for (int i = 0; i < fl.getChildCount(); i++) {
                View c = fl.getChildAt(i);
                c.setSelected(selected[g].equals(c.getTag()));
            }
        }
    }

    /**
     * group must be 0 to 2; unlike setSelectedCate, this repaints immediately.
     */
    public void setSelected(int group, String code) {
        selected[group] = code;
        mark();
    }

    /**
     * Does not repaint. Set before onCreate, it shows through onCreate's mark(); set later, the
     * tags update only on the next tap, reset or setSelected.
     */
    public void setSelectedCate(String cateId) {
        selected[0] = cateId;
    }

    public List<String> getFilterCateTitle() {
        return filterCateTitle;
    }

    /**
     * Stores the given list object itself, and it only produces tags if set before onCreate.
     */
    public void setFilterCateTitle(List<String> filterCateTitle) {
        this.filterCateTitle = filterCateTitle;
    }

    public List<String> getFilterCateData() {
        return filterCateData;
    }

    public void setFilterCateData(List<String> filterCateData) {
        this.filterCateData = filterCateData;
    }

    public List<String> getFilterTypeTitle() {
        return filterTypeTitle;
    }

    public void setFilterTypeTitle(List<String> filterTypeTitle) {
        this.filterTypeTitle = filterTypeTitle;
    }

    public List<String> getFilterTypeData() {
        return filterTypeData;
    }

    public void setFilterTypeData(List<String> filterTypeData) {
        this.filterTypeData = filterTypeData;
    }

    public List<String> getFilterYuyueTitle() {
        return filterYuyueTitle;
    }

    public void setFilterYuyueTitle(List<String> filterYuyueTitle) {
        this.filterYuyueTitle = filterYuyueTitle;
    }

    public List<String> getFilterYuyueData() {
        return filterYuyueData;
    }

    public void setFilterYuyueData(List<String> filterYuyueData) {
        this.filterYuyueData = filterYuyueData;
    }

    /**
     * Confirm only calls this listener; without one it does nothing, and the shown code never
     * dismisses the popup itself.
     */
    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }
}
