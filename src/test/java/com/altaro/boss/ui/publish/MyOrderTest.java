package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.Backend.record;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditOrderFirstActivity;
import com.altaro.boss.ui.activity.EditOrderSecondActivity;
import com.altaro.boss.ui.activity.MyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    // Me -> my purchase orders: refresh the order, then confirm the goods were received.
    @Test
    public void refreshesAnOrderAndConfirmsReceipt() {
        int userId = TestUsers.login("13800029001").getId();
        int id = Postings.order("乳胶漆MO29", "13800029001");

        MyOrderActivity screen = open(MyOrderActivity.class);
        ListView list = screen.findViewById(R.id.list_my_order);
        waitForRow(list, "乳胶漆MO29").findViewById(R.id.tv_refresh).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();
        MyResumeTest.refreshed("order", "themeId", id);

        waitForRow(list, "乳胶漆MO29").findViewById(R.id.tv_has_receive).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> "4".equals(String.valueOf(record("order", id).get("status"))));
        // The list reloads and the order now shows under the history message.
        Backend.waitFor(() -> waitForRow(list, "乳胶漆MO29").findViewById(R.id.tv_history_message).getVisibility() == android.view.View.VISIBLE);
    }

    // Edit: my orders -> edit -> a new quantity, then the contact step; the order is saved.
    @Test
    public void editsAnOrder() {
        TestUsers.login("13800029002");
        int id = Postings.order("木地板EO29", "13800029002");
        main(); // the app's start-up fills the unit words
        MyOrderActivity screen = open(MyOrderActivity.class);
        waitForRow(screen.findViewById(R.id.list_my_order), "木地板EO29").findViewById(R.id.tv_edit).performClick();

        EditOrderFirstActivity first = next(screen, EditOrderFirstActivity.class);
        type(first, R.id.et_goods_num, "35");
        // The edit screen shows the order's unit, so the user needn't pick it again.
        assertEquals("平方米", text(first, R.id.tv_unit_word));
        click(first, R.id.btn_submit);
        EditOrderSecondActivity second = next(first, EditOrderSecondActivity.class);
        click(second, R.id.btn_submit);
        Backend.waitFor(second::isFinishing);
        assertEquals("35", String.valueOf(record("order", id).get("shopNum")));
        assertEquals("木地板EO29", record("order", id).get("shopName"));
        assertEquals("11", record("order", id).get("tagCode"));
        assertEquals("平方米", record("order", id).get("unitWord"));
        assertEquals("13800029002", record("order", id).get("shopTel"));
    }
}
