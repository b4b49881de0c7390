package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.find.WorkDetailActivityTest.callsAndChats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDetailActivityTest {

    private static MasterDetailActivity page(int personId, String title) {
        return openShowing(MasterDetailActivity.class, new Intent().putExtra("personid", personId), title);
    }

    // An employer views a worker's card, calls him (the view of the number is counted) and chats.
    @Test
    public void employerCallsAndChatsWithWorker() {
        int worker = TestUsers.login("13800001301").getId();
        int personId = Postings.card("水电改造MD13", "101", "水电工", "13800001301");
        TestUsers.login("13800001302");

        callsAndChats(page(personId, "水电改造MD13"), "13800001301", worker);
        // The call was recorded on the card.
        MasterDetailActivity again = page(personId, "水电改造MD13");
        Backend.waitFor(() -> "1".equals(text(again, R.id.tv_reservation_num)));
    }

    // The quota: past the day's number of phone views, a viewer without a card gets the limit notice and dials nothing, even on retry.
    @Test
    public void phoneViewsPastDailyQuotaShowLimitNotice() {
        int[] cards = new int[11];
        for (int i = 0; i < cards.length; i++) {
            String mobile = "138000013" + (10 + i);
            TestUsers.login(mobile);
            cards[i] = Postings.card("木工师傅MD13Q" + i, "301", "木工", mobile);
        }
        TestUsers.login("13800001399");
        // The first ten numbers, viewed as MasterDetailActivity views them.
        for (int i = 0; i < 10; i++) Postings.viewPhone(cards[i]);

        MasterDetailActivity a = page(cards[10], "木工师傅MD13Q10");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Dialog limit = dialog();
        assertTrue(text(limit.getWindow().getDecorView(), R.id.tv_content).contains("10"));
        assertNull(shadowOf(a).getNextStartedActivity());
        limit.findViewById(R.id.btn_confirm).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Backend.waitFor(() -> dialog() != limit);
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
