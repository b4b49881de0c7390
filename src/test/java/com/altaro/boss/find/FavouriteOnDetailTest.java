/*
 * Checks the favourite star on the four detail pages. Each test posts an item as one user, logs in
 * as a second user, and hands the page class, its id extra and the item's title to starAndUnstar.
 * That helper opens the page, taps the star area and waits for the filled icon. It then opens a
 * fresh page of the same item and taps again to clear the star.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.ui.activity.OrderDetailActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favourite star of each detail page keeps what the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteOnDetailTest {

    private static boolean starred(Activity a) {
        ImageView star = a.findViewById(R.id.iv_fav);
        // Counts as starred only when the star's drawable was created from the filled-star
        // resource; a star with no drawable counts as unstarred.
        return star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.boss_icon_fav_yes;
    }

    /** Opens the page, stars it, checks a new page shows the star (read back from the backend), unstars it. */
    private static void starAndUnstar(Class<? extends Activity> page, String extra, int id, String title) {
        Activity a = openShowing(page, new Intent().putExtra(extra, id), title);
        // Runs the main looper for 500 ms so that work the page has posted runs before the tap.
        idle(500);
        a.findViewById(R.id.rl_fav).performClick();
        Backend.waitFor(() -> starred(a));

        // A second page has none of the first page's view state, so its star reflects only what it
        // loads.
        Activity again = openShowing(page, new Intent().putExtra(extra, id), title);
        Backend.waitFor(() -> starred(again));
        again.findViewById(R.id.rl_fav).performClick();
        Backend.waitFor(() -> !starred(again));
    }

    // A work request.
    @Test
    public void work() {
        TestUsers.login("13800002101");
        int id = Postings.work("收藏的工作FAV21", "101", "水电工", "13800002101", true);
        // The item is posted by one user and starred by another.
        TestUsers.login("13800002102");
        starAndUnstar(WorkDetailActivity.class, "workid", id, "收藏的工作FAV21");
    }

    // A worker's card.
    @Test
    public void card() {
        TestUsers.login("13800002103");
        int id = Postings.card("收藏的师傅FAV21", "101", "水电工", "13800002103");
        TestUsers.login("13800002104");
        starAndUnstar(MasterDetailActivity.class, "personid", id, "收藏的师傅FAV21");
    }

    // A shop.
    @Test
    public void shop() {
        TestUsers.login("13800002105");
        int id = Postings.shop("收藏的店铺FAV21", "11", "瓷砖", "13800002105", Postings.LNG, Postings.LAT);
        TestUsers.login("13800002106");
        starAndUnstar(ShopDetailActivity.class, "shopid", id, "收藏的店铺FAV21");
    }

    // A purchase order.
    @Test
    public void order() {
        TestUsers.login("13800002107");
        int id = Postings.order("收藏的求购FAV21", "11", "瓷砖", "13800002107", true);
        TestUsers.login("13800002108");
        starAndUnstar(OrderDetailActivity.class, "orderid", id, "收藏的求购FAV21");
    }
}
