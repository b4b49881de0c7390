/*
 * Robolectric UI tests for publishing a purchase order from the publish tab, with the device
 * placed at XIAMEN. The first test goes through both order screens and checks the empty-form
 * validation on the way. It then reads the stored order back and matches its id to the one the
 * completion screen received. The second test posts three orders directly and checks that the tile
 * opens the limit page with no continue button.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.PublishOrderCompleteActivity;
import com.altaro.boss.ui.activity.PublishOrderFirstActivity;
import com.altaro.boss.ui.activity.PublishOrderSecondActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishOrderTest {

    @Rule
    public final ExternalResource inXiamen = deviceAt(XIAMEN);

    /** The unit word popup of an order form: its third word (平方米). */
    static void pickThirdUnit(android.app.Activity form) {
        // The tap opens a popup, and the next line takes the latest popup the application shadow
        // recorded, so the lookup must follow the tap directly.
        click(form, R.id.tv_unit_word);
        ListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_unit_word);
        // Row index 2 is zero-based, so this taps the third unit word.
        clickRow(units, 2);
    }

    // "+" -> publish a purchase order: goods, quantity, unit, type and a picture, then
    // contact and address; the server counts it against the day's quota.
    @Test
    public void publishesAPurchaseOrder() {
        int userId = TestUsers.login("13800024001").getId();
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_order);

        PublishOrderFirstActivity first = next(main, PublishOrderFirstActivity.class);
        // Submitting the untouched first screen must stop there with a toast that mentions the
        // name field.
        click(first, R.id.btn_submit);
        assertTrue(toast().contains("名称"));
        type(first, R.id.et_goods_name, "防滑地砖PO24");
        type(first, R.id.et_goods_detail, "600x600 防滑地砖");
        type(first, R.id.et_goods_num, "120");
        pickThirdUnit(first);
        // The type picker helper is shared with AddShopTest; the type it picks is what tagCode is
        // checked against below.
        AddShopTest.pickFirstType(first);
        LinearLayout pics = first.findViewById(R.id.ll_pic);
        // The first picture slot's image view opens the picture choice, which pictureFromAlbum
        // then answers from the album.
        click(pics.getChildAt(0).findViewById(R.id.sdv_pic));
        pictureFromAlbum(first);
        click(first, R.id.btn_submit);

        PublishOrderSecondActivity contact = next(first, PublishOrderSecondActivity.class);
        type(contact, R.id.et_contacts, "黄经理");
        addressFromMap(contact, MapForAddrLocActivity.class);
        click(contact, R.id.btn_submit);

        PublishOrderCompleteActivity done = next(contact, PublishOrderCompleteActivity.class);
        Map<String, Object> o = Backend.one("order", "shopName", "防滑地砖PO24");
        assertEquals(String.valueOf(userId), String.valueOf(o.get("userId")));
        assertEquals("120", String.valueOf(o.get("shopNum")));
        assertEquals("平方米", o.get("unitWord"));
        // The stored tag code must equal this fixed value for the type the shared helper picks.
        assertEquals("11", o.get("tagCode"));
        assertEquals("13800024001", o.get("shopTel"));
        assertEquals("350203", o.get("xzqhDm"));
        assertTrue(String.valueOf(o.get("shopImage")).startsWith("upload/"));
        assertEquals("1", String.valueOf(o.get("status")));
        // The id the completion screen was started with must match the stored order; with the -1
        // default, a missing extra fails.
        assertEquals(done.getIntent().getIntExtra("id", -1), ((Number) o.get("id")).intValue());
    }

    // The quota: after the day's three orders the tile opens the limit page, which offers no further publishing.
    @Test
    public void dailyQuotaOpensTheLimitPage() {
        TestUsers.login("13800024002");
        // All three orders are posted before main opens, so the quota is used up when the tile is
        // tapped.
        for (int i = 1; i <= 3; i++) Postings.order("水泥PO24第" + i + "单", "13800024002");
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_order);
        PublishOrderCompleteActivity limit = next(main, PublishOrderCompleteActivity.class);
        assertTrue(shown(limit, R.id.ll_publish_failed));
        assertFalse(limit.findViewById(R.id.btn_continue_publish).isShown());
    }
}
