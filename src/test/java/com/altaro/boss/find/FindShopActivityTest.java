package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.find.FindWorkActivityTest.searchNarrowsAndRowOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.model.ShopCluster;
import com.altaro.boss.ui.activity.FindShopActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FindShopActivityTest {

    // The device is in Xiamen, where the test shops are: the map stand-in finds the city there.
    @Rule
    public final ExternalResource inXiamen = deviceAt(Postings.LAT + "," + Postings.LNG + ",厦门市");

    @Before
    public void launch() {
        firstLaunch();
    }

    private static FindShopActivity finder() {
        return open(FindShopActivity.class, fromHome(FindShopActivity.class));
    }

    // The list shows the city's shops, a keyword narrows it, a row opens the shop.
    @Test
    public void listShowsShopsSearchNarrowsAndRowOpensShop() {
        TestUsers.login("13800001401");
        int tiles = Postings.shop("鹭岛瓷砖FS14甲", "11", "瓷砖", "13800001401", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001402");
        Postings.shop("海沧灯饰FS14乙", "22", "灯饰", "13800001402", Postings.LNG, Postings.LAT);

        FindShopActivity a = finder();
        click(a, R.id.rl_overflow); // the overflow menu's "messages"
        click((View) containing(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                a.getString(R.string.boss_message)).getParent());
        started(a, MessageCenterActivity.class);
        searchNarrowsAndRowOpens(a, R.id.list_find_shop, "FS14甲", "鹭岛瓷砖FS14甲", "海沧灯饰FS14乙",
                ShopDetailActivity.class, "shopid", tiles);
    }

    // The map mode places the city's shops as markers; picking one in the map list opens it.
    @Test
    public void mapModePlacesMarkersAndOpensPickedShop() {
        TestUsers.login("13800001403");
        double lng = Double.parseDouble(Postings.LNG) + 0.002, lat = Double.parseDouble(Postings.LAT) + 0.001;
        int shopId = Postings.shop("思明板材FS14丙", "14", "板材", "13800001403", "" + lng, "" + lat);

        FindShopActivity a = finder();
        waitForRow(a.findViewById(R.id.list_find_shop), "思明板材FS14丙");
        a.findViewById(R.id.rl_change_mode).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_map_data_layout).getVisibility());

        // The map goes to the city (geocoded) at zoom 13; its box's shops come as clusters and in the map list.
        BaiduMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        ListView mapList = a.findViewById(R.id.list_find_shop_map_data);
        Backend.waitFor(() -> map.getMapStatus().zoom == 13f);
        waitForRow(mapList, "思明板材FS14丙");
        assertTrue(!map.getMarkersInBounds(map.getMapStatus().bound).isEmpty());

        // Picking the shop in the map list centres it at zoom 16, where each shop is a marker of its own.
        mapList.performItemClick(null, row(mapList, "思明板材FS14丙"), 0);
        Backend.waitFor(() -> shopMarkerAt(map, shopId, lat, lng));
        assertEquals(16f, map.getMapStatus().zoom, 0);

        // Picked again while centred on it: the shop opens.
        clickRow(mapList, row(mapList, "思明板材FS14丙"));
        assertEquals(shopId, started(a, ShopDetailActivity.class).getIntExtra("shopid", -1));
    }

    // A tap on a cluster of two shops zooms in to both shops' markers; a marker's info window opens its shop.
    @Test
    public void clusterTapZoomsToShopsWhoseWindowOpensShop() {
        double lng = Double.parseDouble(Postings.LNG) - 0.02, lat = Double.parseDouble(Postings.LAT) - 0.01;
        TestUsers.login("13800001407");
        int first = Postings.shop("集美石材FS14丁", "11", "瓷砖", "13800001407", "" + lng, "" + lat);
        TestUsers.login("13800001408");
        int second = Postings.shop("集美卫浴FS14戊", "23", "卫浴", "13800001408", "" + (lng + 0.0004), "" + (lat + 0.0002));

        FindShopActivity a = finder();
        waitForRow(a.findViewById(R.id.list_find_shop), "集美石材FS14丁");
        a.findViewById(R.id.rl_change_mode).performClick();
        BaiduMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        Backend.waitFor(() -> map.getMapStatus().zoom == 13f && markerAt(map, lat + 0.0001, lng + 0.0002) != null);
        Marker cluster = markerAt(map, lat + 0.0001, lng + 0.0002);
        assertEquals(2, ((ShopCluster) cluster.getExtraInfo().getSerializable("info")).getNumber());

        tap(map, cluster);
        Backend.waitFor(() -> shopMarkerAt(map, first, lat, lng) && shopMarkerAt(map, second, lat + 0.0002, lng + 0.0004));
        assertEquals(16f, map.getMapStatus().zoom, 0);

        tap(map, markerAt(map, lat + 0.0002, lng + 0.0004));
        click((View) a.findViewById(R.id.mapview).findViewById(R.id.tv_tag).getParent());
        assertEquals(second, started(a, ShopDetailActivity.class).getIntExtra("shopid", -1));
    }

    // The order: "by score" puts the better rated shop first.
    @Test
    public void orderByScorePutsBetterRatedFirst() {
        TestUsers.login("13800001404");
        int good = Postings.shop("好评建材FS14S甲", "11", "瓷砖", "13800001404", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001405");
        int poor = Postings.shop("差评建材FS14S乙", "11", "瓷砖", "13800001405", Postings.LNG, Postings.LAT);
        TestUsers.login("13800001406");
        Postings.scoreShop(good, 5, "很好");
        Postings.scoreShop(poor, 2, "一般");

        FindShopActivity a = finder();
        ListView list = a.findViewById(R.id.list_find_shop);
        waitForRow(list, "好评建材FS14S甲");
        search(a, "FS14S");
        Backend.waitFor(() -> row(list, "差评建材FS14S乙") == list.getHeaderViewsCount()
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());

        a.findViewById(R.id.rl_tab_order).performClick();
        idle(600);
        pick(a, 0, a.getString(R.string.boss_order_by_score));
        Backend.waitFor(() -> row(list, "好评建材FS14S甲") == list.getHeaderViewsCount());
        assertEquals(list.getHeaderViewsCount() + 1, row(list, "差评建材FS14S乙"));
    }

    /** The marker at the position, or null. */
    private static Marker markerAt(BaiduMap map, double lat, double lng) {
        for (Marker m : map.getMarkersInBounds(map.getMapStatus().bound))
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return m;
        return null;
    }

    /** The user taps the marker: the map hands it to the listener the screen set. */
    private static void tap(BaiduMap map, Marker marker) {
        try {
            Field listener = BaiduMap.class.getDeclaredField("markerClickListener");
            listener.setAccessible(true);
            ((BaiduMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(marker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** A marker of the one shop (not a cluster) at its position. */
    private static boolean shopMarkerAt(BaiduMap map, int shopId, double lat, double lng) {
        Marker m = markerAt(map, lat, lng);
        ShopCluster c = m == null ? null : (ShopCluster) m.getExtraInfo().getSerializable("info");
        return c != null && c.getShop() != null && c.getShop().getId() == shopId;
    }
}
