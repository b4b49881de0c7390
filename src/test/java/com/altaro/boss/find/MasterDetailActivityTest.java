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
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.SettingsCallback;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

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

    // Job 13 (quota): past the day's number of phone views, a viewer without a card gets the limit notice and dials only on confirming it.
    @Test
    public void phoneViewsPastDailyQuotaShowLimitNotice() throws Exception {
        int[] cards = new int[11];
        for (int i = 0; i < cards.length; i++) {
            String mobile = "138000013" + (10 + i);
            Publish.login(mobile);
            cards[i] = Publish.card("木工师傅MD13Q" + i, "301", "木工", mobile);
        }
        Publish.login("13800001399");
        // The first ten numbers, viewed as MasterDetailActivity views them.
        for (int i = 0; i < 10; i++) {
            final AtomicReference<String> sign = new AtomicReference<>();
            BossApi.getInstance().postTelLimitRequest(RuntimeEnvironment.getApplication(), cards[i], new SettingsCallback() {
                @Override
                public void onSettingLoaded(String phone, String message) {
                    sign.set("success");
                }

                @Override
                public void onSettingSaved(String phone, String message) {
                    sign.set("limit");
                }

                @Override
                public void onFailure(String error) {
                    sign.set(error);
                }
            }, null);
            Backend.waitFor(() -> sign.get() != null);
            assertEquals("success", sign.get());
        }

        MasterDetailActivity a = open(cards[10], "木工师傅MD13Q10");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) limit.findViewById(R.id.tv_content)).getText().toString().contains("10"));
        assertNull(shadowOf(a).getNextStartedActivity());
        limit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("tel:13800001320", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
