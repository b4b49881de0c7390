package com.altaro.boss.ui.gold;

import static com.altaro.boss.Backend.giveGold;
import static com.altaro.boss.Backend.records;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.ui.activity.ActivityDetailActivity;
import com.altaro.boss.ui.activity.ActivityRecordsActivity;
import com.altaro.boss.ui.activity.ActivityResultActivity;
import com.altaro.boss.ui.activity.ActivityListActivity;
import com.altaro.boss.ui.activity.CartBuyActivity;
import com.altaro.boss.ui.activity.CartBuyCompleteActivity;
import com.altaro.boss.ui.activity.CartListActivity;
import com.altaro.boss.ui.activity.EditPersonActivity;
import com.altaro.boss.ui.activity.ActivityRecordDetailActivity;
import com.altaro.boss.ui.activity.MyActivityRecordsActivity;
import com.altaro.boss.ui.activity.NewEditProfileActivity;
import com.altaro.boss.ui.activity.TaskListActivity;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrizeActivitiesTest {

    /** The id the backend gave the activity with this title. */
    static int activityId(String title) {
        return Backend.id(Backend.one("activity", "title", title));
    }

    /** Opens the activity list and, from its row, the detail of the activity with this title. */
    static ActivityDetailActivity openDetail(String title) {
        ActivityListActivity list = open(ActivityListActivity.class);
        ListView rows = list.findViewById(R.id.list_of_activity);
        clickRow(rows, row(rows, title));
        return next(list, ActivityDetailActivity.class);
    }

    /** The activity's detail, opened from the list, and its "buy" on to the cart list. */
    static CartListActivity toCart(String title) {
        ActivityDetailActivity detail = openDetail(title);
        click(detail, R.id.btn_action_buy);
        return next(detail, CartListActivity.class);
    }

    // The prize list opens an activity's current stage; joining it puts it in the user's list.
    @Test
    public void joiningAnActivityFromItsDetailPutsItInTheList() {
        int userId = TestUsers.login("13800044001").getId();
        ActivityDetailActivity detail = openDetail("智能门锁");
        assertTrue(text(detail, R.id.tv_title).endsWith("智能门锁"));
        assertEquals("30", text(detail, R.id.tv_need));
        assertTrue(shown(detail, R.id.ll_activity_current));
        assertFalse(detail.findViewById(R.id.btn_view_result).isShown()); // the stage is not drawn yet

        click(detail, R.id.btn_action_buy);
        next(detail, CartListActivity.class);
        List<Map<String, Object>> cart = records("cart", "userId", userId);
        assertEquals(1, cart.size());
        assertEquals(String.valueOf(activityId("智能门锁")), String.valueOf(cart.get(0).get("activityId")));
        assertEquals("1", String.valueOf(cart.get(0).get("buyTimes")));
    }

    // A reader who is not logged in copies the activity's link from its share panel.
    @Test
    public void aLoggedOutReaderCopiesTheActivitysLink() {
        // No one is logged in: an earlier test's user is cleared, as logging out does.
        UserDao.getInstance(RuntimeEnvironment.getApplication()).clear();
        SignedUrlBuilder.resetUserId();
        ActivityDetailActivity detail = openDetail("智能门锁");
        click(detail, R.id.rl_share);
        for (CustomPlatform p : SocializeConfig.getSocializeConfig().getCustomPlatforms())
            if (p.mKeyword.equals("SHARE_LINK")) p.mClickListener.onClick(detail, null, null);
        assertEquals(ApiConfig.activityDetailUrl + detail.getIntent().getIntExtra("id", -1), clipboard());
    }

    // The list is checked out with gold: the cost is shown, the gold is spent, the shares are bought.
    @Test
    public void checkingOutTheListSpendsGoldOnShares() {
        int userId = TestUsers.login("13800045001").getId();
        giveGold(userId, 1000);
        CartListActivity cart = toCart("电动工具套装");
        assertEquals("共需1000金币", text(cart, R.id.tv_gold_num));

        click(cart, R.id.btn_action);
        CartBuyActivity buy = next(cart, CartBuyActivity.class);
        assertTrue(shown(buy, R.id.ll_gold_enough));
        assertEquals("消耗1000金币", text(buy, R.id.btn_action));
        click(buy, R.id.btn_action);
        next(buy, CartBuyCompleteActivity.class);

        List<Map<String, Object>> bought = records("buyrec", "userId", userId);
        assertEquals(1, bought.size());
        assertEquals(String.valueOf(activityId("电动工具套装")), String.valueOf(bought.get(0).get("activityId")));
        assertEquals("20", String.valueOf(records("user", "id", userId).get(0).get("goldNum")));
        assertTrue(records("cart", "userId", userId).isEmpty());
        // In my records the stage goes on: its row offers no "post the prize".
        MyActivityRecordsActivity mine = open(MyActivityRecordsActivity.class);
        ListView rows = (ListView) withId(mine.findViewById(R.id.pager_my_activity_records), R.id.list_my_activity_records).get(0);
        assertNull(withText(waitForRow(rows, "电动工具套装"), "晒单"));
    }

    // Gold check: without enough gold the purchase screen offers to earn gold, and nothing is bought.
    @Test
    public void withoutEnoughGoldTheCheckoutSendsTheUserToEarnGold() {
        int userId = TestUsers.login("13800045002").getId();
        CartListActivity cart = toCart("电动工具套装");
        click(cart, R.id.btn_action);
        CartBuyActivity buy = next(cart, CartBuyActivity.class);

        assertTrue(shown(buy, R.id.ll_gold_not_enough));
        assertEquals("金币不足，您当前有20金币", text(buy, R.id.tv_gold_not_enough));
        click(buy, R.id.btn_action);
        next(buy, TaskListActivity.class);
        assertTrue(records("buyrec", "userId", userId).isEmpty());
    }

    /** Buys every share left in the activity's current stage, through the detail, the list and the purchase. */
    static void buyOut(String title) {
        CartListActivity cart = toCart(title);
        type(cart, R.id.et_num, "99");
        click(cart, R.id.btn_action);
        CartBuyActivity buy = next(cart, CartBuyActivity.class);
        click(buy, R.id.btn_action);
        next(buy, CartBuyCompleteActivity.class);
    }

    // A won prize shows in "revealed" of my records; its detail asks the winner for an address, then shows it.
    @Test
    public void aWinnerSeesThePrizeAndIsAskedForAnAddress() {
        int userId = TestUsers.login("13800046001").getId();
        firstLaunch(); // the region table for the address picker
        giveGold(userId, 40000);
        buyOut("电动工具套装"); // closes the stage on sale, which others may have joined
        buyOut("电动工具套装"); // a stage of this user alone: the user wins it
        Map<String, Object> won = null;
        for (Map<String, Object> s : records("stage", "userId", userId)) won = s;
        assertNotNull(won);
        String wonTitle = "(第" + won.get("stageNum") + "期)电动工具套装";

        MyActivityRecordsActivity mine = open(MyActivityRecordsActivity.class);
        click(mine, R.id.tv_tab_has_revealed);
        ListView rows = null;
        View row = null;
        int position = -1;
        for (View v : withId(mine.findViewById(R.id.pager_my_activity_records), R.id.list_my_activity_records)) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
                View r = l.getAdapter().getView(i, null, l);
                if (withText(r, wonTitle) != null && r.findViewById(R.id.tv_tips_win).getVisibility() == View.VISIBLE) {
                    rows = l;
                    row = r;
                    position = i;
                }
            }
        }
        assertNotNull("no won row " + wonTitle, row);
        rows.performItemClick(row, position, position);
        ActivityRecordDetailActivity detail = next(mine, ActivityRecordDetailActivity.class);
        assertTrue(shown(detail, R.id.tv_tips_win));
        assertFalse(shown(detail, R.id.tv_tips_ongoing));
        assertFalse(detail.findViewById(R.id.pb_activity).isShown());
        assertTrue(shown(detail, R.id.ll_win_with_no_addr_layout));
        click(detail, R.id.ll_win_with_no_addr_layout);
        NewEditProfileActivity profile = next(detail, NewEditProfileActivity.class);
        click(profile, R.id.ll_address_of_people);
        EditPersonActivity person = next(profile, EditPersonActivity.class);
        type(person, R.id.et_contacts, "中奖人");
        click(person, R.id.ll_contact_address);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(android.R.string.ok)));
        type(person, R.id.et_people_detailed_address, "湖滨南路5号");
        String region = text(person, R.id.tv_contact_address);
        click(person, R.id.btn_submit);
        Backend.waitFor(person::isFinishing);
        detail = open(ActivityRecordDetailActivity.class, detail.getIntent());
        assertEquals(string(R.string.tips_sending_addr) + region + "湖滨南路5号", text(detail, R.id.tv_win_wating_sending_addr));
    }

    // A drawn stage: the previous winner leads to that stage's winner, its buy records and how the number was drawn.
    @Test
    public void aDrawnStageShowsItsWinnerRecordsAndDraw() {
        int userId = TestUsers.login("13800044002").getId();
        giveGold(userId, 20000);
        buyOut("电动工具套装");
        Map<String, Object> drawn = null;
        for (Map<String, Object> s : records("stage", "activityId", activityId("电动工具套装"))) {
            if ("0".equals(String.valueOf(s.get("status")))) drawn = s;
        }
        String winning = String.valueOf(10000000 + Integer.parseInt(String.valueOf(drawn.get("winningNum"))));

        ActivityDetailActivity detail = openDetail("电动工具套装");
        assertTrue(shown(detail, R.id.ll_last_winner));
        click(detail, R.id.rl_last_winner);
        assertTrue(shown(detail, R.id.ll_winner));
        assertEquals(winning, text(detail, R.id.tv_winner_num));

        click(detail, R.id.rl_more);
        ActivityRecordsActivity records = next(detail, ActivityRecordsActivity.class);
        ListView list = records.findViewById(R.id.list_activity_records);
        assertTrue(list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);

        click(detail, R.id.btn_view_result);
        ActivityResultActivity result = next(detail, ActivityResultActivity.class);
        assertTrue(text(result, R.id.tv_compute_content_third).endsWith(winning));
    }

    static List<View> withId(View root, int id) {
        List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(withId(g.getChildAt(i), id));
        }
        return out;
    }
}
