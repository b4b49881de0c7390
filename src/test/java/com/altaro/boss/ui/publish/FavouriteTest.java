package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static com.altaro.boss.ui.publish.MyResumeTest.row;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FavouriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    static long collects(int userId, int workId) {
        return Backend.server().records("collect").stream().filter(c -> String.valueOf(userId).equals(String.valueOf(c.get("collecter")))
                && String.valueOf(workId).equals(String.valueOf(c.get("themeId"))) && "2".equals(String.valueOf(c.get("themeType")))).count();
    }

    // Job 31: Me -> my favourites: the favourite works are listed; one unticked is removed on leaving.
    @Test
    public void untickedFavouriteIsRemovedOnLeaving() {
        TestUsers.login("13800031001");
        int kept = Postings.work("铺木地板FA31", "13800031001");
        int dropped = Postings.work("拆旧橱柜FA31", "13800031001");
        int userId = TestUsers.login("13800031002").getId();
        Postings.favourite("work", kept);
        Postings.favourite("work", dropped);

        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        click(screen, R.id.tv_tab_requirement);
        ListView list = screen.requirementFragment.getView().findViewById(R.id.list_favourite);
        row(list, "铺木地板FA31");
        row(list, "拆旧橱柜FA31").findViewById(R.id.iv_control).performClick();
        click(screen, R.id.rl_top_left_icon);

        Backend.waitFor(screen::isFinishing);
        assertEquals(0, collects(userId, dropped));
        assertEquals(1, collects(userId, kept));
    }

    // Job 31: the other three tabs list the favourite cards, shops and orders.
    @Test
    public void cardShopAndOrderTabsListTheirFavourites() {
        int ownerId = TestUsers.login("13800031003").getId();
        int card = Postings.card("泥瓦匠名片FA31", "13800031003");
        Postings.shop("金辉建材FA31", "13800031003");
        int order = Postings.order("防盗门FA31", "13800031003");
        int shop = ((Number) MyShopTest.shopOf(ownerId).get("id")).intValue();
        TestUsers.login("13800031004");
        Postings.favourite("person", card);
        Postings.favourite("shop", shop);
        Postings.favourite("order", order);

        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        row(screen.masterCardFragment.getView().findViewById(R.id.list_favourite), "泥瓦匠名片FA31");
        click(screen, R.id.tv_tab_shop);
        row(screen.shopFragment.getView().findViewById(R.id.list_favourite), "金辉建材FA31");
        click(screen, R.id.tv_tab_order);
        row(screen.orderFragment.getView().findViewById(R.id.list_favourite), "防盗门FA31");
    }
}
