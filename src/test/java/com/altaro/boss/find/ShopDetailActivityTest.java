package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.NewShopScoreActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.ShopScoreCompleteActivity;
import com.altaro.boss.views.MyRatingBar;
import com.altaro.boss.views.EmojiEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    static ShopDetailActivity open(int shopId, String name) {
        ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("shopid", shopId)).setup().get();
        Screen.waitFor(a, name);
        return a;
    }

    // Job 15: a customer views a shop, calls it and chats with its owner.
    @Test
    public void customerCallsAndChatsWithShop() throws Exception {
        int owner = Publish.login("13800001501");
        int shopId = Publish.shop("集美五金FS15", "31", "五金工具", "0592-5551501", Publish.LNG, Publish.LAT);
        Publish.login("13800001502");

        ShopDetailActivity a = open(shopId, "集美五金FS15");
        a.findViewById(R.id.ll_shop_tel).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0592-5551501", dial.getDataString());

        a.findViewById(R.id.rl_action_message).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(owner, chat.getIntExtra("otherid", -1));
    }

    // Job 16: a customer rates a shop (stars and at least 15 characters); the score shows on the shop; a second rating is refused.
    @Test
    public void customerRatesShopOnce() throws Exception {
        Publish.login("13800001601");
        int shopId = Publish.shop("湖里地板FS16", "12", "地板", "13800001601", Publish.LNG, Publish.LAT);
        Publish.login("13800001602");

        ShopDetailActivity a = open(shopId, "湖里地板FS16");
        a.findViewById(R.id.btn_reply).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(NewShopScoreActivity.class.getName(), rate.getComponent().getClassName());

        NewShopScoreActivity s = Robolectric.buildActivity(NewShopScoreActivity.class, rate).setup().get();
        ((MyRatingBar) s.findViewById(R.id.rb_score)).setRating(4);
        EmojiEditText content = s.findViewById(R.id.et_content);
        content.setText("太短了");
        s.findViewById(R.id.rl_top_right_icon).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        content.setText("地板质量很好，送货及时，安装师傅也很专业FS16");
        s.findViewById(R.id.rl_top_right_icon).performClick();
        Backend.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals(ShopScoreCompleteActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        ShopDetailActivity again = open(shopId, "湖里地板FS16");
        Screen.waitForRow(again.findViewById(R.id.list_reply), "安装师傅也很专业FS16");
        assertEquals("4.0", ((TextView) again.findViewById(R.id.tv_score)).getText().toString());
        again.findViewById(R.id.btn_reply).performClick();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null && "您已评价过该店铺".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
