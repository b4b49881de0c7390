/*
 * Follows a pushed work request from creation to clearing. A worker card and a matching request
 * are made under two logins. The worker, logged in last, then opens the message centre, its push
 * row, the pushed list and a work detail. Checks read the adapters' data and the backend's push
 * and work records.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.model.LayoutInfo;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.PushWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.ui.adapter.MessageCenterAdapter;
import com.altaro.boss.ui.adapter.RecommendPushAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushWorkTest {

    // A new work request matching a worker's card is pushed; the message centre marks it new, the push list shows it and opens it, and clearing empties it.
    @Test
    public void pushedWorkIsListedOpenedAndCleared() {
        // A worker card of work type 102, then a work request of that type by another user.
        int worker = TestUsers.login("13800040001").getId();
        Postings.card("电工", "13800040001");
        TestUsers.login("13800040002");
        Postings.work("job40 急招电工", "13800040002");
        // The worker logs in again before any screen opens, since the request was made as the
        // second user.
        TestUsers.login("13800040001");

        MessageCenterActivity centre = open(MessageCenterActivity.class);
        ListView rows = centre.findViewById(R.id.list_message_center);
        MessageCenterAdapter centreAdapter = adapter(rows);
        // Row 2 is the push notice, with noticeType 4; the index is fixed, so the centre's row
        // order must not change.
        assertEquals(4, centreAdapter.getItems().get(2).getNoticeType());
        assertEquals(View.VISIBLE, centreAdapter.getView(2, null, rows).findViewById(R.id.iv_new_message).getVisibility());
        clickRow(rows, 2);
        PushWorkActivity pushes = next(centre, PushWorkActivity.class);

        ListView list = pushes.findViewById(R.id.list_push_work);
        RecommendPushAdapter adapter = adapter(list);
        List<LayoutInfo> shown = adapter.getPushes();
        assertEquals("job40 急招电工", shown.get(0).getTitle());
        int workId = id(one("work", "title", "job40 急招电工"));
        // The pushed row keeps the work's id in its bottom field, and the detail intent carries
        // the same id as workid.
        assertEquals(workId, shown.get(0).getBottom());

        // Header views come first in a ListView, so the first push row sits at
        // getHeaderViewsCount().
        clickRow(list, list.getHeaderViewsCount());
        Intent detail = shadowOf(pushes).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(workId, detail.getIntExtra("workid", -1));

        click(pushes, R.id.rl_top_right_icon);
        // Clearing deletes the worker's push records and empties the same adapter taken earlier.
        assertTrue(records("push", "userId", worker).isEmpty());
        assertEquals(0, adapter.getCount());
    }
}
