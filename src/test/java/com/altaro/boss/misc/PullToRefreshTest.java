/*
 * Checks the pull-to-refresh container by sending it synthetic finger drags and then reading the
 * list's rows. drag builds a down-move-up event sequence and settles afterwards. rowText renders
 * one adapter row and flattens its text with InviteTest.allText. A pull-down on the message center
 * must reload it so that a new notice shows. A pull-up at the end of a full first page of referred
 * users must load the one remaining user.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.ExtendActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh list as screens use it. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @After
    public void leave() {
        closeAll();
    }

    /** A finger drag on the view from y0 to y1, in steps, then lifted. */
    private static void drag(View v, float y0, float y1) {
        // All events share t as their down time, and each event's own time moves forward from it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        // Ten MOVE events step evenly from y0 to y1 at 10 ms apart. For example, 20→400 gives 58,
        // 96, … 400.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        // The finger lifts at y1 at t+120, 20 ms after the last move, and the screen is then
        // settled so the refresh or load completes.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
        settle();
    }

    private static String rowText(ListView list, int position) {
        // Builds the row with no recycled view, so the row does not have to be visible on screen.
        return InviteTest.allText(list.getAdapter().getView(position, null, list));
    }

    // The message center's pull-down reloads it: a notice that arrived meanwhile is shown.
    @Test
    public void pullDownReloadsTheMessageCenter() {
        TestUsers.login("13800006101");
        MessageCenterActivity center = open(MessageCenterActivity.class);
        ListView list = center.findViewById(R.id.list_message_center);
        // Before the refresh, row 1 must not yet show the refused-nickname notice.
        assertFalse(rowText(list, 1).contains("不允许的内容"));

        // A promoter application whose nickname contains 赌博 produces the notice that should appear
        // after the reload.
        Postings.applyAsAmbassador("赌博大师");
        // Dragging downward, from y 20 to 400, is the pull-down that reloads the list.
        drag(center.findViewById(R.id.ptrv_refresh), 20, 400);
        assertTrue(rowText(list, 1), rowText(list, 1).contains("昵称含有不允许的内容"));
    }

    // The extend page's pull-up at the end of a full page of referred users loads the next page.
    @Test
    public void pullUpLoadsTheNextPageOfReferredUsers() {
        UserInfo me = TestUsers.login("13800006201");
        Postings.applyAsAmbassador("推广员乙");
        String link = Backend.server().getBaseUrl() + "appdown?u=" + me.getUserId();
        // i runs from 10 to 20 inclusive, so 11 friends accept, with mobiles 13800006210 to
        // 13800006220.
        for (int i = 10; i <= 20; i++) InviteTest.friendAccepts(link, "138000062" + i);
        TestUsers.login("13800006201");
        ExtendActivity extend = open(ExtendActivity.class);
        ListView list = extend.findViewById(R.id.list_extend);
        // The first load shows only 10 of the 11 referred users.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // Selecting the last position puts the list at its end, and the idle lets that scroll
        // finish before the pull-up.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(2000);
        // Dragging upward, from 400 to 20, is the pull-up that asks for the next page.
        drag(extend.findViewById(R.id.ptrv_refresh), 400, 20);
        // The next page brings the one remaining user, so the count goes from 10 to 11.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }
}
