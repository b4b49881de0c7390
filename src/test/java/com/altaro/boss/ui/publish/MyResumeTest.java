/*
 * Robolectric tests of the user's own cards screen: a card is posted through Postings, then
 * refreshed, hidden or edited from its row in MyResumeActivity, and the backend records are polled
 * until the change lands. refreshed, the shared wait for a refresh event, is also called from the
 * order and shop tests.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Backend.record;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditResumeActivity;
import com.altaro.boss.ui.activity.MyResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyResumeTest {

    /** Waits until the backend has recorded the refresh of this kind by the given field. */
    static void refreshed(String kind, String field, int value) {
        // Polls the event records whose field equals value until one has type "refresh." + kind;
        // for example refreshed("person", "themeId", 7) waits for a "refresh.person" event with
        // themeId 7.
        Backend.waitFor(() -> Backend.records("event", field, value).stream().anyMatch(e -> ("refresh." + kind).equals(e.get("type"))));
    }

    // Me -> my cards: the published card is listed as published; refresh it (the day's
    // quota is shown), then hide it.
    @Test
    public void refreshesAndHidesMyCard() {
        TestUsers.login("13800025001");
        int id = Postings.card("瓦工十五年MR25", "13800025001");

        MyResumeActivity screen = open(MyResumeActivity.class);
        ListView list = screen.findViewById(R.id.list_my_resume);
        View row = waitForRow(list, "瓦工十五年MR25");
        // A freshly posted card is listed with the passed status, so the refresh and hide controls
        // on its row are expected to work.
        assertEquals(screen.getString(R.string.boss_status_passed), text(row, R.id.tv_status));

        row.findViewById(R.id.tv_refresh).performClick();
        // The refresh dialog must show the can-refresh tip, the day's remaining count, before it
        // is confirmed.
        Dialog can = dialog();
        assertNotNull(can.findViewById(R.id.tv_tips_can_refresh));
        can.findViewById(R.id.btn_confirm).performClick();
        refreshed("person", "themeId", id);
        // A confirmed refresh starts a new MyResumeActivity; the hide is done on that screen's
        // list, not on the first one.
        MyResumeActivity again = next(screen, MyResumeActivity.class);

        waitForRow(again.findViewById(R.id.list_my_resume), "瓦工十五年MR25").findViewById(R.id.tv_hide).performClick();
        // Hiding is done when the card's status reaches "9".
        Backend.waitFor(() -> "9".equals(String.valueOf(record("person", id).get("status"))));
    }

    // Edit: my cards -> edit -> a new title submitted for review; the screen closes.
    @Test
    public void editsMyCard() {
        TestUsers.login("13800025002");
        int id = Postings.card("水电安装ER25", "13800025002");
        MyResumeActivity screen = open(MyResumeActivity.class);
        waitForRow(screen.findViewById(R.id.list_my_resume), "水电安装ER25").findViewById(R.id.tv_edit).performClick();

        EditResumeActivity edit = next(screen, EditResumeActivity.class);
        type(edit, R.id.et_title, "水电安装维修ER25");
        click(edit, R.id.btn_submit_verify);
        // Waits for the edit screen to finish so the save has been sent before the card record is
        // read.
        Backend.waitFor(edit::isFinishing);
        assertEquals("水电安装维修ER25", record("person", id).get("title"));
        // A field the test did not touch must still hold its value after the edited card is saved.
        assertEquals("湖滨南路2号", record("person", id).get("conDetailAddr"));
    }
}
