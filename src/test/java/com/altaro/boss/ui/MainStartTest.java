/*
 * Drives the launcher path under Robolectric and checks MainActivity's start-up work against the
 * test backend: the dictionaries it stores, the update dialog, the city picker and the Home lists.
 * Each test starts the app with launch(), which goes through SplashActivity and opens MainActivity
 * with the intent the splash fired. It then waits on Backend.waitFor until the asynchronous loads
 * land. The expected Home lists are rebuilt from the backend's own records by newest(), which
 * filters by status and region prefix, sorts by sortTime and keeps five, so the assertions follow
 * whatever data the backend holds.
 */
package com.altaro.boss.ui;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.database.activitytype.ActivityTypeDao;
import com.altaro.boss.database.bank.BankWithdrawDao;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.SplashActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.unitword.UnitWordDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What MainActivity does when it starts, and its Home tab and city picker. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /** Ends the screens a test started, as leaving the app does (MainActivity releases its tab fragments). */
    @After
    public void leave() {
        // JUnit runs this even after a failed test, so no test inherits screens started by an
        // earlier one.
        closeAll();
    }

    // The start-up sync stores the backend's dictionaries and the resource host.
    @Test
    public void startupSyncFillsTheDictionaries() {
        // The returned MainActivity is used here only as the Context for the DAOs and the config
        // store.
        Context ctx = launch();
        // The sync is asynchronous, so every store must be non-empty and config 12 must be set
        // before any value is compared; only the top level (rank 1) of the ranked tables is
        // probed.
        Backend.waitFor(() -> ActivityTypeDao.getInstance(ctx).getAll().size() > 0
                && BankWithdrawDao.getInstance(ctx).getAll().size() > 0
                && UnitWordDao.getInstance(ctx).loadUnitWords().size() > 0
                && ShopTypeDao.getInstance(ctx).getByRank(1).size() > 0
                && WorkTypeDao.getInstance(ctx).queryByRank(1).size() > 0
                && ConfigStore.getInstance(ctx).getConfig(12) != null);

        // Ordered lists are compared, so the work types must come back in this exact order, not
        // just as the same set.
        List<String> top = new ArrayList<>();
        for (WorkType t : WorkTypeDao.getInstance(ctx).queryByRank(1)) top.add(t.getValue());
        assertEquals(List.of("水电", "泥瓦", "木工", "油漆", "安装", "其他"), top);
        List<String> under100 = new ArrayList<>();
        // The children of parent code 100 are expected in this order.
        for (WorkType t : WorkTypeDao.getInstance(ctx).queryByParentCode(100)) under100.add(t.getValue());
        assertEquals(List.of("水电工", "电工"), under100);
        List<String> shopTop = new ArrayList<>();
        for (ShopType t : ShopTypeDao.getInstance(ctx).getByRank(1)) shopTop.add(t.getValue());
        assertEquals(List.of("建材", "家居", "五金"), shopTop);
        // Only the number of unit words is checked, not their values.
        assertEquals(7, UnitWordDao.getInstance(ctx).loadUnitWords().size());
        // Config 12 must equal the backend's base URL exactly.
        assertEquals(Backend.server().getBaseUrl(), ConfigStore.getInstance(ctx).getConfig(12));
    }

    // The start-up update check stays quiet while the app is current, offers a version the
    // backend publishes, and "update" hands the APK download to DownloadManager.
    @Test
    public void updateCheckOffersANewVersionAndDownloadsIt() {
        // The backend's default release is current here, so the check should finish without a
        // dialog left showing.
        MainActivity first = launch();
        // The located-city row is filled once the check is over (or its dialog closed).
        Backend.waitFor(() -> text(first, R.id.tv_change_loc_city).length() > 0);
        // getLatestDialog gives null if no dialog was ever built; a dismissed one also counts as
        // quiet.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        // Closing everything lets the next launch run the start-up check again from the start.
        closeAll();

        // After publishing 1.1, the dialog is expected to name both 1.1 and 1.0 and show the
        // release notes.
        Backend.server().release("1.1", "修复了若干问题");
        // The finally block republishes 1.0, so later tests see no pending update even if an
        // assertion here fails.
        try {
            MainActivity main = launch();
            Dialog dialog = dialog();
            String info = text(dialog.getWindow().getDecorView(), R.id.tv_update_information);
            assertTrue(info, info.contains("1.1") && info.contains("1.0") && info.contains("修复了若干问题"));
            // While the update dialog is open the check is not over, so the located-city row is
            // still empty.
            assertEquals(0, text(main, R.id.tv_change_loc_city).length());

            // idle() lets the work posted by the click run before the dialog and the download are
            // checked.
            dialog.findViewById(R.id.btn_update).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // The download id is read back from the app's private preferences; with the default
            // -1, getRequest would find nothing and the next assertion fails.
            long id = main.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getLong("plato", -1);
            DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
            assertNotNull(shadowOf(dm).getRequest(id));
            // The enqueued request must point at the base URL plus "appdown".
            assertEquals(Backend.server().getBaseUrl() + "appdown", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
            // With the dialog handled, the check ends and the row fills in.
            Backend.waitFor(() -> text(main, R.id.tv_change_loc_city).length() > 0);
        } finally {
            Backend.server().release("1.0", "首个正式版本");
        }
    }

    // Picking a city in the picker stores it (config 9 and the history, config 17) and
    // reloads the Home tab for it; the located-city shortcut switches back.
    @Test
    public void pickingACityReloadsTheHomeFeed() {
        MainActivity main = launch();
        // Waiting for a first Home feed as well as the located city means a later reload can be
        // told apart from the initial load.
        Backend.waitFor(() -> text(main, R.id.tv_change_loc_city).length() > 0 && titles(main, R.id.list_work).size() > 0);

        main.findViewById(R.id.ll_location_view).performClick();
        // The picker is given 400 ms to open before any row is picked.
        idle(400);
        pick(main, 0, "福建省");
        pick(main, 1, "福州市");
        // The third pick is the whole-city entry rather than a single district.
        pick(main, 2, "全部福州市");
        idle(600);
        // Choosing the whole city stores the city-level code 350100.
        assertEquals("350100", ConfigStore.getInstance(main).getConfig(9));
        // The history is comma-separated with the newest pick first, so its first entry is the
        // city just chosen.
        assertEquals("350100", ConfigStore.getInstance(main).getConfig(17).split(",")[0]);
        assertEquals("福州市", text(main, R.id.tv_location_view));
        // The picker closes and its page is removed.
        idle(400);
        assertEquals(View.GONE, main.findViewById(R.id.ll_picker).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_picker));
        Backend.waitFor(() -> titles(main, R.id.list_work).contains("鼓楼区办公室吊顶"));
        // The prefix 3501 is the first four digits of 350100, and it is what newest() matches
        // region fields against.
        assertEquals(openTitles("work", "3501"), titles(main, R.id.list_work));

        // The located city (the backend places this device in Xiamen) is offered in the picker.
        main.findViewById(R.id.ll_location_view).performClick();
        idle(400);
        TextView located = main.findViewById(R.id.tv_change_loc_city);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_change_loc_city).getVisibility());
        // The located-city shortcut shows the city the backend placed the device in, independent
        // of the picked city.
        assertEquals("厦门市", located.getText().toString());
        located.performClick();
        idle(600);
        assertEquals("350200", ConfigStore.getInstance(main).getConfig(9));
        // Switching back puts 350200 at the front, and the earlier 350100 follows it.
        assertTrue(ConfigStore.getInstance(main).getConfig(17).startsWith("350200,350100"));
        // Waiting until the previous city's title disappears makes sure the list compared next is
        // the reloaded feed.
        Backend.waitFor(() -> !titles(main, R.id.list_work).contains("鼓楼区办公室吊顶"));
        assertEquals(openTitles("work", "3502"), titles(main, R.id.list_work));
    }

    // The Home tab lists the backend's open work requests, workers, shops and orders of the
    // current city, and an item opens its detail page.
    @Test
    public void homeFeedListsTheItemsOfTheCity() {
        MainActivity main = launch();
        // The first four digits of the current city code form the prefix the backend's region
        // fields are matched against.
        String city = main.getCurrentCityCode().substring(0, 4);
        Backend.waitFor(() -> titles(main, R.id.list_work).size() > 0);

        assertEquals(openTitles("work", city), titles(main, R.id.list_work));
        assertEquals(openTitles("person", city), titles(main, R.id.list_master));
        assertEquals(openTitles("shop", city), titles(main, R.id.list_shop));
        List<String> orders = new ArrayList<>();
        // Order rows show tips_purchase followed by the shop name, so the expected titles are
        // built the same way.
        for (String t : openTitles("order", city)) orders.add(main.getString(R.string.tips_purchase) + t);
        assertEquals(orders, titles(main, R.id.list_order));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_work_more).getVisibility());

        clickRow(main.findViewById(R.id.list_work), 0);
        // Row 0 is the newest open work item, so the started WorkDetailActivity must carry that
        // record's id as "workid"; the -1 default would fail.
        assertEquals(newestOpenIds("work", city).get(0).intValue(), started(main, WorkDetailActivity.class).getIntExtra("workid", -1));
    }

    /** Starts the app from its launcher: the splash (and on a first run its intro's start button) leads to MainActivity. */
    private static MainActivity launch() {
        // setup() takes the splash through create, start and resume; idle(3100) then lets its
        // timed step run.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(3100);
        // Nothing started after the wait means the intro is on screen, as on a first run.
        if (shadowOf(splash.get()).peekNextStartedActivity() == null) {
            ViewPager pager = splash.get().findViewById(R.id.vp_content);
            // Index 4 is the fifth intro page, which holds the start button.
            pager.setCurrentItem(4, false);
            idle(100);
            // The pager keeps several pages as children, so every child's button that has a click
            // listener is clicked.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.iv_splash_item_btn);
                if (button.hasOnClickListeners()) button.performClick();
            }
            idle(100);
        }
        // getNextStartedActivity consumes the intent the splash fired, and MainActivity is opened
        // with that same intent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The splash is taken through pause, stop and destroy so it does not stay alive beside
        // MainActivity.
        splash.pause().stop().destroy();
        return open(MainActivity.class, next);
    }

    /** The titles the list's rows show, in order. */
    private static List<String> titles(MainActivity main, int listId) {
        // Each row is built through the adapter's getView with no recycled view, so rows off
        // screen are included too; a list with no adapter yet gives an empty result, which the
        // waits rely on.
        ListView list = main.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        return out;
    }

    /** The titles of the backend's newest open items of a kind in a city (at most the five the Home tab shows). */
    private static List<String> openTitles(String kind, String cityPrefix) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : newest(kind, cityPrefix))
            out.add(String.valueOf(r.get(kind.equals("shop") || kind.equals("order") ? "shopName" : "title")));
        return out;
    }

    /**
     * Returns the ids of the records newest() returns, in the same order, so index 0 matches the
     * first row of the Home list.
     */
    private static List<Integer> newestOpenIds(String kind, String cityPrefix) {
        List<Integer> out = new ArrayList<>();
        for (Map<String, Object> r : newest(kind, cityPrefix)) out.add((int) num(r, "id"));
        return out;
    }

    /**
     * Picks the records the Home tab is expected to show: orders with status 1 to 3, shops with
     * status 1 and a non-null shopName, and other kinds with status 2.
     */
    private static List<Map<String, Object>> newest(String kind, String cityPrefix) {
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> r : Backend.server().records(kind)) {
            long status = num(r, "status");
            boolean shown = kind.equals("order") ? status >= 1 && status <= 3
                    : kind.equals("shop") ? status == 1 && r.get("shopName") != null : status == 2;
            // Shops and orders are placed by xzqhDm, persons by workXzqhDms joined with conXzqhDm,
            // and other kinds by companyXzqhDm joined with conXzqhDm; a missing field turns into
            // the text "null".
            String region = kind.equals("shop") || kind.equals("order") ? String.valueOf(r.get("xzqhDm"))
                    : kind.equals("person") ? r.get("workXzqhDms") + "," + r.get("conXzqhDm")
                    : r.get("companyXzqhDm") + "," + r.get("conXzqhDm");
            // A comma is put before both sides, so the prefix matches only at the start of a code.
            // For example ",350203,350100" contains ",3501", while ",135010" does not. Adding each
            // match at index 0 reverses the backend's order.
            if (shown && ("," + region).contains("," + cityPrefix)) open.add(0, r);
        }
        // Highest sortTime comes first; List.sort is stable, so records with equal sortTime keep
        // the reversed order.
        open.sort((a, b) -> Long.compare(num(b, "sortTime"), num(a, "sortTime")));
        // Keeps at most five records; when there are fewer, all of them are returned.
        return open.subList(0, Math.min(5, open.size()));
    }

    private static long num(Map<String, Object> r, String key) {
        Object o = r.get(key);
        // Numbers may come as Number or as text, so "2.0" parses to 2; a missing key counts as 0.
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : (long) Double.parseDouble(o.toString());
    }
}
