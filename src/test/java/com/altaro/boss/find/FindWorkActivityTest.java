package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FindWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindWorkActivityTest {

    /**
     * A finder's list holds both postings; the keyword narrows it to the first, on top; its row
     * opens the detail page with its id under the extra, whose "more" opens the finder on the
     * posting's district, listing it.
     */
    static void searchNarrowsAndRowOpens(Activity finder, int listId, String keyword, String kept, String dropped,
                                         Class<? extends Activity> detail, String extra, int id) {
        ListView list = finder.findViewById(listId);
        waitForRow(list, kept);
        assertTrue(row(list, dropped) >= 0);

        search(finder, keyword);
        Backend.waitFor(() -> row(list, dropped) < 0);
        int row = row(list, kept);
        assertEquals(list.getHeaderViewsCount(), row);

        clickRow(list, row);
        Intent opened = started(finder, detail);
        assertEquals(id, opened.getIntExtra(extra, -1));

        Activity page = openShowing(detail, opened, kept);
        click(page, R.id.rl_more);
        waitForRow(next(page, finder.getClass()).findViewById(listId), kept);
    }

    // After the location fix the list loads; a keyword search narrows it; a row opens the work.
    @Test
    public void locationFixLoadsListSearchNarrowsAndRowOpensDetail() {
        firstLaunch();
        TestUsers.login("13800001001");
        int tiles = Postings.work("铺地砖找工FW10甲", "201", "瓦工", "13800001001", true);
        Postings.work("刷墙找工FW10乙", "401", "油漆工", "13800001001", true);

        // The list waits for the device fix; the location stand-in reports it and the page loads.
        FindWorkActivity a = open(FindWorkActivity.class, fromHome(FindWorkActivity.class));
        searchNarrowsAndRowOpens(a, R.id.list_find_work, "FW10甲", "铺地砖找工FW10甲", "刷墙找工FW10乙",
                WorkDetailActivity.class, "workid", tiles);
    }

    // The filter: the work-type picker narrows the list to a sub-type; its parent type covers all its sub-types.
    @Test
    public void workTypePickerFiltersBySubTypeAndParentType() {
        Postings.syncDictionaries();
        TestUsers.login("13800001002");
        Postings.work("贴砖FWT甲", "201", "瓦工", "13800001002", true);
        Postings.work("做防水FWT乙", "202", "防水工", "13800001002", true);
        Postings.work("刷漆FWT丙", "401", "油漆工", "13800001002", true);

        FindWorkActivity a = open(FindWorkActivity.class, fromHome(FindWorkActivity.class));
        ListView list = a.findViewById(R.id.list_find_work);
        waitForRow(list, "刷漆FWT丙");
        search(a, "FWT");
        Backend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());

        pickType(a, 0, "泥瓦");
        pickType(a, 1, "防水工");
        Backend.waitFor(() -> row(list, "贴砖FWT甲") < 0);
        assertTrue(row(list, "做防水FWT乙") >= 0);
        assertFalse(row(list, "刷漆FWT丙") >= 0);
        assertEquals("防水工", text(a, R.id.tv_tab_type));

        // The parent type itself (first row of the sub-types) covers every sub-type.
        idle(600);
        pickType(a, 0, "泥瓦");
        pickType(a, 1, "泥瓦");
        Backend.waitFor(() -> row(list, "贴砖FWT甲") >= 0);
        assertTrue(row(list, "做防水FWT乙") >= 0);
        assertFalse(row(list, "刷漆FWT丙") >= 0);
    }

    // The history: a searched keyword is kept in the search history, which opens with the search box; tapping it searches again.
    @Test
    public void searchHistoryKeepsKeywordAndSearchesAgain() {
        TestUsers.login("13800001003");
        Postings.work("换水管FWH甲", "101", "水电工", "13800001003", true);
        Postings.work("换电线FWX乙", "102", "电工", "13800001003", true);

        FindWorkActivity first = open(FindWorkActivity.class, fromHome(FindWorkActivity.class));
        ListView firstList = first.findViewById(R.id.list_find_work);
        waitForRow(firstList, "换水管FWH甲");
        search(first, "FWH");
        Backend.waitFor(() -> row(firstList, "换电线FWX乙") < 0);

        FindWorkActivity a = open(FindWorkActivity.class, fromHome(FindWorkActivity.class));
        ListView list = a.findViewById(R.id.list_find_work);
        waitForRow(list, "换电线FWX乙");
        // The user taps the search box.
        View box = a.findViewById(R.id.et_search);
        box.clearFocus();
        box.requestFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_history).getVisibility());
        ListView history = a.findViewById(R.id.list_history);
        containing(history.getAdapter().getView(0, null, history), "FWH").performClick();
        Backend.waitFor(() -> row(list, "换电线FWX乙") < 0);
        assertTrue(row(list, "换水管FWH甲") >= 0);
    }

    /** Opens the type picker if needed and taps the row of the given column that shows the text. */
    private static void pickType(FindWorkActivity a, int column, String text) {
        if (column == 0) a.findViewById(R.id.rl_tab_type).performClick();
        idle(600);
        pick(a, column, text);
    }
}
