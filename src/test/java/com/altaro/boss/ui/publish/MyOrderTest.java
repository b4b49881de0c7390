package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static com.altaro.boss.ui.publish.MyResumeTest.record;
import static com.altaro.boss.ui.publish.MyResumeTest.row;

import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    // Job 29: Me -> my purchase orders: refresh the order, then confirm the goods were received.
    @Test
    public void refreshesAnOrderAndConfirmsReceipt() {
        int userId = TestUsers.login("13800029001").getId();
        int id = Postings.order("乳胶漆MO29", "13800029001");

        MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_my_order);
        row(list, "乳胶漆MO29").findViewById(R.id.tv_refresh).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> Backend.server().records("event").stream().anyMatch(e -> "refresh.order".equals(e.get("type"))
                && String.valueOf(id).equals(String.valueOf(e.get("themeId")))));

        row(list, "乳胶漆MO29").findViewById(R.id.tv_has_receive).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "4".equals(String.valueOf(record("order", id).get("status"))));
        // The list reloads and the order now shows under the history message.
        Backend.waitFor(() -> row(list, "乳胶漆MO29").findViewById(R.id.tv_history_message).getVisibility() == android.view.View.VISIBLE);
    }
}
