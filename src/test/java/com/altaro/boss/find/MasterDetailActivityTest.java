package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDetailActivityTest {

    private static MasterDetailActivity open(int personId, String title) {
        MasterDetailActivity a = Robolectric.buildActivity(MasterDetailActivity.class,
                new Intent().putExtra("personid", personId)).setup().get();
        Screen.waitFor(a, title);
        return a;
    }

    // Job 13: an employer views a worker's card, calls him (the view of the number is counted) and chats.
    @Test
    public void employerCallsAndChatsWithWorker() throws Exception {
        int worker = Publish.login("13800001301");
        int personId = Publish.card("水电改造MD13", "101", "水电工", "13800001301");
        Publish.login("13800001302");

        MasterDetailActivity a = open(personId, "水电改造MD13");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001301", dial.getDataString());

        a.findViewById(R.id.ll_reservation_immediately).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(worker, chat.getIntExtra("otherid", -1));

        // The call was recorded on the card.
        MasterDetailActivity again = open(personId, "水电改造MD13");
        Backend.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_reservation_num)).getText().toString()));
    }
}
