package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditShopFirstActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.fragment.MyShopFragment;
import com.altaro.boss.ui.fragment.ScoreManageFragment;
import com.altaro.boss.ui.fragment.ShopManageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

    static Map<String, Object> shopOf(int userId) {
        return Backend.one("shop", "userId", userId);
    }

    /**
     * Me -> my shop, with no my-shop screen open before (its pages are singletons, released on
     * leaving it: closeAll() after each test).
     */
    static MyShopActivity myShop() {
        MyShopFragment.releaseInstance();
        ShopManageFragment.releaseInstance();
        ScoreManageFragment.releaseInstances();
        MyShopActivity screen = open(MyShopActivity.class);
        Backend.waitFor(() -> screen.shopFragment != null && screen.shopFragment.getView() != null);
        return screen;
    }

    @After
    public void leave() {
        closeAll();
    }

    // Me -> my shop: the shop's page, then "shop management": refresh it, then close it.
    @Test
    public void refreshesAndClosesMyShop() {
        int userId = TestUsers.login("13800028001").getId();
        Postings.shop("旺旺建材MS28", "13800028001");

        MyShopActivity screen = myShop();
        idle();
        assertEquals("旺旺建材MS28", text(screen, R.id.tv_shop_name));
        // An open shop of my own: no "add a shop", and no report or publish entries of a visitor's.
        ListView replies = screen.shopFragment.getView().findViewById(R.id.list_reply);
        assertNull(withText(screen.shopFragment.getView(), "添加店铺"));
        assertNull(withText(replies.getAdapter().getView(0, null, replies), "举报"));

        click(screen, R.id.tv_tab_shop_manage);
        View manage = screen.shopManageFragment.getView();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_shop_pass).getVisibility());
        // Not a VIP shop: the count used today; refreshing offers the shop's own quota.
        assertTrue(text(manage, R.id.tv_shop_refresh_content).startsWith("今天已刷新0次，"));
        manage.findViewById(R.id.btn_shop_refresh).performClick();
        assertEquals("今天已刷新0次，还可刷新3次", text(dialog().getWindow().getDecorView(), R.id.tv_tips_can_refresh));
        dialog().findViewById(R.id.btn_confirm).performClick();
        MyResumeTest.refreshed("shop", "userId", userId);

        manage.findViewById(R.id.btn_shop_close).performClick();
        Backend.waitFor(() -> "0".equals(String.valueOf(shopOf(userId).get("status"))));
        Backend.waitFor(() -> manage.findViewById(R.id.ll_shop_is_closed).getVisibility() == View.VISIBLE);
    }

    // Edit: shop management -> edit -> a new description saved; the server reviews it again.
    @Test
    public void editsMyShop() {
        int userId = TestUsers.login("13800028002").getId();
        Postings.shop("鸿运石材MS28", "13800028002");
        main(); // the app's start-up fills the shop types
        MyShopActivity screen = myShop();
        click(screen, R.id.tv_tab_shop_manage);
        screen.shopManageFragment.getView().findViewById(R.id.btn_shop_edit).performClick();

        EditShopFirstActivity edit = next(screen, EditShopFirstActivity.class);
        assertEquals("鸿运石材MS28", text(edit, R.id.et_shop_name));
        type(edit, R.id.et_shop_detail, "大理石花岗岩加工安装");
        click(edit, R.id.btn_save);
        Backend.waitFor(() -> "大理石花岗岩加工安装".equals(shopOf(userId).get("shopDetail")));
        assertEquals("鸿运石材MS28", shopOf(userId).get("shopName"));
        assertEquals("11", shopOf(userId).get("tagCode"));
        assertEquals("3", String.valueOf(shopOf(userId).get("checkStatus")));
    }
}
