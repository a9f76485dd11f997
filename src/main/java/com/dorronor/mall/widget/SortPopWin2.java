/*
 * Shows a popup with one tappable row per entry of sortTitle, each paired by index with the key in
 * sortDataList. Subclasses fill both lists through the setters and may wrap the listener. The rows
 * are built once, in onCreate, so both lists must be set before the popup is first created. The
 * listener is read at tap time, so it can be set or changed later.
 */
package com.dorronor.mall.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorronor.waimai.R;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.List;

/** The sort choices below the tab bar: a tap hands the title and its sort key to the listener. */
public class SortPopWin2 extends PartShadowPopupView {
    public interface OnSortListener {
        void onSort(String title, String sort);
    }

    /**
     * Titles and keys are matched by index, so sortDataList needs at least as many entries as
     * sortTitle, or get(i) throws while building the rows.
     */
    private List<String> sortTitle = new ArrayList<>();
    private List<String> sortDataList = new ArrayList<>();
    private OnSortListener listener;

    public SortPopWin2(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.mall_pop_sort;
    }

    @Override
    protected void onCreate() {
        ViewGroup ll = findViewById(R.id.llSort);
        for (int i = 0; i < sortTitle.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.mall_item_sort, ll, false);
            String title = sortTitle.get(i), sort = sortDataList.get(i);
            tv.setText(title);
            // Each row captures its own title and key, so a tap reports that row's pair even if
            // the lists are replaced afterwards.
            tv.setOnClickListener(v -> {
                if (listener != null) listener.onSort(title, sort);
            });
            ll.addView(tv);
        }
    }

    public List<String> getSortTitle() {
        return sortTitle;
    }

    public void setSortTitle(List<String> sortTitle) {
        // These setters replace the list reference; a list set after onCreate does not change the
        // rows already built.
        this.sortTitle = sortTitle;
    }

    public List<String> getSortDataList() {
        return sortDataList;
    }

    public void setSortDataList(List<String> sortDataList) {
        this.sortDataList = sortDataList;
    }

    public void setListener(OnSortListener listener) {
        this.listener = listener;
    }
}
