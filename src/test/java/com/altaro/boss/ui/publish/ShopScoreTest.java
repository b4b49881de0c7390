/*
 * Robolectric UI tests for the score tab of my shop, covering scores given and scores received.
 * scoredShop builds every fixture: the owner creates a shop and a customer scores it. It leaves
 * the customer logged in, so the tests on the sent side act as the customer, and the received test
 * logs the owner back in. Rows are found by their unique text and results are checked both on
 * screen and in backend records. The tests wait wherever a change lands after the click returns.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Backend.record;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.ComplainCompleteActivity;
import com.altaro.boss.ui.activity.EditShopScoreActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.activity.NewComplainActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.ui.fragment.MyReceiveScoreFragment;
import com.altaro.boss.ui.fragment.MySendScoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopScoreTest {

    /** The owner's shop, scored by a customer; returns {shop id, score id}. */
    static int[] scoredShop(String owner, String customer, String name, String content) {
        // Logging in as the owner first makes the new shop theirs; the second login leaves the
        // customer's session active when the method returns.
        TestUsers.login(owner);
        int shopId = Postings.shop(name, owner);
        TestUsers.login(customer);
        // Every fixture score is 2, so the edit test moves it from 2 to 4.
        return new int[] {shopId, Postings.scoreShop(shopId, 2, content)};
    }

    /**
     * JUnit runs this after every test, failing ones too, so no screen carries over into the next
     * test.
     */
    @After
    public void leave() {
        closeAll();
    }

    /**
     * Opens my shop for whoever is logged in and switches to the score tab. The tests select pager
     * page 1 for the sent list and use the received list without a page change.
     */
    static MyShopActivity scoreTab() {
        MyShopActivity screen = MyShopTest.myShop();
        click(screen, R.id.tv_tab_score_manage);
        return screen;
    }

    // Scores I gave: my shop -> score management -> "sent": delete the score I gave.
    @Test
    public void deletesAScoreIGave() {
        int[] ids = scoredShop("13800030001", "13800030002", "顺发五金SS30", "送货太慢SS30");
        MyShopActivity screen = scoreTab();
        ((ViewPager) screen.findViewById(R.id.pager_score)).setCurrentItem(1);
        // Lets the page change settle before the fragment's view is read.
        idle();
        // The list is reached through the fragment's shared instance, whose view is only read
        // after the page change above.
        ListView sent = MySendScoreFragment.getInstance().getView().findViewById(R.id.list_my_send_score);
        android.view.View row = waitForRow(sent, "送货太慢SS30");
        // A row on the sent side offers no appeal text.
        assertNull(withText(row, "申诉"));
        row.findViewById(R.id.btn_delete).performClick();
        idle();
        // Deleting asks for confirmation first, and the dialog's confirm button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits until the score record is gone from the backend, because the delete completes
        // after the click returns.
        Backend.waitFor(() -> Backend.records("sscore", "id", ids[1]).isEmpty());
    }

    // Scores I received: my shop -> score management -> "received": complain about a score.
    @Test
    public void complainsAboutAScoreIReceived() {
        int[] ids = scoredShop("13800030003", "13800030004", "恒通管材SS30", "价格偏高SS30");
        // scoredShop left the customer logged in, and the received list belongs to the owner.
        TestUsers.login("13800030003");
        MyShopActivity screen = scoreTab();
        ListView received = MyReceiveScoreFragment.getInstance().getView().findViewById(R.id.list_my_receive_score);
        View row = waitForRow(received, "价格偏高SS30");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_appeal).getVisibility());
        assertNull(withText(row, "删除"));
        row.findViewById(R.id.btn_appeal).performClick();

        NewComplainActivity complain = next(screen, NewComplainActivity.class);
        type(complain, R.id.et_content, "价格是按市场价标注的，评价不属实");
        click(complain, R.id.btn_submit);
        next(complain, ComplainCompleteActivity.class);
        Map<String, Object> c = Backend.one("complain", "themeId", ids[1]);
        assertEquals("价格是按市场价标注的，评价不属实", c.get("appealReason"));
        // Filing the complaint also sets the score's own appealStatus to 1.
        assertEquals("1", String.valueOf(record("sscore", ids[1]).get("appealStatus")));
        // Reviewed on the next request: the score has content, so the appeal fails.
        closeAll();
        screen = scoreTab();
        received = MyReceiveScoreFragment.getInstance().getView().findViewById(R.id.list_my_receive_score);
        assertEquals(string(R.string.tips_appeal_failed), text(waitForRow(received, "价格偏高SS30"), R.id.tv_status_for_recieve_score));
        // Its detail shows the appeal's outcome.
        clickRow(received, row(received, "价格偏高SS30"));
        ScoreDetailActivity detail = next(screen, ScoreDetailActivity.class);
        Backend.waitFor(() -> shown(detail, R.id.rl_appeal));
        assertEquals(string(R.string.tips_appeal_failed), text(detail, R.id.tv_appeal_status));
        assertNull(withText(detail.getWindow().getDecorView(), "删除"));
        assertFalse(detail.findViewById(R.id.pager_pic).isShown()); // a score without pictures
    }

    // Editing a score I gave: "sent" -> edit (the server allows it) -> a new rating and text.
    @Test
    public void editsAScoreIGave() {
        int[] ids = scoredShop("13800030005", "13800030006", "兴业灯饰SS30", "灯具款式少SS30");
        MyShopActivity screen = scoreTab();
        ((ViewPager) screen.findViewById(R.id.pager_score)).setCurrentItem(1);
        idle();
        ListView sent = MySendScoreFragment.getInstance().getView().findViewById(R.id.list_my_send_score);
        // The row is found by its original text and its edit button is pressed.
        waitForRow(sent, "灯具款式少SS30").findViewById(R.id.btn_edit).performClick();

        EditShopScoreActivity edit = next(screen, EditShopScoreActivity.class);
        ((android.widget.RatingBar) edit.findViewById(R.id.rb_score)).setRating(4);
        type(edit, R.id.et_content, "灯具款式后来补齐了，安装师傅也很专业");
        // The top-right icon saves the edit; the screen then finishes, and the next line waits for
        // that.
        click(edit, R.id.rl_top_right_icon);
        Backend.waitFor(edit::isFinishing);
        assertEquals(4.0, ((Number) record("sscore", ids[1]).get("score")).doubleValue(), 0.001);
        assertEquals("灯具款式后来补齐了，安装师傅也很专业", record("sscore", ids[1]).get("content"));
        // The shop's own score also reads 4.0 after its only score moved from 2 to 4.
        assertEquals(4.0, ((Number) record("shop", ids[0]).get("score")).doubleValue(), 0.001);
        // The save's refresh reloads the sent list in place, with no tab switch.
        assertEquals("4.0", text(waitForRow(sent, "灯具款式后来补齐了"), R.id.tv_score));
    }
}
