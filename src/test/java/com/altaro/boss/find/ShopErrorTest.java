package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.activity.ComplainCompleteActivity;
import com.altaro.boss.ui.activity.MapForLocActivity;
import com.altaro.boss.ui.activity.NewComplainActivity;
import com.altaro.boss.ui.activity.ReportShopActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.ShopInfoErrorControlActivity;
import com.altaro.boss.ui.activity.ShopOtherErrorControlActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StandInPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: correcting a shop's data and complaining about a shop, from the shop's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopErrorTest {

    /** The overflow menu's "纠错" item: the dialog of error kinds. */
    private static Dialog errorKinds(ShopDetailActivity a) {
        a.findViewById(R.id.rl_overflow).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) Screen.text(menu.getContentView(), a.getString(R.string.boss_error)).getParent()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForSuccessDialog(Dialog before) {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 17: wrong shop information, corrected on ShopInfoErrorControlActivity, reaches the owner.
    @Test
    public void infoCorrectionReachesOwner() throws Exception {
        Publish.login("13800001701");
        int shopId = Publish.shop("同安涂料FS17甲", "13", "涂料", "13800001701", Publish.LNG, Publish.LAT);
        Publish.login("13800001702");

        ShopDetailActivity a = ShopDetailActivityTest.open(shopId, "同安涂料FS17甲");
        Dialog kinds = errorKinds(a);
        kinds.findViewById(R.id.rl_shop_info_error).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopInfoErrorControlActivity.class.getName(), form.getComponent().getClassName());

        ShopInfoErrorControlActivity f = Robolectric.buildActivity(ShopInfoErrorControlActivity.class, form).setup().get();
        ((EditText) f.findViewById(R.id.et_tel)).setText("0592-7771702");
        f.findViewById(R.id.rl_top_right_icon).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitForSuccessDialog(kinds);

        Publish.login("13800001701");
        assertTrue(String.join("|", Publish.notices()).contains("同安涂料FS17甲"));
    }

    // Job 17: another error, described on ShopOtherErrorControlActivity, reaches the owner with its text.
    @Test
    public void otherErrorTextReachesOwner() throws Exception {
        Publish.login("13800001703");
        int shopId = Publish.shop("翔安卫浴FS17乙", "23", "卫浴", "13800001703", Publish.LNG, Publish.LAT);
        Publish.login("13800001704");

        ShopDetailActivity a = ShopDetailActivityTest.open(shopId, "翔安卫浴FS17乙");
        Dialog kinds = errorKinds(a);
        kinds.findViewById(R.id.rl_other).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopOtherErrorControlActivity.class.getName(), form.getComponent().getClassName());

        ShopOtherErrorControlActivity f = Robolectric.buildActivity(ShopOtherErrorControlActivity.class, form).setup().get();
        f.findViewById(R.id.rl_top_right_icon).performClick();
        assertNull(shadowOf(f).getResultIntent());
        ((EditText) f.findViewById(R.id.et_content)).setText("门店已搬到隔壁街FS17乙");
        f.findViewById(R.id.rl_top_right_icon).performClick();
        shadowOf(a).receiveResult(form, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        waitForSuccessDialog(kinds);

        Publish.login("13800001703");
        assertTrue(String.join("|", Publish.notices()).contains("门店已搬到隔壁街FS17乙"));
    }

    // Job 17 (issue 9): a wrong location, placed anew on MapForLocActivity's map, reaches the owner.
    @Test
    public void locationCorrectionOnTheMapReachesOwner() throws Exception {
        System.setProperty(StandInPlaces.LOCATION_PROPERTY, Publish.LAT + "," + Publish.LNG + ",厦门市");
        try {
            Publish.firstLaunch();
            Publish.login("13800001709");
            int shopId = Publish.shop("湖里石材FS17戊", "11", "瓷砖", "13800001709", Publish.LNG, Publish.LAT);
            Publish.login("13800001710");

            ShopDetailActivity a = ShopDetailActivityTest.open(shopId, "湖里石材FS17戊");
            Dialog kinds = errorKinds(a);
            kinds.findViewById(R.id.rl_shop_address_error).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_confirm).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(MapForLocActivity.class.getName(), pick.getComponent().getClassName());

            // The map opens on the shop with its marker; the user types the right address and finds it.
            MapForLocActivity m = Robolectric.buildActivity(MapForLocActivity.class, pick).setup().get();
            BaiduMap map = ((MapView) m.findViewById(R.id.mapview)).getMap();
            Screen.idle(100);
            assertEquals(1, map.getMarkersInBounds(map.getMapStatus().bound).size());
            assertEquals(Double.parseDouble(Publish.LAT), map.getMarkersInBounds(map.getMapStatus().bound).get(0).getPosition().latitude, 1e-9);
            ((EditText) m.findViewById(R.id.et_detail_addr)).setText("湖滨北路88号");
            m.findViewById(R.id.tv_loc).performClick();
            Screen.idle(100);
            LatLng moved = map.getMapStatus().target;
            assertTrue(moved.latitude != Double.parseDouble(Publish.LAT));
            assertEquals(moved.latitude, map.getMarkersInBounds(map.getMapStatus().bound).get(0).getPosition().latitude, 1e-9);
            m.findViewById(R.id.rl_top_right_icon).performClick();
            Intent picked = shadowOf(m).getResultIntent();
            assertEquals("湖滨北路88号", picked.getStringExtra("detailaddr"));

            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
            waitForSuccessDialog(confirm);
            Publish.login("13800001709");
            assertTrue(String.join("|", Publish.notices()).contains(ApiConfig.shopLocationErrorMsg));
        } finally {
            System.clearProperty(StandInPlaces.LOCATION_PROPERTY);
        }
    }

    // Job 17: a complaint about the shop (ReportShopActivity) is accepted and the form closes.
    @Test
    public void complaintIsAccepted() throws Exception {
        Publish.login("13800001705");
        int shopId = Publish.shop("思明灯饰FS17丙", "22", "灯饰", "13800001705", Publish.LNG, Publish.LAT);
        Publish.login("13800001706");

        ShopDetailActivity a = ShopDetailActivityTest.open(shopId, "思明灯饰FS17丙");
        a.findViewById(R.id.btn_goto_report).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportShopActivity.class.getName(), report.getComponent().getClassName());

        ReportShopActivity r = Robolectric.buildActivity(ReportShopActivity.class, report).setup().get();
        assertEquals("13800001706", ((EditText) r.findViewById(R.id.et_phone)).getText().toString());
        r.findViewById(R.id.btn_false_phone).performClick();
        ((EditText) r.findViewById(R.id.et_content)).setText("电话打不通");
        r.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(r::isFinishing);
    }

    // Job 17: the shop's owner complains about a score his shop received (ScoreDetailActivity's appeal, NewComplainActivity), once.
    @Test
    public void ownerComplainsAboutReceivedScoreOnce() throws Exception {
        Publish.login("13800001707");
        int shopId = Publish.shop("海沧板材FS17丁", "14", "板材", "13800001707", Publish.LNG, Publish.LAT);
        Publish.login("13800001708");
        int scoreId = Publish.rate(shopId, 1, "板材有异味，老板态度也不好FS17丁");
        Publish.login("13800001707");

        ScoreDetailActivity d = Robolectric.buildActivity(ScoreDetailActivity.class, new Intent().putExtra("id", scoreId)).setup().get();
        Screen.waitFor(d, "板材有异味，老板态度也不好FS17丁");
        d.findViewById(R.id.tv_tab_appeal).performClick();
        Backend.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent complain = shadowOf(d).getNextStartedActivity();
        assertEquals(NewComplainActivity.class.getName(), complain.getComponent().getClassName());

        NewComplainActivity c = Robolectric.buildActivity(NewComplainActivity.class, complain).setup().get();
        EditText reason = c.findViewById(R.id.et_content);
        reason.setText("太短");
        c.findViewById(R.id.btn_submit).performClick();
        assertTrue(reason.isEnabled());
        reason.setText("该顾客没有在本店购买过板材，评价不属实FS17丁");
        c.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(ComplainCompleteActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        // A second complaint about the same score is refused by the server.
        d.findViewById(R.id.tv_tab_appeal).performClick();
        Backend.waitFor(() -> "该评价已申诉过".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
