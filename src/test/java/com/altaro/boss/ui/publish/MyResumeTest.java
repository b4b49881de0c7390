package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditResumeActivity;
import com.altaro.boss.ui.activity.MyResumeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyResumeTest {

    static Map<String, Object> record(String kind, int id) {
        return Backend.server().records(kind).stream().filter(r -> ((Number) r.get("id")).intValue() == id).findFirst().get();
    }

    /** The row of the list whose text shows this title, as the list's adapter draws it. */
    static View row(ListView list, String title) {
        Backend.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (containing(list.getAdapter().getView(i, null, list), title) != null) return true;
            return false;
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (containing(v, title) != null) return v;
        }
        return null;
    }

    // Job 25: Me -> my cards: the published card is listed as published; refresh it (the day's
    // quota is shown), then hide it.
    @Test
    public void refreshesAndHidesMyCard() {
        TestUsers.login("13800025001");
        int id = Postings.card("瓦工十五年MR25", "13800025001");

        MyResumeActivity screen = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_my_resume);
        View row = row(list, "瓦工十五年MR25");
        assertEquals(screen.getString(R.string.boss_status_passed), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        row.findViewById(R.id.tv_refresh).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog can = ShadowDialog.getLatestDialog();
        assertNotNull(can.findViewById(R.id.tv_tips_can_refresh));
        can.findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> Backend.server().records("event").stream()
                .anyMatch(e -> "refresh.person".equals(e.get("type")) && String.valueOf(id).equals(String.valueOf(e.get("themeId")))));
        MyResumeActivity again = next(screen, MyResumeActivity.class);

        row(again.findViewById(R.id.list_my_resume), "瓦工十五年MR25").findViewById(R.id.tv_hide).performClick();
        Backend.waitFor(() -> "9".equals(String.valueOf(record("person", id).get("status"))));
    }

    // Job 25, edit: my cards -> edit -> a new title submitted for review; the screen closes.
    @Test
    public void editsMyCard() {
        TestUsers.login("13800025002");
        int id = Postings.card("水电安装ER25", "13800025002");
        MyResumeActivity screen = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
        row(screen.findViewById(R.id.list_my_resume), "水电安装ER25").findViewById(R.id.tv_edit).performClick();

        EditResumeActivity edit = next(screen, EditResumeActivity.class);
        type(edit, R.id.et_title, "水电安装维修ER25");
        click(edit, R.id.btn_submit_verify);
        Backend.waitFor(edit::isFinishing);
        assertEquals("水电安装维修ER25", record("person", id).get("title"));
        assertEquals("湖滨南路2号", record("person", id).get("conDetailAddr"));
    }
}
