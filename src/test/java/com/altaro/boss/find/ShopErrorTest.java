/*
 * Robolectric tests of the ways a customer reports a shop and an owner disputes a score. A
 * customer opens a shop through ShopDetailActivityTest.page and chooses an error kind from the
 * overflow menu's dialog, or opens the complaint form. Each form activity is run on its own, and
 * its result is handed back to the shop page with receiveResult, which stands in for the return to
 * the page. The page then submits the report, and the test waits for a new success dialog. The
 * owner logs in again and reads the system notices to check that the report reached him.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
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
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Correcting a shop's data and complaining about a shop, from the shop's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopErrorTest {

    /** The overflow menu's "纠错" item: the dialog of error kinds. */
    private static Dialog errorKinds(ShopDetailActivity a) {
        // The overflow click shows a PopupWindow rather than a dialog, so the menu is fetched as
        // the application's latest popup.
        a.findViewById(R.id.rl_overflow).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) containing(menu.getContentView(), a.getString(R.string.boss_error)).getParent()).performClick();
        // Choosing the item opens the dialog of error kinds, which is then the newest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The owner's shop (its mobile as the shop's phone), opened by a customer. */
    private static ShopDetailActivity customerOnShop(String owner, String customer, String name, String tag, String tagName) {
        // The owner's mobile also serves as the shop's phone here.
        TestUsers.login(owner);
        int shopId = Postings.shop(name, tag, tagName, owner, Postings.LNG, Postings.LAT);
        // Logging in as the customer after posting makes the shop page open for a user other than
        // its owner.
        TestUsers.login(customer);
        return ShopDetailActivityTest.page(shopId, name);
    }

    /** The system notices the user reads on logging in. */
    private static String noticesOf(String mobile) {
        // This switches the acting user to the owner, so any step after it runs as the owner.
        TestUsers.login(mobile);
        // The notices are joined with "|" so that a test can search all of them with a single
        // contains.
        return String.join("|", Postings.notices());
    }

    private static void waitForSuccessDialog(Dialog before) {
        // Success is judged by a newer dialog than the one passed in that is also showing; a
        // dialog left over from earlier would not count.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    // Wrong shop information, corrected on ShopInfoErrorControlActivity, reaches the owner.
    @Test
    public void infoCorrectionReachesOwner() {
        ShopDetailActivity a = customerOnShop("13800001701", "13800001702", "同安涂料FS17甲", "13", "涂料");
        Dialog kinds = errorKinds(a);
        kinds.findViewById(R.id.rl_shop_info_error).performClick();
        // The correction form is opened by hand from the very intent the page started, so its
        // extras match.
        Intent form = started(a, ShopInfoErrorControlActivity.class);

        ShopInfoErrorControlActivity f = open(ShopInfoErrorControlActivity.class, form);
        type(f, R.id.et_tel, "0592-7771702");
        f.findViewById(R.id.rl_top_right_icon).performClick();
        // Typing the new phone and saving must finish with RESULT_OK before that result goes back
        // to the page.
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitForSuccessDialog(kinds);

        // The notice names the shop, which is how the owner can tell which shop was corrected.
        assertTrue(noticesOf("13800001701").contains("同安涂料FS17甲"));
    }

    // Another error, described on ShopOtherErrorControlActivity, reaches the owner with its whole text.
    @Test
    public void otherErrorTextReachesOwner() {
        ShopDetailActivity a = customerOnShop("13800001703", "13800001704", "翔安卫浴FS17乙", "23", "卫浴");
        Dialog kinds = errorKinds(a);
        kinds.findViewById(R.id.rl_other).performClick();
        Intent form = started(a, ShopOtherErrorControlActivity.class);

        ShopOtherErrorControlActivity f = open(ShopOtherErrorControlActivity.class, form);
        f.findViewById(R.id.rl_top_right_icon).performClick();
        // Saving with no text must leave no result intent, so an empty report never returns to the
        // page.
        assertNull(shadowOf(f).getResultIntent());
        // The "&" in the text checks that the report reaches the owner's notice unchanged.
        type(f, R.id.et_content, "周日不营业 & 节假日照常");
        f.findViewById(R.id.rl_top_right_icon).performClick();
        // Here the form's own result code is passed along rather than a fixed RESULT_OK.
        shadowOf(a).receiveResult(form, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        waitForSuccessDialog(kinds);

        assertTrue(noticesOf("13800001703").contains("周日不营业 & 节假日照常"));
    }

    // A wrong location, placed anew on MapForLocActivity's map, reaches the owner.
    @Test
    public void locationCorrectionOnTheMapReachesOwner() {
        // The location property gives the device fix as "latitude,longitude,city"; the finally
        // block clears it so later tests do not inherit it.
        System.setProperty(StandInPlaces.LOCATION_PROPERTY, Postings.LAT + "," + Postings.LNG + ",厦门市");
        try {
            firstLaunch();
            ShopDetailActivity a = customerOnShop("13800001709", "13800001710", "湖里石材FS17戊", "11", "瓷砖");
            Dialog kinds = errorKinds(a);
            kinds.findViewById(R.id.rl_shop_address_error).performClick();
            // The location error asks for confirmation first, and only the confirm button opens
            // the map.
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.btn_confirm).performClick();
            Intent pick = started(a, MapForLocActivity.class);

            // The map opens on the shop with its marker; the user types the right address and finds it.
            MapForLocActivity m = open(MapForLocActivity.class, pick);
            BaiduMap map = ((MapView) m.findViewById(R.id.mapview)).getMap();
            // The map needs idle time to draw before any markers are counted.
            idle(100);
            // Only the shop's marker is in view at first, placed at the shop's own latitude.
            assertEquals(1, map.getMarkersInBounds(map.getMapStatus().bound).size());
            assertEquals(Double.parseDouble(Postings.LAT), map.getMarkersInBounds(map.getMapStatus().bound).get(0).getPosition().latitude, 1e-9);
            type(m, R.id.et_detail_addr, "湖滨北路88号");
            // Locating the typed address moves the map, so its centre must no longer be the shop's
            // latitude.
            m.findViewById(R.id.tv_loc).performClick();
            idle(100);
            LatLng moved = map.getMapStatus().target;
            assertTrue(moved.latitude != Double.parseDouble(Postings.LAT));
            // The single marker follows the map to the new centre.
            assertEquals(moved.latitude, map.getMarkersInBounds(map.getMapStatus().bound).get(0).getPosition().latitude, 1e-9);
            m.findViewById(R.id.rl_top_right_icon).performClick();
            Intent picked = shadowOf(m).getResultIntent();
            // The typed address is returned in the "detailaddr" extra.
            assertEquals("湖滨北路88号", picked.getStringExtra("detailaddr"));

            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
            waitForSuccessDialog(confirm);
            // Here the notice is matched against a fixed message from ApiConfig, not against the
            // address the customer typed.
            assertTrue(noticesOf("13800001709").contains(ApiConfig.shopLocationErrorMsg));
        } finally {
            System.clearProperty(StandInPlaces.LOCATION_PROPERTY);
        }
    }

    // A complaint about the shop (ReportShopActivity) is accepted and the form closes.
    @Test
    public void complaintIsAccepted() {
        ShopDetailActivity a = customerOnShop("13800001705", "13800001706", "思明灯饰FS17丙", "22", "灯饰");
        a.findViewById(R.id.btn_goto_report).performClick();
        Intent report = started(a, ReportShopActivity.class);

        ReportShopActivity r = open(ReportShopActivity.class, report);
        // The phone field is filled in beforehand with the customer's own mobile.
        assertEquals("13800001706", text(r, R.id.et_phone));
        r.findViewById(R.id.btn_false_phone).performClick();
        type(r, R.id.et_content, "电话打不通&关机");
        r.findViewById(R.id.btn_submit).performClick();
        // The form is only finished once the server has answered, so the test waits for that
        // before checking the stored complaint.
        Backend.waitFor(r::isFinishing);
        // Backend.one looks up the complaint by its remark, including the "&".
        Backend.one("appeal", "appealRemark", "电话打不通&关机");
    }

    // The shop's owner complains about a score his shop received (ScoreDetailActivity's appeal, NewComplainActivity), once.
    @Test
    public void ownerComplainsAboutReceivedScoreOnce() {
        TestUsers.login("13800001707");
        int shopId = Postings.shop("海沧板材FS17丁", "14", "板材", "13800001707", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001708");
        // The score is posted as the customer, and then the owner logs back in to dispute it.
        int scoreId = Postings.scoreShop(shopId, 1, "板材有异味，老板态度也不好FS17丁");
        TestUsers.login("13800001707");

        ScoreDetailActivity d = open(ScoreDetailActivity.class, new Intent().putExtra("id", scoreId));
        waitForText(d, "板材有异味，老板态度也不好FS17丁");
        d.findViewById(R.id.tv_tab_appeal).performClick();
        Intent complain = started(d, NewComplainActivity.class);

        NewComplainActivity c = open(NewComplainActivity.class, complain);
        EditText reason = c.findViewById(R.id.et_content);
        reason.setText("太短");
        c.findViewById(R.id.btn_submit).performClick();
        // A reason this short is refused, and the field staying enabled shows that no submission
        // began.
        assertTrue(reason.isEnabled());
        reason.setText("该顾客没有在本店购买过板材，评价不属实FS17丁");
        c.findViewById(R.id.btn_submit).performClick();
        started(c, ComplainCompleteActivity.class);

        // A second complaint about the same score is refused by the server.
        d.findViewById(R.id.tv_tab_appeal).performClick();
        // The refusal arrives as a toast from the server, and no activity starts.
        Backend.waitFor(() -> "该评价已申诉过".equals(toast()));
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
