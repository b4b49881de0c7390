package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.FindOrderActivity;
import com.altaro.boss.ui.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindOrderActivityTest {

    // Job 18 (issue 8): the list holds the purchase orders the backend holds; a keyword narrows it; a row opens the order.
    @Test
    public void listsOrdersOfTheBackendSearchNarrowsAndRowOpensOrder() throws Exception {
        Publish.login("13800001801");
        int tiles = Publish.order("求购仿古砖FO18甲", "11", "瓷砖", "13800001801", true);
        Publish.order("求购实木地板FO18乙", "12", "地板", "13800001801", true);

        FindOrderActivity a = Robolectric.buildActivity(FindOrderActivity.class, new Intent()
                .putExtra("first", "350000").putExtra("second", "350200").putExtra("third", "")).setup().get();
        ListView list = a.findViewById(R.id.list_find_order);
        Screen.waitForRow(list, "求购仿古砖FO18甲");
        assertTrue(Screen.row(list, "求购实木地板FO18乙") >= 0);

        ((EditText) a.findViewById(R.id.et_search)).setText("FO18甲");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(list, "求购实木地板FO18乙") < 0);
        int row = Screen.row(list, "求购仿古砖FO18甲");
        assertEquals(0, row);

        list.performItemClick(null, row, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tiles, next.getIntExtra("orderid", -1));
    }
}
