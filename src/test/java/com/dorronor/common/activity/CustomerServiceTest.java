/*
 * Robolectric tests of the customer service screen against the stub server. One test taps the
 * first of three categories and follows a question to its answer. The other opens the service
 * group dialog and checks that choosing a group starts the chat for that group. A fresh activity
 * is built before each test, and rows are found through ChatTest's layout helpers.
 */
package com.dorronor.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.dialog.SelectServiceGroupDialog;
import com.dorronor.common.viewmodel.CustomerServiceViewModel;
import com.dorronor.testing.ServerTest;
import com.dorronor.waimai.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CustomerServiceTest extends ServerTest {
    private CustomerServiceActivity act;

    @Before
    public void open() {
        act = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
    }

    private RecyclerView list(int id) {
        return act.findViewById(id);
    }

    private String text(int list, int i, int id) {
        return ChatTest.text(ChatTest.item(list(list), i), id);
    }

    @Test
    public void categoryQuestionAndAnswer() {
        // The categories load asynchronously; before they arrive there is no row to tap.
        waitFor(() -> list(R.id.rvCate).getAdapter().getItemCount() == 3);
        ChatTest.item(list(R.id.rvCate), 0).performClick();
        // The tap adds two messages: the category's name as text, then a row listing its
        // questions.
        waitFor(() -> list(R.id.rvMessage).getAdapter().getItemCount() == 2);
        assertEquals("订单问题", text(R.id.rvMessage, 0, R.id.tv_text));
        LinearLayout rows = ChatTest.item(list(R.id.rvMessage), 1).findViewById(R.id.ll_container);
        // The first question is child 1 of the container.
        assertEquals("如何取消订单？", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // Tapping a question appends its answer as row 2.
        assertEquals("商家接单前可在订单详情中取消。", text(R.id.rvMessage, 2, R.id.tv_text));
    }

    @Test
    public void serviceGroupOpensChat() {
        CustomerServiceViewModel vm = new ViewModelProvider(act).get(CustomerServiceViewModel.class);
        // Waits until the view model holds the category list before opening the group dialog.
        waitFor(() -> vm.getCateList().getValue() != null);
        act.findViewById(R.id.tvTab1).performClick();
        SelectServiceGroupDialog dialog = (SelectServiceGroupDialog) ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.llContent);
        assertEquals("商城客服", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The chosen group's cate id "5" travels in the cateId extra.
        assertEquals("5", started.getStringExtra("cateId"));
        assertEquals(View.GONE, act.findViewById(R.id.tvCount).getVisibility());
    }
}
