/*
 * Robolectric tests of the favourites screen. Works, a card, a shop and an order are posted by one
 * user; a second user then favourites them through Postings and opens FavouriteActivity, whose
 * four tab fragments each hold their own list_favourite. Checks read the backend's collect records
 * through collects, after the screen has finished.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FavouriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /**
     * Counts the user's collect records for one work. themeId and themeType are compared as
     * strings, so a stored number or string both match; themeType must be "2".
     */
    static long collects(int userId, int workId) {
        return Backend.records("collect", "collecter", userId).stream().filter(c -> String.valueOf(workId).equals(String.valueOf(c.get("themeId")))
                && "2".equals(String.valueOf(c.get("themeType")))).count();
    }

    // Me -> my favourites: the favourite works are listed; one unticked is removed on leaving.
    @Test
    public void untickedFavouriteIsRemovedOnLeaving() {
        TestUsers.login("13800031001");
        int kept = Postings.work("铺木地板FA31", "13800031001");
        int dropped = Postings.work("拆旧橱柜FA31", "13800031001");
        // A second login, so the favourites belong to a user other than the poster; its id is the
        // one checked against the collect records.
        int userId = TestUsers.login("13800031002").getId();
        Postings.favourite("work", kept);
        Postings.favourite("work", dropped);

        FavouriteActivity screen = open(FavouriteActivity.class);
        // The work titles are looked up in the requirement tab's fragment, so that tab is opened
        // first.
        click(screen, R.id.tv_tab_requirement);
        ListView list = screen.requirementFragment.getView().findViewById(R.id.list_favourite);
        waitForRow(list, "铺木地板FA31");
        // Unticking only marks the row; the tests expect the record to be removed when the screen
        // is left, not at once.
        waitForRow(list, "拆旧橱柜FA31").findViewById(R.id.iv_control).performClick();
        click(screen, R.id.rl_top_left_icon);

        // Waits for the screen to finish so the removal has been sent before the backend is read.
        Backend.waitFor(screen::isFinishing);
        // One favourite gone and the other kept shows that only the unticked row was removed.
        assertEquals(0, collects(userId, dropped));
        assertEquals(1, collects(userId, kept));
    }

    // The other three tabs list the favourite cards, shops and orders.
    @Test
    public void cardShopAndOrderTabsListTheirFavourites() {
        TestUsers.login("13800031003");
        int card = Postings.card("泥瓦匠名片FA31", "13800031003");
        int shop = Postings.shop("金辉建材FA31", "13800031003");
        int order = Postings.order("防盗门FA31", "13800031003");
        TestUsers.login("13800031004");
        Postings.favourite("person", card);
        Postings.favourite("shop", shop);
        Postings.favourite("order", order);

        // The card tab is checked without a tab click, since its fragment's list is already loaded
        // when the screen opens.
        FavouriteActivity screen = open(FavouriteActivity.class);
        waitForRow(screen.masterCardFragment.getView().findViewById(R.id.list_favourite), "泥瓦匠名片FA31");
        click(screen, R.id.tv_tab_shop);
        waitForRow(screen.shopFragment.getView().findViewById(R.id.list_favourite), "金辉建材FA31");
        click(screen, R.id.tv_tab_order);
        waitForRow(screen.orderFragment.getView().findViewById(R.id.list_favourite), "防盗门FA31");
    }
}
