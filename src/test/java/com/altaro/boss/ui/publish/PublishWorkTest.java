/*
 * Robolectric UI tests for publishing a work request from the publish tab, with the device placed
 * at XIAMEN. The first test passes through the type grid, the title and detail screen, and the
 * contact screen. It checks the stored record, then opens the work finder the way home would and
 * waits for the new title in its list. The second test posts three requests directly and checks
 * the limit page and the record count.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Backend.records;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.ChooseWorkTypeForWorkActivity;
import com.altaro.boss.ui.activity.FindWorkActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.PublishWorkActivity;
import com.altaro.boss.ui.activity.PublishWorkCompleteActivity;
import com.altaro.boss.ui.activity.PublishWorkContactWayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishWorkTest {

    @Rule
    public final ExternalResource inXiamen = deviceAt(XIAMEN);

    // "+" -> publish work through its three screens, then the finder's list shows it.
    @Test
    public void publishedWorkShowsInTheFinderList() {
        // The id is kept to compare with the creator field of the stored record.
        int userId = TestUsers.login("13800022001").getId();
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_work);

        ChooseWorkTypeForWorkActivity types = next(main, ChooseWorkTypeForWorkActivity.class);
        GridView sub = types.findViewById(R.id.grid_type_second);
        // The clicked view is built by the adapter for position 1, the grid's second subtype,
        // instead of being taken from the grid's children; position and id are both 1.
        sub.performItemClick(sub.getAdapter().getView(1, null, sub), 1, 1);
        click(types, R.id.btn_submit);

        PublishWorkActivity work = next(types, PublishWorkActivity.class);
        type(work, R.id.et_title, "卫生间水电改造PW22");
        type(work, R.id.et_work_detail_introduction, "老房卫生间重新布线");
        click(work, R.id.btn_submit);

        PublishWorkContactWayActivity contact = next(work, PublishWorkContactWayActivity.class);
        type(contact, R.id.et_contacts, "李先生");
        // The map's detail address is typed over and confirmed without locating it again.
        addressFromMap(contact, MapForAddrLocActivity.class, "软件园二期7号楼");
        // This screen submits through the verify button, not through a plain submit button.
        click(contact, R.id.btn_submit_verify);

        PublishWorkCompleteActivity done = next(contact, PublishWorkCompleteActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_publish_successed).getVisibility());
        Map<String, Object> w = Backend.one("work", "title", "卫生间水电改造PW22");
        // Both sides are turned into strings, so the check holds whatever number type the record
        // uses for creator.
        assertEquals(String.valueOf(userId), String.valueOf(w.get("creator")));
        assertEquals("102", w.get("workTypes"));
        assertEquals("13800022001", w.get("tel"));
        assertEquals("350203", w.get("companyXzqhDm"));
        assertEquals("软件园二期7号楼", w.get("companyDetailAddr"));

        // Home's "find work" passes the current province and city.
        FindWorkActivity finder = open(FindWorkActivity.class, fromHome(FindWorkActivity.class));
        waitForRow(finder.findViewById(R.id.list_find_work), "卫生间水电改造PW22");
    }

    // The quota: after the day's three work requests the tile opens the limit page, and the
    // server refuses a fourth.
    @Test
    public void dailyQuotaOpensTheLimitPage() {
        int userId = TestUsers.login("13800022002").getId();
        for (int i = 1; i <= 3; i++) Postings.work("贴墙砖PW22第" + i + "单", "13800022002");
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_work);
        PublishWorkCompleteActivity limit = next(main, PublishWorkCompleteActivity.class);
        assertEquals(View.VISIBLE, limit.findViewById(R.id.ll_publish_failed).getVisibility());
        assertFalse(limit.findViewById(R.id.btn_continue_publish).isShown());
        // addtimes is the count the limit page was started with: 3, after the three posts above.
        assertEquals(3, limit.getIntent().getIntExtra("addtimes", 0));
        // There are still exactly three records, so reaching the limit page created no fourth.
        assertEquals(3, records("work", "creator", userId).size());
    }
}
