package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.find.WorkDetailActivityTest.callAsksToAuthenticate;
import static com.altaro.boss.find.WorkDetailActivityTest.callsAndChats;

import android.content.Intent;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private static OrderDetailActivity page(int orderId, String name) {
        return openShowing(OrderDetailActivity.class, new Intent().putExtra("orderid", orderId), name);
    }

    // A seller calls the buyer of a purchase order and chats with him; the call is counted.
    @Test
    public void sellerCallsAndChatsWithBuyer() {
        int buyer = TestUsers.login("13800001901").getId();
        int orderId = Postings.order("求购乳胶漆OD19", "13", "涂料", "13800001901", true);
        TestUsers.login("13800001902");

        callsAndChats(page(orderId, "求购乳胶漆OD19"), "13800001901", buyer);
        OrderDetailActivity again = page(orderId, "求购乳胶漆OD19");
        Backend.waitFor(() -> "1".equals(text(again, R.id.tv_reservation_num)));
    }

    // The rule: a phone shown to authenticated users only is not dialled for others; they are sent to authenticate.
    @Test
    public void phoneForAuthenticatedOnlyAsksToAuthenticate() {
        TestUsers.login("13800001903");
        int orderId = Postings.order("求购电线OD19", "32", "电线管材", "13800001903", false);
        TestUsers.login("13800001904");
        callAsksToAuthenticate(page(orderId, "求购电线OD19"));
    }
}
