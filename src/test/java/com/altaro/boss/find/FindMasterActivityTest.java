package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.FindMasterActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindMasterActivityTest {

    // Job 12 (issue 8): the list holds the workers' cards the backend holds; a keyword narrows it; a row opens the card.
    @Test
    public void listsCardsOfTheBackendSearchNarrowsAndRowOpensCard() throws Exception {
        Publish.login("13800001201");
        int tiler = Publish.card("瓷砖铺贴FM12甲", "201", "瓦工", "13800001201");
        Publish.login("13800001202");
        Publish.card("墙面刷漆FM12乙", "401", "油漆工", "13800001202");

        FindMasterActivity a = Robolectric.buildActivity(FindMasterActivity.class, new Intent()
                .putExtra("first", "350000").putExtra("second", "350200").putExtra("third", "")).setup().get();
        ListView list = a.findViewById(R.id.list_find_master);
        Screen.waitForRow(list, "瓷砖铺贴FM12甲");
        assertTrue(Screen.row(list, "墙面刷漆FM12乙") >= 0);

        ((EditText) a.findViewById(R.id.et_search)).setText("FM12甲");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(list, "墙面刷漆FM12乙") < 0);
        int row = Screen.row(list, "瓷砖铺贴FM12甲");
        assertEquals(0, row);

        list.performItemClick(null, row, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tiler, next.getIntExtra("personid", -1));
    }
}
