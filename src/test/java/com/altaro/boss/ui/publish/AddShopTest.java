package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.AddShopCompleteActivity;
import com.altaro.boss.ui.activity.AddShopFirstActivity;
import com.altaro.boss.ui.activity.AddShopSecondActivity;
import com.altaro.boss.ui.activity.AddShopThirdActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.MyShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddShopTest {

    @Rule
    public final ExternalResource inXiamen = deviceAt(XIAMEN);

    /** A form's type dialog: the first sub-type of the first category, confirmed. */
    static void pickFirstType(Activity form) {
        click(form, R.id.rl_select_type);
        Dialog types = ShadowDialog.getLatestDialog();
        clickRow(types.findViewById(R.id.list_second), 0);
        types.findViewById(R.id.btn_confirm).performClick();
    }

    /** "+" -> open a shop: the first step's name, description and type, submitted. */
    static AddShopFirstActivity firstStep(MainActivity main, String name, String detail) {
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_shop);
        AddShopFirstActivity first = next(main, AddShopFirstActivity.class);
        type(first, R.id.et_shop_name, name);
        type(first, R.id.et_shop_detail, detail);
        pickFirstType(first);
        click(first, R.id.btn_submit);
        return first;
    }

    // "+" -> open a shop: name and type, a shop-sign picture, contact and address; the
    // server reviews it and the countdown page goes on to my shop.
    @Test
    public void opensAShopThroughItsThreeSteps() {
        int userId = TestUsers.login("13800023001").getId();
        AddShopFirstActivity first = firstStep(main(), "鑫鑫瓷砖AS23", "各类瓷砖批发零售");

        AddShopSecondActivity pics = next(first, AddShopSecondActivity.class);
        // The picture tiles are drawn once the server's answer on link rights has arrived.
        LinearLayout sign = pics.findViewById(R.id.ll_pic_for_shop_sign);
        Backend.waitFor(() -> sign.getChildCount() > 0);
        click(sign.getChildAt(0).findViewById(R.id.sdv_pic));
        pictureFromAlbum(pics);
        click(pics, R.id.btn_submit);

        AddShopThirdActivity contact = next(pics, AddShopThirdActivity.class);
        type(contact, R.id.et_shoper, "林老板");
        addressFromMap(contact, MapForAddrLocActivity.class);
        click(contact, R.id.btn_submit);

        AddShopCompleteActivity done = next(contact, AddShopCompleteActivity.class);
        Map<String, Object> shop = Backend.one("shop", "userId", userId);
        assertEquals("鑫鑫瓷砖AS23", shop.get("shopNameBak"));
        assertEquals("11", shop.get("tagCodeBak"));
        assertEquals("13800023001", shop.get("shopTelBak"));
        assertEquals("350203", shop.get("xzqhDmBak"));
        assertTrue(String.valueOf(shop.get("shopMainImageBak")).startsWith("upload/"));

        click(done, R.id.btn_jump_immediately);
        started(done, MyShopActivity.class);
    }

    // The name check: a name another shop already uses stops the first step with the
    // "name in use" message.
    @Test
    public void takenShopNameStopsTheFirstStep() {
        TestUsers.login("13800023002");
        Postings.shop("同名建材AS23", "13800023002");
        TestUsers.login("13800023003");
        AddShopFirstActivity first = firstStep(main(), "同名建材AS23", "建材批发");

        String taken = first.getString(R.string.toast_shop_name_is_use);
        Backend.waitFor(() -> taken.equals(toast()));
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }
}
