/*
 * Robolectric tests of the two recommendation screens, each opened on one of the acting user's own
 * postings. Another user first posts two items, only one of which shares a work type with that
 * posting. Each test waits for the matching row and checks that the other title is absent. It then
 * follows the row to its detail page, checking the id extra that page receives, and checks that
 * the top-right icon leads to the general search screen. Each login switches the acting user, so
 * the postings made before it belong to the earlier user.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FindMasterActivity;
import com.altaro.boss.ui.activity.FindWorkActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.ui.activity.RecommendMasterActivity;
import com.altaro.boss.ui.activity.RecommendWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matches for my own posting. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    // MyResume's "recommend" lists the work requests of my card's work types, not the others.
    @Test
    public void worksMatchingMyCard() {
        // One publisher posts two works that differ only in work type: "302" matches the card
        // posted below and "402" does not.
        TestUsers.login("13800002001");
        int match = Postings.work("厨房吊顶RC20甲", "302", "吊顶工", "13800002001", true);
        Postings.work("客厅贴墙纸RC20乙", "402", "墙纸工", "13800002001", true);
        TestUsers.login("13800002002");
        // The card id returned here, not the user id, is what RecommendWorkActivity gets as its
        // "id" extra.
        int card = Postings.card("吊顶师傅RC20", "302", "吊顶工", "13800002002");

        RecommendWorkActivity a = open(RecommendWorkActivity.class, new Intent().putExtra("id", card));
        ListView list = a.findViewById(R.id.list_recommend_work);
        waitForRow(list, "厨房吊顶RC20甲");
        // This absence check runs only after the matching row has been waited for, so it judges a
        // loaded list rather than one still empty.
        assertTrue(row(list, "客厅贴墙纸RC20乙") < 0);
        // The last adapter position is the list's footer; clicking it must start no activity at
        // all.
        clickRow(list, list.getAdapter().getCount() - 1); // the footer row opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());

        clickRow(list, row(list, "厨房吊顶RC20甲"));
        // The detail page must be opened on exactly the matched work, passed as "workid".
        assertEquals(match, started(a, WorkDetailActivity.class).getIntExtra("workid", -1));
        click(a, R.id.rl_top_right_icon);
        started(a, FindWorkActivity.class);
    }

    // My work's "recommend" (MyWorkWaitingHandleFragment) lists the workers of its work types, not the others.
    @Test
    public void workersMatchingMyWork() {
        // The roles are reversed from the first test: two workers post cards of types "502" and
        // "602", then a third user posts a "502" work.
        TestUsers.login("13800002003");
        int match = Postings.card("灯具安装RC20丙", "502", "灯具安装", "13800002003");
        TestUsers.login("13800002004");
        Postings.card("保洁阿姨RC20丁", "602", "保洁", "13800002004");
        TestUsers.login("13800002005");
        int work = Postings.work("新房装灯RC20", "502", "灯具安装", "13800002005", true);

        // RecommendMasterActivity receives the work's id, not a card's, as "id".
        RecommendMasterActivity a = open(RecommendMasterActivity.class, new Intent().putExtra("id", work));
        ListView list = a.findViewById(R.id.list_recommend_master);
        waitForRow(list, "灯具安装RC20丙");
        assertTrue(row(list, "保洁阿姨RC20丁") < 0);

        clickRow(list, row(list, "灯具安装RC20丙"));
        // "personid" must carry the card id that Postings.card returned for the matching worker.
        assertEquals(match, started(a, MasterDetailActivity.class).getIntExtra("personid", -1));
        click(a, R.id.rl_top_right_icon);
        started(a, FindMasterActivity.class);
    }
}
