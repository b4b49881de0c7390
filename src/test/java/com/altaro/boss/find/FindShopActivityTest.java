package com.altaro.boss.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.model.ShopCluster;
import com.altaro.boss.ui.activity.FindShopActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.core.StandInPlaces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindShopActivityTest {

    @Before
    public void inXiamen() {
        // The device is in Xiamen, where the test shops are: the map stand-in finds the city there.
        System.setProperty(StandInPlaces.LOCATION_PROPERTY, Publish.LAT + "," + Publish.LNG + ",厦门市");
        Publish.firstLaunch();
    }

    @After
    public void clearLocation() {
        System.clearProperty(StandInPlaces.LOCATION_PROPERTY);
    }

    private static FindShopActivity open() {
        return Robolectric.buildActivity(FindShopActivity.class, new Intent()
                .putExtra("first", "350000").putExtra("second", "350200").putExtra("third", "")).setup().get();
    }

    // Job 14: the list shows the city's shops, a keyword narrows it, a row opens the shop.
    @Test
    public void listShowsShopsSearchNarrowsAndRowOpensShop() throws Exception {
        Publish.login("13800001401");
        int tiles = Publish.shop("鹭岛瓷砖FS14甲", "11", "瓷砖", "13800001401", Publish.LNG, Publish.LAT);
        Publish.login("13800001402");
        Publish.shop("海沧灯饰FS14乙", "22", "灯饰", "13800001402", Publish.LNG, Publish.LAT);

        FindShopActivity a = open();
        ListView list = a.findViewById(R.id.list_find_shop);
        Screen.waitForRow(list, "鹭岛瓷砖FS14甲");
        assertTrue(Screen.row(list, "海沧灯饰FS14乙") >= 0);

        ((EditText) a.findViewById(R.id.et_search)).setText("FS14甲");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(list, "海沧灯饰FS14乙") < 0);
        int row = Screen.row(list, "鹭岛瓷砖FS14甲");
        assertEquals(list.getHeaderViewsCount(), row);

        list.performItemClick(null, row, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tiles, next.getIntExtra("shopid", -1));
    }

    // Job 14 (issue 9): the map mode places the city's shops as markers; picking one in the map list opens it.
    @Test
    public void mapModePlacesMarkersAndOpensPickedShop() throws Exception {
        Publish.login("13800001403");
        double lng = Double.parseDouble(Publish.LNG) + 0.002, lat = Double.parseDouble(Publish.LAT) + 0.001;
        int shopId = Publish.shop("思明板材FS14丙", "14", "板材", "13800001403", "" + lng, "" + lat);

        FindShopActivity a = open();
        Screen.waitForRow(a.findViewById(R.id.list_find_shop), "思明板材FS14丙");
        a.findViewById(R.id.rl_change_mode).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_map_data_layout).getVisibility());

        // The map goes to the city (geocoded) at zoom 13; its box's shops come as clusters and in the map list.
        BaiduMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        ListView mapList = a.findViewById(R.id.list_find_shop_map_data);
        Backend.waitFor(() -> map.getMapStatus().zoom == 13f);
        Screen.waitForRow(mapList, "思明板材FS14丙");
        assertTrue(!map.getMarkersInBounds(map.getMapStatus().bound).isEmpty());

        // Picking the shop in the map list centres it at zoom 16, where each shop is a marker of its own.
        int row = Screen.row(mapList, "思明板材FS14丙");
        mapList.performItemClick(null, row, 0);
        Backend.waitFor(() -> shopMarkerAt(map, shopId, lat, lng));
        assertEquals(16f, map.getMapStatus().zoom, 0);

        // Picked again while centred on it: the shop opens.
        mapList.performItemClick(null, Screen.row(mapList, "思明板材FS14丙"), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shopId, next.getIntExtra("shopid", -1));
    }

    // Job 14 (order): "by score" puts the better rated shop first.
    @Test
    public void orderByScorePutsBetterRatedFirst() throws Exception {
        Publish.login("13800001404");
        int good = Publish.shop("好评建材FS14S甲", "11", "瓷砖", "13800001404", Publish.LNG, Publish.LAT);
        Publish.login("13800001405");
        int poor = Publish.shop("差评建材FS14S乙", "11", "瓷砖", "13800001405", Publish.LNG, Publish.LAT);
        Publish.login("13800001406");
        Publish.rate(good, 5, "很好");
        Publish.rate(poor, 2, "一般");

        FindShopActivity a = open();
        ListView list = a.findViewById(R.id.list_find_shop);
        Screen.waitForRow(list, "好评建材FS14S甲");
        ((EditText) a.findViewById(R.id.et_search)).setText("FS14S");
        a.findViewById(R.id.rl_confirm_search).performClick();
        Backend.waitFor(() -> Screen.row(list, "差评建材FS14S乙") == list.getHeaderViewsCount()
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());

        a.findViewById(R.id.rl_tab_order).performClick();
        Screen.idle(600);
        ListView orders = (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.fl_picker)).getChildAt(0)).getChildAt(0);
        orders.performItemClick(null, Screen.row(orders, a.getString(R.string.boss_order_by_score)), 0);
        Backend.waitFor(() -> Screen.row(list, "好评建材FS14S甲") == list.getHeaderViewsCount());
        assertEquals(list.getHeaderViewsCount() + 1, Screen.row(list, "差评建材FS14S乙"));
    }

    /** A marker of the one shop (not a cluster) at its position. */
    private static boolean shopMarkerAt(BaiduMap map, int shopId, double lat, double lng) {
        List<Marker> markers = map.getMarkersInBounds(map.getMapStatus().bound);
        for (Marker m : markers) {
            ShopCluster c = (ShopCluster) m.getExtraInfo().getSerializable("info");
            if (c.getShop() != null && c.getShop().getScore() == shopId
                    && Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
        }
        return false;
    }
}
