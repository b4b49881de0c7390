package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static com.altaro.boss.ui.publish.MyResumeTest.record;
import static com.altaro.boss.ui.publish.MyResumeTest.row;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.ComplainCompleteActivity;
import com.altaro.boss.ui.activity.EditShopScoreActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.fragment.MyShopFragment;
import com.altaro.boss.ui.fragment.ScoreManageFragment;
import com.altaro.boss.ui.fragment.ShopManageFragment;
import com.altaro.boss.ui.activity.NewComplainActivity;
import com.altaro.boss.ui.fragment.MyReceiveScoreFragment;
import com.altaro.boss.ui.fragment.MySendScoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopScoreTest {

    /** The owner's shop, scored by a customer; returns {shop id, score id}. */
    static int[] scoredShop(String owner, String customer, String name, String content) {
        int ownerId = TestUsers.login(owner).getId();
        Postings.shop(name, owner);
        int shopId = ((Number) MyShopTest.shopOf(ownerId).get("id")).intValue();
        TestUsers.login(customer);
        return new int[] {shopId, Postings.scoreShop(shopId, 2, content)};
    }

    private ActivityController<MyShopActivity> shop;

    /** No my-shop screen is open before the test (its pages are singletons, released on leaving it). */
    @Before
    public void setUp() {
        MyShopFragment.releaseInstance();
        ShopManageFragment.releaseInstance();
        ScoreManageFragment.releaseInstances();
    }

    /** Leaving my shop releases its page singletons (MyShopActivity.onDestroy). */
    @After
    public void tearDown() {
        if (shop != null) shop.pause().stop().destroy();
    }

    MyShopActivity scoreTab() {
        shop = Robolectric.buildActivity(MyShopActivity.class).setup();
        MyShopActivity screen = shop.get();
        Backend.waitFor(() -> screen.shopFragment != null);
        click(screen, R.id.tv_tab_score_manage);
        return screen;
    }

    // Job 30, scores I gave: my shop -> score management -> "sent": delete the score I gave.
    @Test
    public void deletesAScoreIGave() {
        int[] ids = scoredShop("13800030001", "13800030002", "顺发五金SS30", "送货太慢SS30");
        MyShopActivity screen = scoreTab();
        ((ViewPager) screen.findViewById(R.id.pager_score)).setCurrentItem(1);
        idle();
        ListView sent = MySendScoreFragment.getInstance().getView().findViewById(R.id.list_my_send_score);
        row(sent, "送货太慢SS30").findViewById(R.id.btn_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Backend.waitFor(() -> Backend.server().records("sscore").stream().noneMatch(s -> ((Number) s.get("id")).intValue() == ids[1]));
    }

    // Job 30, scores I received: my shop -> score management -> "received": complain about a score.
    @Test
    public void complainsAboutAScoreIReceived() {
        int[] ids = scoredShop("13800030003", "13800030004", "恒通管材SS30", "价格偏高SS30");
        TestUsers.login("13800030003");
        MyShopActivity screen = scoreTab();
        ListView received = MyReceiveScoreFragment.getInstance().getView().findViewById(R.id.list_my_receive_score);
        row(received, "价格偏高SS30").findViewById(R.id.btn_appeal).performClick();

        NewComplainActivity complain = next(screen, NewComplainActivity.class);
        type(complain, R.id.et_content, "价格是按市场价标注的，评价不属实");
        click(complain, R.id.btn_submit);
        next(complain, ComplainCompleteActivity.class);
        Map<String, Object> c = Backend.server().records("complain").stream()
                .filter(x -> ((Number) x.get("themeId")).intValue() == ids[1]).findFirst().get();
        assertEquals("价格是按市场价标注的，评价不属实", c.get("appealReason"));
        assertEquals("0", String.valueOf(record("sscore", ids[1]).get("appealStatus")));
    }

    // Job 30, editing a score I gave: "sent" -> edit (the server allows it) -> a new rating and text.
    @Test
    public void editsAScoreIGave() {
        int[] ids = scoredShop("13800030005", "13800030006", "兴业灯饰SS30", "灯具款式少SS30");
        MyShopActivity screen = scoreTab();
        ((ViewPager) screen.findViewById(R.id.pager_score)).setCurrentItem(1);
        idle();
        ListView sent = MySendScoreFragment.getInstance().getView().findViewById(R.id.list_my_send_score);
        row(sent, "灯具款式少SS30").findViewById(R.id.btn_edit).performClick();

        EditShopScoreActivity edit = next(screen, EditShopScoreActivity.class);
        ((android.widget.RatingBar) edit.findViewById(R.id.rb_score)).setRating(4);
        type(edit, R.id.et_content, "灯具款式后来补齐了，安装师傅也很专业");
        click(edit, R.id.rl_top_right_icon);
        Backend.waitFor(edit::isFinishing);
        assertEquals(4.0, ((Number) record("sscore", ids[1]).get("score")).doubleValue(), 0.001);
        assertEquals("灯具款式后来补齐了，安装师傅也很专业", record("sscore", ids[1]).get("content"));
        assertEquals(4.0, ((Number) record("shop", ids[0]).get("score")).doubleValue(), 0.001);
    }
}
