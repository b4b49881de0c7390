package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private static OrderDetailActivity open(int orderId, String name) {
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", orderId)).setup().get();
        Screen.waitFor(a, name);
        return a;
    }

    // Job 19: a seller calls the buyer of a purchase order and chats with him; the call is counted.
    @Test
    public void sellerCallsAndChatsWithBuyer() throws Exception {
        int buyer = Publish.login("13800001901");
        int orderId = Publish.order("求购乳胶漆OD19", "13", "涂料", "13800001901", true);
        Publish.login("13800001902");

        OrderDetailActivity a = open(orderId, "求购乳胶漆OD19");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001901", dial.getDataString());

        a.findViewById(R.id.ll_reservation_immediately).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(buyer, chat.getIntExtra("otherid", -1));

        OrderDetailActivity again = open(orderId, "求购乳胶漆OD19");
        Backend.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_reservation_num)).getText().toString()));
    }

    // Job 19 (rule): a phone shown to authenticated users only is not dialled for others; they are sent to authenticate.
    @Test
    public void phoneForAuthenticatedOnlyAsksToAuthenticate() throws Exception {
        Publish.login("13800001903");
        int orderId = Publish.order("求购电线OD19", "32", "电线管材", "13800001903", false);
        Publish.login("13800001904");

        OrderDetailActivity a = open(orderId, "求购电线OD19");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(AuthManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
