/*
 * Drives the gold task list against the test backend and checks the gold entries recorded on the
 * server and the ledger screen. Clicking the uncompleted sign-in records gold at once and shows a
 * dialog. Clicking an unfinished task only opens the screen that does it, while clicking a
 * finished one grants its gold, and a second click adds no entry. The gold records are read from
 * the last one, so each check looks at the entry the click just created.
 */
package com.altaro.boss.ui.gold;

import static com.altaro.boss.Backend.records;
import static com.altaro.boss.Screens.*;
import static com.altaro.boss.ui.gold.AuthenticationTest.idCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MyGoldActivity;
import com.altaro.boss.ui.activity.NewEditProfileActivity;
import com.altaro.boss.ui.activity.TaskListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoldTasksTest {

    // The daily sign-in earns gold; an unfinished task sends the user to the screen that does it.
    @Test
    public void signInEarnsGoldAndAnUnfinishedTaskOpensItsScreen() {
        int userId = TestUsers.login("13800042001").getId();
        TaskListActivity tasks = open(TaskListActivity.class);
        assertTrue(shown(tasks, R.id.ll_sign_not_completed));
        assertTrue(tasks.findViewById(R.id.ll_publish_not_completed).isShown());

        click(tasks, R.id.ll_task_sign);
        assertTrue(shown(tasks, R.id.iv_sign_completed));
        Dialog signed = ShadowDialog.getLatestDialog();
        // A fresh user signs in for the first time here, so the streak shown is one day.
        assertEquals("已连续签到1天", ((TextView) signed.findViewById(R.id.tv_sign_day)).getText().toString());
        List<Map<String, Object>> gold = records("gold", "userId", userId);
        // Sign-in entries are stored with type 105 and 5 gold, the same 5 that the ledger test
        // below shows.
        assertEquals("105", String.valueOf(gold.get(gold.size() - 1).get("type")));
        assertEquals("5", String.valueOf(gold.get(gold.size() - 1).get("goldNum")));

        click(tasks, R.id.ll_task_set_profile);
        next(tasks, NewEditProfileActivity.class);
        // Opening the profile editor does not complete the task; the list still shows it as not
        // completed.
        assertTrue(shown(tasks, R.id.ll_set_profile_not_completed));
    }

    // A finished task: once the authentication has passed, its task grants the gold, once.
    @Test
    public void aFinishedTaskGrantsItsGoldOnce() {
        int userId = TestUsers.login("13800042002").getId();
        AuthenticationTest.authenticatePerson("周九", idCard(422));
        TaskListActivity tasks = open(TaskListActivity.class);
        // The authentication has passed, yet the task stays uncompleted until its row is clicked.
        assertTrue(shown(tasks, R.id.ll_auth_not_completed));

        click(tasks, R.id.ll_task_auth);
        assertTrue(shown(tasks, R.id.iv_auth_completed));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("完成“完成实名认证”，获得50金币",
                ((TextView) done.findViewById(R.id.tv_task_complete_description)).getText().toString());
        List<Map<String, Object>> gold = records("gold", "userId", userId);
        // Type 103 marks the entry granted by the authentication task.
        assertEquals("103", String.valueOf(gold.get(gold.size() - 1).get("type")));

        tasks = open(TaskListActivity.class);
        assertTrue(shown(tasks, R.id.iv_auth_completed));
        click(tasks, R.id.ll_task_auth);
        // Reopening the list and clicking the completed task again must add no gold record, so the
        // count taken earlier still holds.
        assertEquals(gold.size(), records("gold", "userId", userId).size());
    }

    // From the task list's top right, the gold ledger shows the balance and each entry.
    @Test
    public void ledgerShowsBalanceAndEntries() {
        TestUsers.login("13800043001");
        TaskListActivity tasks = open(TaskListActivity.class);
        click(tasks, R.id.ll_task_sign);
        click(tasks, R.id.rl_top_right_icon);
        MyGoldActivity ledger = next(tasks, MyGoldActivity.class);

        // 25 is the 20 granted at registration plus the 5 from the sign-in just made.
        assertEquals("25", text(ledger, R.id.tv_total_gold_num));
        ListView list = ledger.findViewById(R.id.list_gold);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Positions 1 and 2 are read directly, which assumes one row ahead of the two entries,
        // with the newest entry first.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("每日签到", ((TextView) newest.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("+5", ((TextView) newest.findViewById(R.id.tv_gold_num)).getText().toString());
        View first = list.getAdapter().getView(2, null, list);
        assertEquals("注册赠送金币", ((TextView) first.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("+20", ((TextView) first.findViewById(R.id.tv_gold_num)).getText().toString());
    }
}
