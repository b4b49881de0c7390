package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.altaro.boss.R;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.ui.activity.RecommendMasterActivity;
import com.altaro.boss.ui.activity.RecommendWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the matches for my own posting. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    // Job 20: MyResume's "recommend" lists the work requests of my card's work types, not the others.
    @Test
    public void worksMatchingMyCard() throws Exception {
        Publish.login("13800002001");
        int match = Publish.work("厨房吊顶RC20甲", "302", "吊顶工", "13800002001", true);
        Publish.work("客厅贴墙纸RC20乙", "402", "墙纸工", "13800002001", true);
        Publish.login("13800002002");
        int card = Publish.card("吊顶师傅RC20", "302", "吊顶工", "13800002002");

        RecommendWorkActivity a = Robolectric.buildActivity(RecommendWorkActivity.class, new Intent().putExtra("id", card)).setup().get();
        ListView list = a.findViewById(R.id.list_recommend_work);
        Screen.waitForRow(list, "厨房吊顶RC20甲");
        assertTrue(Screen.row(list, "客厅贴墙纸RC20乙") < 0);

        list.performItemClick(null, Screen.row(list, "厨房吊顶RC20甲"), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(match, next.getIntExtra("workid", -1));
    }

    // Job 20: my work's "recommend" (MyWorkWaitingHandleFragment) lists the workers of its work types, not the others.
    @Test
    public void workersMatchingMyWork() throws Exception {
        Publish.login("13800002003");
        int match = Publish.card("灯具安装RC20丙", "502", "灯具安装", "13800002003");
        Publish.login("13800002004");
        Publish.card("保洁阿姨RC20丁", "602", "保洁", "13800002004");
        Publish.login("13800002005");
        int work = Publish.work("新房装灯RC20", "502", "灯具安装", "13800002005", true);

        RecommendMasterActivity a = Robolectric.buildActivity(RecommendMasterActivity.class, new Intent().putExtra("id", work)).setup().get();
        ListView list = a.findViewById(R.id.list_recommend_master);
        Screen.waitForRow(list, "灯具安装RC20丙");
        assertTrue(Screen.row(list, "保洁阿姨RC20丁") < 0);

        list.performItemClick(null, Screen.row(list, "灯具安装RC20丙"), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(match, next.getIntExtra("personid", -1));
    }
}
