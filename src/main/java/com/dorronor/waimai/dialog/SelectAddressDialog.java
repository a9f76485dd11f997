/*
 * Bottom sheet for picking a building and then one of its houses, with buildings in the left list
 * and the chosen building's houses in the right. The four-argument constructor works out which
 * rows to highlight from a prior choice. onCreate then sizes the window, and initView builds both
 * lists from that state. Tapping a house reports the current building and house to the
 * OnItemSelectListener and closes, so the listener must be set before a house is tapped.
 */
package com.dorronor.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.ItemAdapter;
import com.dorronor.waimai.model.AreaInfo;

import java.util.List;

public class SelectAddressDialog extends Dialog {
    @BindView(R.id.rvLeft)
    RecyclerView rvLeft;
    @BindView(R.id.rvRight)
    RecyclerView rvRight;
    @BindView(com.ykuai.waimai.R.id.tvCancel)
    TextView tvCancel;

    private List<AreaInfo.AddressBean> items;
    /**
     * selectAddress follows the left list and is what gets reported; it stays null when the list
     * is null or empty.
     */
    private AreaInfo.AddressBean selectAddress;
    private AreaInfo.AddressBean.HouseBean selectHouse;
    /**
     * These are the row indexes to highlight on open, and a house index of -1 means no house is
     * highlighted.
     */
    private int selectAddressPosition = 0;
    private int selectHousePosition = -1;
    private OnItemSelectListener onItemSelectListener;

    public SelectAddressDialog(Context context, int i) {
        super(context, R.style.custom_dialog2);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /**
     * Preselects the entries matching bean's a_id and houseBean's h_id. A null bean or a null or
     * empty list leaves the building at 0 and no house selected.
     */
    public SelectAddressDialog(Context context, List<AreaInfo.AddressBean> list, AreaInfo.AddressBean bean, AreaInfo.AddressBean.HouseBean houseBean) {
        this(context, 0);
        this.items = list;
        if (bean == null || list == null || list.size() <= 0) {
            return;
        }
        // If no a_id matches, selectAddressPosition stays 0 and the first building's houses are
        // searched next; e.g. a_ids A, B, C with bean B gives 1.
        for (int j = 0; j < list.size(); j++) {//判断当前楼栋是不是选中位置
            if (TextUtils.equals(list.get(j).getA_id(), bean.getA_id())) {
                selectAddressPosition = j;
                break;
            }
        }
        List<AreaInfo.AddressBean.HouseBean> children = list.get(selectAddressPosition).getHouse();
        //先判断已经选择的房间是不是空，再判断房间数组是不是空，再遍历
        if (houseBean != null && children != null && children.size() > 0) {
            // There is no break, so with duplicate h_ids the last match wins; if none match, the
            // index stays -1.
            for (int i = 0; i < children.size(); i++) {
                if (TextUtils.equals(children.get(i).getH_id(), houseBean.getH_id())) {
                    selectHousePosition = i;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_address_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The sheet takes half the display height, e.g. 960 px on a display 1920 px tall, at full
        // width and anchored to the bottom.
        params.height = getContext().getResources().getDisplayMetrics().heightPixels / 2;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        // Binding must come after setContentView so the ids exist in the window.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        rvLeft.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRight.setLayoutManager(new LinearLayoutManager(getContext()));


        final ItemAdapter<AreaInfo.AddressBean.HouseBean> rightAdapter = new ItemAdapter<>(getContext());
        // This index was found among the preselected building's houses, which are the ones loaded
        // just below.
        rightAdapter.setSelectIndex(selectHousePosition);
        if (items != null && items.size() > 0) {
            rightAdapter.addData(items.get(selectAddressPosition).getHouse());
            selectAddress = items.get(selectAddressPosition);
        }

        ItemAdapter<AreaInfo.AddressBean> leftAdapter = new ItemAdapter<>(getContext());
        leftAdapter.setSelectIndex(selectAddressPosition);
        leftAdapter.addData(items);
        // Switching building clears the house highlight, so any of its houses can be tapped, and
        // reloads the right list. selectHouse is left as it was.
        leftAdapter.setOnItemClickListener((position, data) -> {
            selectAddress = data;
            rightAdapter.clearData();
            rightAdapter.setSelectIndex(-1);
            rightAdapter.addData(selectAddress.getHouse());
            rightAdapter.notifyDataSetChanged();
        });
        rvLeft.setAdapter(leftAdapter);

        rvRight.setAdapter(rightAdapter);
        // The reported building is whichever was last tapped on the left, or the preselected one
        // if the left list was never tapped.
        rightAdapter.setOnItemClickListener((position, data) -> {
            selectHouse = data;
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect(selectAddress, selectHouse);
            }
            // Dismisses even with no listener set, in which case the choice goes nowhere.
            dismiss();
        });

        tvCancel.setOnClickListener(view -> dismiss());
    }


    public interface OnItemSelectListener {
        void onItemSelect(AreaInfo.AddressBean selectAddress, AreaInfo.AddressBean.HouseBean selectHouse);
    }
}
