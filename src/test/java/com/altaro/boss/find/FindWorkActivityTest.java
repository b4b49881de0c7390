package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.FindWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindWorkActivityTest {

    private static Intent home() {
        // HomepageFragment's rl_find_work: MainActivity's province, city and district codes.
        return new Intent().putExtra("first", "350000").putExtra("second", "350200").putExtra("third", "");
    }

    // Job 10: after the location fix the list loads; a keyword search narrows it; a row opens the work.
    @Test
    public void locationFixLoadsListSearchNarrowsAndRowOpensDetail() throws Exception {
        Publish.login("13800001001");
        int tiles = Publish.work("铺地砖找工FW10甲", "201", "瓦工", "13800001001", true);
        Publish.work("刷墙找工FW10乙", "401", "油漆工", "13800001001", true);

        FindWorkActivity a = Robolectric.buildActivity(FindWorkActivity.class, home()).setup().get();
        ListView list = a.findViewById(R.id.list_find_work);
        // The list waits for the device fix; the location stand-in reports it and the page loads.
        Screen.waitForRow(list, "铺地砖找工FW10甲");
        assertTrue(Screen.row(list, "刷墙找工FW10乙") >= 0);

        ((EditText) a.findViewById(R.id.et_search)).setText("FW10甲");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(list, "刷墙找工FW10乙") < 0);
        int row = Screen.row(list, "铺地砖找工FW10甲");
        assertEquals(list.getHeaderViewsCount(), row);

        list.performItemClick(null, row, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tiles, next.getIntExtra("workid", -1));
    }

    // Job 10 (filter): the work-type picker narrows the list to a sub-type; its parent type covers all its sub-types.
    @Test
    public void workTypePickerFiltersBySubTypeAndParentType() throws Exception {
        Publish.syncWorkTypes();
        Publish.login("13800001002");
        Publish.work("贴砖FWT甲", "201", "瓦工", "13800001002", true);
        Publish.work("做防水FWT乙", "202", "防水工", "13800001002", true);
        Publish.work("刷漆FWT丙", "401", "油漆工", "13800001002", true);

        FindWorkActivity a = Robolectric.buildActivity(FindWorkActivity.class, home()).setup().get();
        ListView list = a.findViewById(R.id.list_find_work);
        Screen.waitForRow(list, "刷漆FWT丙");
        ((EditText) a.findViewById(R.id.et_search)).setText("FWT");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());

        pick(a, 0, "泥瓦");
        pick(a, 1, "防水工");
        Backend.waitFor(() -> Screen.row(list, "贴砖FWT甲") < 0);
        assertTrue(Screen.row(list, "做防水FWT乙") >= 0);
        assertFalse(Screen.row(list, "刷漆FWT丙") >= 0);
        assertEquals("防水工", ((TextView) a.findViewById(R.id.tv_tab_type)).getText().toString());

        // The parent type itself (first row of the sub-types) covers every sub-type.
        Screen.idle(600);
        pick(a, 0, "泥瓦");
        pick(a, 1, "泥瓦");
        Backend.waitFor(() -> Screen.row(list, "贴砖FWT甲") >= 0);
        assertTrue(Screen.row(list, "做防水FWT乙") >= 0);
        assertFalse(Screen.row(list, "刷漆FWT丙") >= 0);
    }

    // Job 10 (history): a searched keyword is kept in the search history, which opens with the search box; tapping it searches again.
    @Test
    public void searchHistoryKeepsKeywordAndSearchesAgain() throws Exception {
        Publish.login("13800001003");
        Publish.work("换水管FWH甲", "101", "水电工", "13800001003", true);
        Publish.work("换电线FWX乙", "102", "电工", "13800001003", true);

        FindWorkActivity first = Robolectric.buildActivity(FindWorkActivity.class, home()).setup().get();
        ListView firstList = first.findViewById(R.id.list_find_work);
        Screen.waitForRow(firstList, "换水管FWH甲");
        ((EditText) first.findViewById(R.id.et_search)).setText("FWH");
        first.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(firstList, "换电线FWX乙") < 0);

        FindWorkActivity a = Robolectric.buildActivity(FindWorkActivity.class, home()).setup().get();
        ListView list = a.findViewById(R.id.list_find_work);
        Screen.waitForRow(list, "换电线FWX乙");
        // The user taps the search box.
        View search = a.findViewById(R.id.et_search);
        search.clearFocus();
        search.requestFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_history).getVisibility());
        ListView history = a.findViewById(R.id.list_history);
        Screen.text(history.getAdapter().getView(0, null, history), "FWH").performClick();
        Backend.waitFor(() -> Screen.row(list, "换电线FWX乙") < 0);
        assertTrue(Screen.row(list, "换水管FWH甲") >= 0);
    }

    /** Opens the type picker if needed and taps the row of the given column that shows the text. */
    private static void pick(FindWorkActivity a, int column, String text) {
        if (column == 0) a.findViewById(R.id.rl_tab_type).performClick();
        Screen.idle(600);
        ViewGroup picker = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fl_picker)).getChildAt(0);
        ListView list = (ListView) picker.getChildAt(column);
        list.performItemClick(null, Screen.row(list, text), 0);
    }
}
