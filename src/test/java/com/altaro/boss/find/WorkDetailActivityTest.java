package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.MapForRouteActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.StandInPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailActivityTest {

    private static WorkDetailActivity open(int workId, String title) {
        WorkDetailActivity a = Robolectric.buildActivity(WorkDetailActivity.class,
                new Intent().putExtra("workid", workId)).setup().get();
        Screen.waitFor(a, title);
        return a;
    }

    // Job 11: a worker calls the publisher (only with a card of his own) and chats with him; the call is counted.
    @Test
    public void workerWithCardCallsPublisherAndChats() throws Exception {
        int boss = Publish.login("13800001101");
        int workId = Publish.work("卫生间防水WD11", "202", "防水工", "13800001101", true);
        Publish.login("13800001102");

        WorkDetailActivity a = open(workId, "卫生间防水WD11");
        // No card yet: the server answers "nocard" and the screen asks for a card instead of dialling.
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        Publish.card("防水师傅WD11", "202", "防水工", "13800001102");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001101", dial.getDataString());

        a.findViewById(R.id.ll_reservation_immediately).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(boss, chat.getIntExtra("otherid", -1));

        // The call was recorded: the work now counts one reservation.
        WorkDetailActivity again = open(workId, "卫生间防水WD11");
        Backend.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_reservation_num)).getText().toString()));
    }

    // Job 11 (rule): a phone shown to authenticated users only is not dialled for others; they are sent to authenticate.
    @Test
    public void phoneForAuthenticatedOnlyAsksToAuthenticate() throws Exception {
        Publish.login("13800001103");
        int workId = Publish.work("吊顶工程WD11", "302", "吊顶工", "13800001103", false);
        Publish.login("13800001104");
        Publish.card("吊顶师傅WD11", "302", "吊顶工", "13800001104");

        WorkDetailActivity a = open(workId, "吊顶工程WD11");
        a.findViewById(R.id.ll_phone_reservation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(AuthManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 11 (issue 9): the work's place opens the route map, which marks the place; driving there plans a route from the device fix.
    @Test
    public void routeMapMarksWorkPlaceAndPlansDrive() throws Exception {
        System.setProperty(StandInPlaces.LOCATION_PROPERTY, "24.470,118.080,厦门市");
        try {
            Publish.login("13800001105");
            int workId = Publish.work("阳台封窗WD11R", "501", "门窗安装", "13800001105", true);

            WorkDetailActivity a = open(workId, "阳台封窗WD11R");
            a.findViewById(R.id.rl_work_place).performClick();
            Intent route = shadowOf(a).getNextStartedActivity();
            assertEquals(MapForRouteActivity.class.getName(), route.getComponent().getClassName());

            MapForRouteActivity m = Robolectric.buildActivity(MapForRouteActivity.class, route).setup().get();
            BaiduMap map = ((MapView) m.findViewById(R.id.mapview)).getMap();
            List<Marker> marks = map.getMarkersInBounds(map.getMapStatus().bound);
            assertEquals(1, marks.size());
            assertEquals(Double.parseDouble(Publish.LAT), marks.get(0).getPosition().latitude, 1e-9);
            assertEquals(Double.parseDouble(Publish.LNG), marks.get(0).getPosition().longitude, 1e-9);

            m.findViewById(R.id.iv_drive).performClick();
            // The device fix arrives, the route is searched and drawn: a marker at each end.
            Backend.waitFor(() -> markerAt(map, 24.470, 118.080));
            assertTrue(markerAt(map, Double.parseDouble(Publish.LAT), Double.parseDouble(Publish.LNG)));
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
