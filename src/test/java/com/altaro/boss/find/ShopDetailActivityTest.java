/*
 * Robolectric tests of a shop's detail page as seen by a customer. The owner logs in and posts the
 * shop, then a second user logs in and opens it through page, which ShopErrorTest reuses. One test
 * checks that the phone button dials the shop and that the message button opens a chat with the
 * owner. The other test follows a rating from the page to the score form, then reopens the page to
 * see the score and a refused second rating.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.NewShopScoreActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.ShopScoreCompleteActivity;
import com.altaro.boss.views.MyRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    /**
     * This is package-visible so that ShopErrorTest opens shops the same way; openShowing is given
     * the name the page is expected to show.
     */
    static ShopDetailActivity page(int shopId, String name) {
        return openShowing(ShopDetailActivity.class, new Intent().putExtra("shopid", shopId), name);
    }

    // A customer views a shop, calls it and chats with its owner.
    @Test
    public void customerCallsAndChatsWithShop() {
        int owner = TestUsers.login("13800001501").getId();
        // The shop's phone is a landline distinct from the owner's mobile, so the dial check below
        // proves that the number comes from the shop record.
        int shopId = Postings.shop("集美五金FS15", "31", "五金工具", "0592-5551501", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001502");

        ShopDetailActivity a = page(shopId, "集美五金FS15");
        a.findViewById(R.id.ll_shop_tel).performClick();
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0592-5551501", dial.getDataString());

        a.findViewById(R.id.rl_action_message).performClick();
        // The chat must target the owner's user id, which was captured at the first login.
        assertEquals(owner, started(a, ChattingActivity.class).getIntExtra("otherid", -1));
    }

    // A customer rates a shop (stars and at least 15 characters); the score shows on the shop; a second rating is refused.
    @Test
    public void customerRatesShopOnce() {
        TestUsers.login("13800001601");
        int shopId = Postings.shop("湖里地板FS16", "12", "地板", "13800001601", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001602");

        ShopDetailActivity a = page(shopId, "湖里地板FS16");
        a.findViewById(R.id.btn_reply).performClick();
        NewShopScoreActivity s = next(a, NewShopScoreActivity.class);
        ((MyRatingBar) s.findViewById(R.id.rb_score)).setRating(4);
        // Three characters are under the 15-character minimum, so the submit below must start
        // nothing.
        type(s, R.id.et_content, "太短了");
        s.findViewById(R.id.rl_top_right_icon).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        type(s, R.id.et_content, "地板质量很好，送货及时，安装师傅也很专业FS16");
        s.findViewById(R.id.rl_top_right_icon).performClick();
        started(s, ShopScoreCompleteActivity.class);

        // A fresh page reloads the shop after the rating, so the review row and the score come
        // from the server; a rating of 4 is shown as "4.0".
        ShopDetailActivity again = page(shopId, "湖里地板FS16");
        waitForRow(again.findViewById(R.id.list_reply), "安装师傅也很专业FS16");
        assertEquals("4.0", text(again, R.id.tv_score));
        again.findViewById(R.id.btn_reply).performClick();
        // The same customer rating again gets this toast instead of the score form.
        Backend.waitFor(() -> "您已评价过该店铺".equals(toast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
