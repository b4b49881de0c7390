package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.AddShopCompleteActivity;
import com.altaro.boss.ui.activity.AddShopFirstActivity;
import com.altaro.boss.ui.activity.AddShopSecondActivity;
import com.altaro.boss.ui.activity.AddShopThirdActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.MyShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddShopTest {

    @Before
    public void setUp() {
        deviceInXiamen();
    }

    @After
    public void tearDown() {
        deviceAnywhere();
    }

    // Job 23: "+" -> open a shop: name and type, a shop-sign picture, contact and address; the
    // server reviews it and the countdown page goes on to my shop.
    @Test
    public void opensAShopThroughItsThreeSteps() {
        int userId = TestUsers.login("13800023001").getId();
        MainActivity main = mainWithPublishMenu();
        click(main, R.id.rl_publish_shop);

        AddShopFirstActivity first = next(main, AddShopFirstActivity.class);
        type(first, R.id.et_shop_name, "鑫鑫瓷砖AS23");
        type(first, R.id.et_shop_detail, "各类瓷砖批发零售");
        click(first, R.id.rl_select_type);
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        ListView second = types.findViewById(R.id.list_second);
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        types.findViewById(R.id.btn_confirm).performClick();
        click(first, R.id.btn_submit);

        AddShopSecondActivity pics = next(first, AddShopSecondActivity.class);
        // The picture tiles are drawn once the server's answer on link rights has arrived.
        LinearLayout sign = pics.findViewById(R.id.ll_pic_for_shop_sign);
        Backend.waitFor(() -> sign.getChildCount() > 0);
        addPictureFromAlbum(pics, sign.getChildAt(0).findViewById(R.id.sdv_pic));
        click(pics, R.id.btn_submit);

        AddShopThirdActivity contact = next(pics, AddShopThirdActivity.class);
        type(contact, R.id.et_shoper, "林老板");
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        click(contact, R.id.ll_address);
        MapForAddrLocActivity map = nextForResult(contact, MapForAddrLocActivity.class, req);
        click(map, R.id.rl_top_right_icon);
        answer(contact, req[0], map);
        click(contact, R.id.btn_submit);

        AddShopCompleteActivity done = next(contact, AddShopCompleteActivity.class);
        Map<String, Object> shop = Backend.server().records("shop").stream()
                .filter(s -> String.valueOf(userId).equals(String.valueOf(s.get("userId")))).findFirst().get();
        assertEquals("鑫鑫瓷砖AS23", shop.get("shopNameBak"));
        assertEquals("11", shop.get("tagCodeBak"));
        assertEquals("13800023001", shop.get("shopTelBak"));
        assertEquals("350203", shop.get("xzqhDmBak"));
        assertTrue(String.valueOf(shop.get("shopMainImageBak")).startsWith("upload/"));

        click(done, R.id.btn_jump_immediately);
        opened(done, MyShopActivity.class);
    }

    // Job 23's name check: a name another shop already uses stops the first step with the
    // "name in use" message.
    @Test
    public void takenShopNameStopsTheFirstStep() {
        TestUsers.login("13800023002");
        Postings.shop("同名建材AS23", "13800023002");
        TestUsers.login("13800023003");
        MainActivity main = mainWithPublishMenu();
        click(main, R.id.rl_publish_shop);
        AddShopFirstActivity first = next(main, AddShopFirstActivity.class);
        type(first, R.id.et_shop_name, "同名建材AS23");
        type(first, R.id.et_shop_detail, "建材批发");
        click(first, R.id.rl_select_type);
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        ListView second = types.findViewById(R.id.list_second);
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        types.findViewById(R.id.btn_confirm).performClick();
        click(first, R.id.btn_submit);

        String taken = first.getString(R.string.toast_shop_name_is_use);
        Backend.waitFor(() -> taken.equals(lastToast()));
        assertEquals(null, org.robolectric.Shadows.shadowOf(first).getNextStartedActivity());
    }
}
