package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.PublishOrderCompleteActivity;
import com.altaro.boss.ui.activity.PublishOrderFirstActivity;
import com.altaro.boss.ui.activity.PublishOrderSecondActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishOrderTest {

    @Before
    public void setUp() {
        deviceInXiamen();
    }

    @After
    public void tearDown() {
        deviceAnywhere();
    }

    // Job 24: "+" -> publish a purchase order: goods, quantity, unit, type and a picture, then
    // contact and address; the server counts it against the day's quota.
    @Test
    public void publishesAPurchaseOrder() {
        int userId = TestUsers.login("13800024001").getId();
        MainActivity main = mainWithPublishMenu();
        click(main, R.id.rl_publish_order);

        PublishOrderFirstActivity first = next(main, PublishOrderFirstActivity.class);
        type(first, R.id.et_goods_name, "防滑地砖PO24");
        type(first, R.id.et_goods_detail, "600x600 防滑地砖");
        type(first, R.id.et_goods_num, "120");
        click(first, R.id.tv_unit_word);
        PopupWindow units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView unitList = units.getContentView().findViewById(R.id.list_unit_word);
        unitList.performItemClick(unitList.getAdapter().getView(2, null, unitList), 2, 2);
        idle();
        click(first, R.id.rl_select_type);
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        ListView second = types.findViewById(R.id.list_second);
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        types.findViewById(R.id.btn_confirm).performClick();
        LinearLayout pics = first.findViewById(R.id.ll_pic);
        addPictureFromAlbum(first, pics.getChildAt(0).findViewById(R.id.sdv_pic));
        click(first, R.id.btn_submit);

        PublishOrderSecondActivity contact = next(first, PublishOrderSecondActivity.class);
        type(contact, R.id.et_contacts, "黄经理");
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        click(contact, R.id.ll_address);
        MapForAddrLocActivity map = nextForResult(contact, MapForAddrLocActivity.class, req);
        click(map, R.id.rl_top_right_icon);
        answer(contact, req[0], map);
        click(contact, R.id.btn_submit);

        PublishOrderCompleteActivity done = next(contact, PublishOrderCompleteActivity.class);
        Map<String, Object> o = Backend.server().records("order").stream()
                .filter(x -> "防滑地砖PO24".equals(x.get("shopName"))).findFirst().get();
        assertEquals(String.valueOf(userId), String.valueOf(o.get("userId")));
        assertEquals("120", String.valueOf(o.get("shopNum")));
        assertEquals("平方米", o.get("unitWord"));
        assertEquals("11", o.get("tagCode"));
        assertEquals("13800024001", o.get("shopTel"));
        assertEquals("350203", o.get("xzqhDm"));
        assertTrue(String.valueOf(o.get("shopImage")).startsWith("upload/"));
        assertEquals("1", String.valueOf(o.get("status")));
        assertEquals(done.getIntent().getIntExtra("id", -1), ((Number) o.get("id")).intValue());
    }
}
