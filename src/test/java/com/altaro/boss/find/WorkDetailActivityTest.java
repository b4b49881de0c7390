package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.MapForRouteActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.utils.AppUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.StandInPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailActivityTest {

    private static WorkDetailActivity page(int workId, String title) {
        return openShowing(WorkDetailActivity.class, new Intent().putExtra("workid", workId), title);
    }

    /** A detail page's call button dials the publisher's number; its chat button opens a chat with the publisher. */
    static void callsAndChats(Activity a, String tel, int publisher) {
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tel, dial.getDataString());

        a.findViewById(R.id.ll_reservation_immediately).performClick();
        assertEquals(publisher, started(a, ChattingActivity.class).getIntExtra("otherid", -1));
    }

    /** A phone shown to authenticated users only: the call button asks to authenticate and dials nothing. */
    static void callAsksToAuthenticate(Activity a) {
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.findViewById(R.id.btn_confirm).performClick();
        started(a, AuthManageActivity.class);
    }

    // A worker calls the publisher (only with a card of his own) and chats with him; the call is counted.
    @Test
    public void workerWithCardCallsPublisherAndChats() {
        int boss = TestUsers.login("13800001101").getId();
        int workId = Postings.work("卫生间防水WD11", "202", "防水工", "13800001101", true);
        int related = Postings.work("厨房防水WD11", "202", "防水工", "13800001101", true);
        TestUsers.login("13800001102");

        WorkDetailActivity a = page(workId, "卫生间防水WD11");
        // No card yet: the server answers "nocard" and the screen asks for a card instead of dialling.
        a.findViewById(R.id.ll_phone_reservation).performClick();
        assertNotNull(dialog().findViewById(R.id.btn_cancel));
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        Postings.card("防水师傅WD11", "202", "防水工", "13800001102");
        callsAndChats(a, "13800001101", boss);

        // The call was recorded: the work now counts one reservation.
        WorkDetailActivity again = page(workId, "卫生间防水WD11");
        Backend.waitFor(() -> "1".equals(text(again, R.id.tv_reservation_num)));
        // The related work closes; the page, bound again, writes its title into no related row.
        ListView other = again.findViewById(R.id.list_other);
        waitForRow(other, "厨房防水WD11");
        TestUsers.login("13800001101");
        Postings.recruitFull(related, "");
        AppUtils.notifyRefresh(again);
        settle();
        assertEquals("厨房防水WD11", text(other.getChildAt(0), R.id.tv_title));
    }

    // The rule: a phone shown to authenticated users only is not dialled for others; they are sent to authenticate.
    @Test
    public void phoneForAuthenticatedOnlyAsksToAuthenticate() {
        TestUsers.login("13800001103");
        int workId = Postings.work("吊顶工程WD11", "302", "吊顶工", "13800001103", false);
        TestUsers.login("13800001104");
        Postings.card("吊顶师傅WD11", "302", "吊顶工", "13800001104");
        callAsksToAuthenticate(page(workId, "吊顶工程WD11"));
    }

    // The work's place opens the route map, which marks the place; driving there plans a route from the device fix.
    @Test
    public void routeMapMarksWorkPlaceAndPlansDrive() {
        System.setProperty(StandInPlaces.LOCATION_PROPERTY, "24.470,118.080,厦门市");
        try {
            TestUsers.login("13800001105");
            int workId = Postings.work("阳台封窗WD11R", "501", "门窗安装", "13800001105", true);

            WorkDetailActivity a = page(workId, "阳台封窗WD11R");
            a.findViewById(R.id.rl_work_place).performClick();
            MapForRouteActivity m = next(a, MapForRouteActivity.class);
            BaiduMap map = ((MapView) m.findViewById(R.id.mapview)).getMap();
            List<Marker> marks = map.getMarkersInBounds(map.getMapStatus().bound);
            assertEquals(1, marks.size());
            assertEquals(Double.parseDouble(Postings.LAT), marks.get(0).getPosition().latitude, 1e-9);
            assertEquals(Double.parseDouble(Postings.LNG), marks.get(0).getPosition().longitude, 1e-9);

            m.findViewById(R.id.iv_drive).performClick();
            // The device fix arrives, the route is searched and drawn: a marker at each end.
            Backend.waitFor(() -> markerAt(map, 24.470, 118.080));
            assertTrue(markerAt(map, Double.parseDouble(Postings.LAT), Double.parseDouble(Postings.LNG)));
            assertEquals(View.VISIBLE, m.findViewById(R.id.ll_node_control).getVisibility());
        } finally {
            System.clearProperty(StandInPlaces.LOCATION_PROPERTY);
        }
    }

    private static boolean markerAt(BaiduMap map, double lat, double lng) {
        LatLngBounds all = new LatLngBounds.Builder().include(new LatLng(lat - 1, lng - 1)).include(new LatLng(lat + 1, lng + 1)).build();
        for (Marker k : map.getMarkersInBounds(all))
            if (Math.abs(k.getPosition().latitude - lat) < 1e-9 && Math.abs(k.getPosition().longitude - lng) < 1e-9) return true;
        return false;
    }
}
