/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a region code, a
 * space-separated region string, a detail address and a coordinate. The starting point comes from
 * the intent: a given coordinate is shown directly, otherwise the region string is turned into a
 * coordinate by a suggestion search and then geocoding, falling back to a fixed default point.
 * Each shown point goes through showLocation, which drops a pin, centres the map and starts a
 * reverse geocode whose result fills addressDetail, addr, the region indices and the
 * detail-address field. The region picker and selectRegionByName both set provinceIndex, cityIndex
 * and districtIndex, which the confirm button turns back into a region code through XzqhDao.
 */
package com.altaro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MarkerOptions.MarkerAnimateType;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.altaro.boss.R;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.RemovableStringAdapter;
import com.altaro.boss.views.wheelview.AddressPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 在地图上选择地址位置
 */

public class MapForAddrLocActivity extends BaseActivity implements OnClickListener, OnGetGeoCoderResultListener,
        OnGetSuggestionResultListener {

    /**
     * MapView 是地图主控件
     */
    private MapView mapView;
    /**
     * Map controller taken from mapView; all status changes and overlays go through it.
     */
    private BaiduMap baiduMap;

    /**
     * Shared geocoder whose results arrive in onGetGeoCodeResult and onGetReverseGeoCodeResult of
     * this activity; created in onCreate and destroyed in onDestroy.
     */
    private GeoCoder geoCoder = null;
    /**
     * Suggestion search for text typed into addressInput, reporting to onGetSuggestionResult of
     * this activity, unlike the one-shot searches created to locate a region.
     */
    private SuggestionSearch suggestionSearch = null;

    /**
     * The single pin; showLocation clears the map and replaces it, and in pin mode it follows the
     * map centre.
     */
    private Marker marker;

    /**
     * Currently chosen coordinate, returned under "loc" on confirm.
     */
    LatLng location;
    /**
     * Address parts from the last successful reverse geocode; null until one succeeds, and both
     * confirm and the locate button need it.
     */
    ReverseGeoCodeResult.AddressComponent addressDetail;

    /**
     * Pin icon, recycled in onDestroy after the map that draws it is gone.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);

    /**
     * Region code from the extras, else the user's code; confirm recomputes it from the indices
     * when a province is chosen.
     */
    String regionCode;
    /**
     * Region names joined by single spaces, such as "P C D"; other code splits it on " " and reads
     * the parts by position.
     */
    String addr;
    /**
     * Detail address; cleared whenever the map starts moving, so the next reverse geocode fills it
     * with street and number.
     */
    String detailAddr;

    public AutoCompleteTextView addressInput;
    /**
     * Holds the suggestion strings; each suggestion result replaces it with a new instance.
     */
    private RemovableStringAdapter suggestionAdapter;

    UserInfo userInfo;
    /**
     * A new dialog is built on each showRegionPicker call.
     */
    AddressPickerDialog addressPicker;
    /**
     * Shows the chosen region string; once a region is known it is made visible and the
     * tv_tips_choose view is hidden.
     */
    TextView workPlaceView;
    String title;

    /**
     * Names of rank-1 regions in queryAll order; a position in this list is a provinceIndex.
     */
    private ArrayList<String> regionNames = new ArrayList<String>();
    /**
     * Per rank-1 name, its rank-2 children as {name, dm} pairs; cityIndex is a position in one of
     * these lists.
     */
    private HashMap<String, ArrayList<String[]>> countyMap = new HashMap<String, ArrayList<String[]>>();
    /**
     * Per rank-2 dm, the names of its rank-3 children; districtIndex is a position in one of these
     * lists.
     */
    private HashMap<String, ArrayList<String>> streetMap = new HashMap<String, ArrayList<String>>();

    /**
     * -1 means not matched or not chosen; confirm reads the same positions back from
     * XzqhDao.queryByRank and queryByParentDm results.
     */
    int provinceIndex = -1;
    int cityIndex = -1;
    int districtIndex = -1;

    /**
     * False until showLocation first runs; while false, map moves neither drag the pin nor reverse
     * geocode, and a failed geocode falls back through the region string.
     */
    boolean isPinMode = false;
    /**
     * Set false by a failed geocode or reverse geocode, or by a blank detail address; confirm
     * refuses while it is false.
     */
    boolean addressValid = true;
    /**
     * One-shot flag set just before the code writes into addressInput, so the resulting
     * afterTextChanged skips one suggestion request and clears the flag. Only a non-empty text
     * change clears it, so it is set only before non-empty text is written.
     */
    boolean suppressSuggest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The search listeners are set before loadIntentExtras and initViews because initViews can
        // start geocode and suggestion requests at once.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_map_for_addr_loc);
        // userInfo must be loaded before initViews, which reads its work place and region code.
        userInfo = UserDao.getInstance(this).loadUser();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        loadIntentExtras();
        initViews();
    }

    private void loadIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        // With no extras each string starts empty and location null; a missing key also yields
        // null from getString.
        regionCode = extras != null ? extras.getString("xzqhdm") : "";
        addr = extras != null ? extras.getString("addr") : "";
        detailAddr = extras != null ? extras.getString("detailaddr") : "";
        // "loc" must hold a parcelable LatLng when present.
        location = extras != null ? (LatLng) extras.getParcelable("loc") : null;
        title = extras != null ? extras.getString("title") : "";
    }

    /**
     * Wires the click targets, fills the work-place text, builds the region tables, sets up the
     * text field and the map, and then chooses how to locate the first point.
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        findViewById(R.id.ll_work_place).setOnClickListener(this);
        findViewById(R.id.ll_loc).setOnClickListener(this);
        String workPlace = userInfo.getWorkPlace();
        workPlaceView = (TextView) findViewById(R.id.tv_work_place);
        // With no stored work place the tv_tips_choose view stays visible.
        if (workPlace == null) {
            workPlaceView.setText("");
        } else {
            workPlaceView.setText(workPlace);
            workPlaceView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
        }
        // initRegionData rebuilds addr from the names of the matched regions, so the "addr" extra
        // read earlier is replaced before it is parsed below.
        initRegionData();
        ((TextView) findViewById(R.id.tv_top_title)).setText(title);
        addressInput = (AutoCompleteTextView) findViewById(R.id.et_detail_addr);
        suggestionAdapter = new RemovableStringAdapter(this, null, -1);
        addressInput.setAdapter(suggestionAdapter);
        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text never requests suggestions and never clears suppressSuggest.
                if (s.length() > 0) {
                    if (!suppressSuggest) {
                        String cityName = getString(R.string.boss_city_xiamen);
                        // Suggestions are scoped to the city of the last reverse geocode, or to
                        // R.string.boss_city_xiamen before one succeeds.
                        String city = addressDetail != null ? addressDetail.city : cityName;
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(city));
                    } else {
                        suppressSuggest = false;
                    }
                }
            }
        });
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.mapview);

        baiduMap = mapView.getMap();
        // 设置缩放级别
        MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(status);
        baiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Clearing detailAddr at the start of any map move makes the next reverse geocode
                // fill it from street and street number instead of keeping the old text.
                detailAddr = null;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only in pin mode does the end of a move run showLocation on the new centre,
                // redrawing the pin and reverse geocoding it.
                if (isPinMode) {
                    showLocation(mapStatus.target);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (isPinMode) {
                    // marker is set by showLocation, which also sets isPinMode, so it is not null
                    // here.
                    marker.setPosition(mapStatus.target);
                }
            }
        });

        // Any exception while parsing the region string, such as a missing part, lands in the
        // catch and falls back to the default point.
        try {
            if (location != null) {
                // A coordinate from the caller takes precedence over the region string.
                showLocation(location);
            } else {
                if (addr != null && !addr.equals("")) {
                    // addr such as "P C D " from initRegionData splits into ["P","C","D"]; split
                    // drops the trailing empty string.
                    final String[] parts = addr.split(" ");
                    // If the first part ends with R.string.boss_city it is taken as the city and
                    // parts[1] as the next level; otherwise the second part is tried as the city.
                    if (parts[0].endsWith(getString(R.string.boss_city))) {
                        // One-shot search with its own listener, destroyed in its callback or at
                        // once when direct geocoding is used instead.
                        final SuggestionSearch search = SuggestionSearch.newInstance();
                        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

                            @Override
                            public void onGetSuggestionResult(SuggestionResult arg0) {
                                // The first suggestion carrying a coordinate is shown; if none has
                                // one, the city name itself is geocoded and onGetGeoCodeResult
                                // continues from there.
                                List<SuggestionResult.SuggestionInfo> suggestions = arg0.getAllSuggestions();
                                boolean hasCoord = false;
                                if (suggestions != null) {
                                    for (int i = 0; i < suggestions.size(); i++) {
                                        if (suggestions.get(i).pt != null) {
                                            showLocation(suggestions.get(i).pt);
                                            hasCoord = true;
                                            break;
                                        }
                                    }
                                }
                                if (!hasCoord) {
                                    geoCoder.geocode(new GeoCodeOption().city(parts[0]).address(parts[0]));
                                }
                                search.destroy();
                            }
                        });
                        // Loading stays visible until a reverse geocode result or a failed geocode
                        // calls hideLoading.
                        showLoading();
                        // A known detail address is geocoded directly inside the city, so the
                        // suggestion search is dropped unused.
                        if (detailAddr != null && !detailAddr.equals("")) {
                            geoCoder.geocode(new GeoCodeOption().city(parts[0]).address(detailAddr));
                            search.destroy();
                        } else {
                            // When the next part ends with R.string.boss_city_xiaqu or
                            // R.string.boss_city_xiaxian, the keyword is R.string.boss_street;
                            // otherwise the part's own name is the keyword.
                            if (parts[1].endsWith(getString(R.string.boss_city_xiaqu))
                                    || parts[1].endsWith(getString(R.string.boss_city_xiaxian))) {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(
                                        getString(R.string.boss_street)).city(parts[0]));
                            } else {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(parts[1]).city(
                                        parts[0]));
                            }
                        }
                    } else if (parts[1].endsWith(getString(R.string.boss_city))) {
                        final SuggestionSearch search = SuggestionSearch.newInstance();
                        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

                            @Override
                            public void onGetSuggestionResult(SuggestionResult arg0) {
                                List<SuggestionResult.SuggestionInfo> suggestions = arg0.getAllSuggestions();
                                boolean hasCoord = false;
                                if (suggestions != null) {
                                    for (int i = 0; i < suggestions.size(); i++) {
                                        if (suggestions.get(i).pt != null) {
                                            showLocation(suggestions.get(i).pt);
                                            hasCoord = true;
                                            break;
                                        }
                                    }
                                }
                                if (!hasCoord) {
                                    geoCoder.geocode(new GeoCodeOption().city(parts[1]).address(parts[1]));
                                }
                                search.destroy();
                            }
                        });
                        showLoading();
                        if (detailAddr != null && !detailAddr.equals("")) {
                            geoCoder.geocode(new GeoCodeOption().city(parts[1]).address(detailAddr));
                            search.destroy();
                        } else {
                            if (parts[2].endsWith(getString(R.string.boss_city_xiaqu))
                                    || parts[2].endsWith(getString(R.string.boss_city_xiaxian))) {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(
                                        getString(R.string.boss_street)).city(parts[1]));
                            } else {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(parts[2]).city(
                                        parts[1]));
                            }
                        }
                    } else {
                        // Neither of the first two parts ends with R.string.boss_city, so the
                        // default point is used.
                        showLocation(null);
                    }
                } else {
                    showLocation(null);
                }
            }
        } catch (Exception e) {
            showLocation(null);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Draws the pin at point, or at a fixed default coordinate when point is null, centres the map
     * there and starts a reverse geocode; the result comes back in onGetReverseGeoCodeResult,
     * which hides the loading view. Setting isPinMode here turns on pin tracking for all later map
     * moves.
     */
    public void showLocation(LatLng point) {
        showLoading();
        isPinMode = true;
        location = new LatLng(24.498485, 118.142734);// 设置默认坐标
        if (point != null) {
            location = point;
        } else {
            // With no point, any existing detail address belongs to no place, so it is dropped and
            // the reverse geocode fills it.
            detailAddr = null;
        }
        OverlayOptions options = new MarkerOptions().position(location).icon(markerIcon).zIndex(9).draggable(false);
        // 不使用动画
        ((MarkerOptions) options).animateType(MarkerAnimateType.none);
        // Clearing the map removes the previous pin so that only one is shown.
        baiduMap.clear();
        marker = (Marker) (baiduMap.addOverlay(options));

        marker.setPeriod(3);
        marker.setDraggable(false);

        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(location);
        baiduMap.setMapStatus(update);
        // 反向转码
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed reverse geocode keeps the previous addressDetail and fields but marks the
        // address invalid.
        hideLoading(0);
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAddressDetail() == null) {
            ToastUtils.showResId(R.string.toast_not_found);
            addressValid = false;
        } else {
            addressDetail = result.getAddressDetail();
            // A detail address that came from geocoding or the caller is kept; only a blank one is
            // replaced by street plus street number.
            if (detailAddr == null || detailAddr.trim().equals("")) {
                detailAddr = addressDetail.street + addressDetail.streetNumber;
            }
            // Rebuilt as "province city district" with single spaces so it matches the split used
            // on confirm and in onGetGeoCodeResult.
            addr = addressDetail.province + " " + addressDetail.city + " " + addressDetail.district;
            // When a matching rank-3 region exists this sets the indices and the region text;
            // otherwise they keep their old values.
            selectRegionByName(addressDetail.province, addressDetail.city, addressDetail.district);
            // setText below fires afterTextChanged; setting the flag for non-empty text stops a
            // suggestion request for text the code wrote itself, and empty text would never clear
            // it, hence the length check.
            suppressSuggest = detailAddr.length() > 0;
            addressInput.setText(detailAddr);
            addressInput.setSelection(detailAddr.length());
            // Moving focus to the map takes it off the field so its dropdown is not left showing.
            addressInput.clearFocus();
            mapView.requestFocus();
            addressValid = true;
            // detailAddr is not null here; a blank street and number still leave the address
            // invalid.
            if (detailAddr == null || detailAddr.trim().equals("")) {
                addressValid = false;
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On a hit the pin moves there and the geocoder's address becomes the detail address,
        // which the following reverse geocode keeps unless it is blank.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            location = result.getLocation();
            detailAddr = result.getAddress();
            showLocation(location);
        } else {
            hideLoading(0);
            ToastUtils.showResId(R.string.toast_not_found);
            addressValid = false;
            // Before pin mode, a failed detail-address geocode retries with the city name alone,
            // and a failed city geocode falls back to the default point; in pin mode a failure
            // only shows the toast. For example, addr "P C D" with detail "X" failing geocodes
            // "C", and if that fails too the default point is shown.
            if (!isPinMode) {
                String[] parts = addr.split(" ");
                if (parts[0].endsWith(getString(R.string.boss_city))) {
                    if (detailAddr != null && !detailAddr.equals("")) {
                        // Clearing detailAddr first sends the next failure to the default-point
                        // branch, so the retry happens at most once.
                        detailAddr = null;
                        geoCoder.geocode(new GeoCodeOption().city(parts[0]).address(parts[0]));
                    } else {
                        showLocation(null);
                    }
                } else if (parts[1].endsWith(getString(R.string.boss_city))) {
                    if (detailAddr != null && !detailAddr.equals("")) {
                        detailAddr = null;
                        geoCoder.geocode(new GeoCodeOption().city(parts[1]).address(parts[1]));
                    } else {
                        showLocation(null);
                    }
                } else {
                    showLocation(null);
                }
            }
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or list leaves the current dropdown unchanged.
        if (res != null && res.getAllSuggestions() != null) {
            suggestionAdapter.clear();
            ArrayList<String> suggests = new ArrayList<String>();
            Iterator<SuggestionResult.SuggestionInfo> iterator = res.getAllSuggestions().iterator();
            while (iterator.hasNext()) {
                SuggestionResult.SuggestionInfo info = iterator.next();
                // Suggestions without a key are skipped.
                if (info.key != null) {
                    suggests.add(info.key);
                }
            }
            // A fresh adapter is set instead of refilling the old one, so the dropdown shows only
            // this result.
            suggestionAdapter = new RemovableStringAdapter(this, suggests, -1);
            addressInput.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getPageName() {
        return MapForAddrLocActivity.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            // Confirm needs a successful reverse geocode and a valid address.
            if (addressDetail == null || !addressValid) {
                ToastUtils.showResId(R.string.toast_not_found);
            } else {
                Intent data = new Intent();
                // The detail address is what the field shows, typed text included.
                detailAddr = addressInput.getText().toString().trim();
                // Region string, detail text and coordinate must all be present; otherwise only
                // the toast is shown.
                if (addr != null && !addr.equals("") && detailAddr != null && !detailAddr.equals("")
                        && location != null) {
                    // The code is rebuilt from the deepest chosen level: district, else city, else
                    // province; with provinceIndex at -1 the code from the extras or the user is
                    // kept.
                    if (provinceIndex != -1) {
                        ArrayList<Region2> rs = XzqhDao.getInstance(this).queryByRank(1);
                        if (cityIndex != -1) {
                            ArrayList<Region2> rs2 = XzqhDao.getInstance(this)
                                    .queryByParentDm(rs.get(provinceIndex).getDm());
                            if (districtIndex != -1) {
                                // For example provinceIndex 2, cityIndex 0, districtIndex 4 gives
                                // the dm of the fifth child of the first child of the third rank-1
                                // region.
                                regionCode = XzqhDao.getInstance(this)
                                        .queryByParentDm(rs2.get(cityIndex).getDm()).get(districtIndex).getDm();
                            } else {
                                regionCode = rs2.get(cityIndex).getDm();
                            }
                        } else {
                            regionCode = rs.get(provinceIndex).getDm();
                        }
                    }
                    data.putExtra("xzqhdm", regionCode);
                    data.putExtra("addr", addr);
                    data.putExtra("detailaddr", detailAddr);
                    // "addrstr" is the second and third parts followed directly by the detail
                    // address, so "P C D" with "No5" gives "C DNo5"; with fewer than three parts
                    // the whole region string is used.
                    String[] parts = addr.split(" ");
                    if (parts.length >= 3) {
                        data.putExtra("addrstr", parts[1] + " " + parts[2] + detailAddr);
                    } else {
                        data.putExtra("addrstr", addr + detailAddr);
                    }
                    data.putExtra("loc", location);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.showResId(R.string.toast_not_found);
                }
            }
        } else if (v.getId() == R.id.ll_loc) {
            // The locate button geocodes the typed text within the city of the last reverse
            // geocode, and does nothing before one succeeds.
            if (addressDetail != null) {
                showLoading();
                geoCoder.geocode(new GeoCodeOption().city(addressDetail.city).address(
                        addressInput.getText().toString().trim()));
            }
        } else if (v.getId() == R.id.ll_work_place) {
            showRegionPicker();
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused and resumed together with the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both search objects are destroyed with the map; markerIcon is recycled last, after the
        // map that draws it is gone.
        mapView.onDestroy();
        geoCoder.destroy();
        suggestionSearch.destroy();
        super.onDestroy();
        markerIcon.recycle();
    }

    /**
     * Only while regionNames is empty: loads all regions once, finds the chain from the current
     * region code up to its rank-1 ancestor, and fills regionNames, countyMap and streetMap with
     * the index of each chain member. addr is rebuilt from the matched names, each followed by a
     * space, and becomes empty when nothing matches.
     */
    private void initRegionData() {

        if (regionCode == null || regionCode.equals("")) {
            regionCode = userInfo.getRegionCode();
        }
        StringBuilder tempAddr = new StringBuilder();
        if (regionNames.size() == 0) {
            ArrayList<Region2> regions = XzqhDao.getInstance(this).queryAll();
            Region2[] selectedRegions = new Region2[0];
            if (regionCode != null) {
                Region2 curRegion = XzqhDao.getInstance(this).queryByDm(regionCode);
                if (curRegion != null) {
                    // selectedRegions holds the chain from rank 1 at index 0 down to the region
                    // itself, so its length equals the region's rank.
                    if (curRegion.getRank() == 3) {
                        selectedRegions = new Region2[3];
                        selectedRegions[2] = curRegion;
                        Region2 r2 = XzqhDao.getInstance(this).queryByDm(curRegion.getParentDm());
                        selectedRegions[1] = r2;
                        Region2 r1 = XzqhDao.getInstance(this).queryByDm(r2.getParentDm());
                        selectedRegions[0] = r1;
                    } else if (curRegion.getRank() == 2) {
                        selectedRegions = new Region2[2];
                        selectedRegions[1] = curRegion;
                        Region2 r1 = XzqhDao.getInstance(this).queryByDm(curRegion.getParentDm());
                        selectedRegions[0] = r1;
                    } else if (curRegion.getRank() == 1) {
                        selectedRegions = new Region2[1];
                        selectedRegions[0] = curRegion;
                    }
                }
            }
            // Regions are split by rank; ranks other than 1, 2 and 3 are dropped.
            ArrayList<Region2> rs1 = new ArrayList<Region2>();
            ArrayList<Region2> rs2 = new ArrayList<Region2>();
            ArrayList<Region2> rs3 = new ArrayList<Region2>();
            for (int i = 0; i < regions.size(); i++) {
                Region2 curRegion = regions.get(i);
                if (curRegion.getRank() == 1) {
                    rs1.add(curRegion);
                } else if (curRegion.getRank() == 2) {
                    rs2.add(curRegion);
                } else if (curRegion.getRank() == 3) {
                    rs3.add(curRegion);
                }
            }
            for (int i = 0; i < rs1.size(); i++) {
                Region2 curRs1 = rs1.get(i);
                regionNames.add(curRs1.getName());
                if (selectedRegions.length > 0) {
                    if (curRs1.getDm().equals(selectedRegions[0].getDm())) {
                        // The position among rank-1 regions in queryAll order.
                        provinceIndex = i;
                        tempAddr.append(selectedRegions[0].getName() + " ");
                    }
                }
            }
            if (countyMap.size() == 0) {
                for (Region2 curRs1 : rs1) {
                    ArrayList<String[]> countys = new ArrayList<String[]>();
                    ArrayList<Region2> fillRegions = new ArrayList<Region2>();
                    for (int i = 0; i < rs2.size(); i++) {
                        Region2 curRs2 = rs2.get(i);
                        if (curRs1.getDm().equals(curRs2.getParentDm())) {
                            countys.add(new String[] { curRs2.getName(), curRs2.getDm() });
                            fillRegions.add(curRs2);
                            if (selectedRegions.length > 1) {
                                if (curRs2.getDm().equals(selectedRegions[1].getDm())) {
                                    // Counted within the matching province's children only, so it
                                    // is a position in that province's countyMap list.
                                    cityIndex = countys.size() - 1;
                                    tempAddr.append(selectedRegions[1].getName() + " ");
                                }
                            }
                        }
                    }
                    countyMap.put(curRs1.getName(), countys);
                }
            }
            if (streetMap.size() == 0) {
                for (Region2 r2 : rs2) {
                    ArrayList<String> streets = new ArrayList<String>();
                    ArrayList<Region2> fillRegions = new ArrayList<Region2>();
                    for (int i = 0; i < rs3.size(); i++) {
                        Region2 curRs3 = rs3.get(i);
                        if (r2.getDm().equals(curRs3.getParentDm())) {
                            streets.add(curRs3.getName());
                            fillRegions.add(curRs3);
                            if (selectedRegions.length > 2) {
                                if (curRs3.getDm().equals(selectedRegions[2].getDm())) {
                                    // Counted within one rank-2 region's children, so it is a
                                    // position in its streetMap list.
                                    districtIndex = streets.size() - 1;
                                    tempAddr.append(selectedRegions[2].getName() + " ");
                                }
                            }
                        }
                    }
                    // Keyed by the rank-2 code rather than its name, which countyMap entries carry
                    // at index 1.
                    streetMap.put(r2.getDm(), streets);
                }
            }
            // A full match gives a string such as "P C D " with a trailing space.
            addr = tempAddr.toString();
        }
    }

    /**
     * Opens the picker on the stored indices; the tables are built here only if they are still
     * empty, using the same matching as initRegionData but leaving addr alone. A new choice resets
     * addr, the region text and the field, and moves the map with the same suggestion-then-geocode
     * flow as initViews.
     */
    private void showRegionPicker() {
        showLoading();
        addressPicker = new AddressPickerDialog(this);
        if (regionCode == null || regionCode.equals("")) {
            regionCode = userInfo.getRegionCode();
        }
        if (regionNames.size() == 0) {
            ArrayList<Region2> regions = XzqhDao.getInstance(this).queryAll();

            Region2[] selectedRegions = new Region2[0];
            if (regionCode != null) {
                Region2 curRegion = XzqhDao.getInstance(this).queryByDm(regionCode);
                if (curRegion != null) {
                    if (curRegion.getRank() == 3) {
                        selectedRegions = new Region2[3];
                        selectedRegions[2] = curRegion;
                        Region2 r2 = XzqhDao.getInstance(this).queryByDm(curRegion.getParentDm());
                        selectedRegions[1] = r2;
                        Region2 r1 = XzqhDao.getInstance(this).queryByDm(r2.getParentDm());
                        selectedRegions[0] = r1;
                    } else if (curRegion.getRank() == 2) {
                        selectedRegions = new Region2[2];
                        selectedRegions[1] = curRegion;
                        Region2 r1 = XzqhDao.getInstance(this).queryByDm(curRegion.getParentDm());
                        selectedRegions[0] = r1;
                    } else if (curRegion.getRank() == 1) {
                        selectedRegions = new Region2[1];
                        selectedRegions[0] = curRegion;
                    }
                }
            }

            ArrayList<Region2> rs1 = new ArrayList<Region2>();
            ArrayList<Region2> rs2 = new ArrayList<Region2>();
            ArrayList<Region2> rs3 = new ArrayList<Region2>();
            for (int i = 0; i < regions.size(); i++) {
                Region2 curRegion = regions.get(i);
                if (curRegion.getRank() == 1) {
                    rs1.add(curRegion);
                } else if (curRegion.getRank() == 2) {
                    rs2.add(curRegion);
                } else if (curRegion.getRank() == 3) {
                    rs3.add(curRegion);
                }
            }
            for (int i = 0; i < rs1.size(); i++) {
                Region2 curRs1 = rs1.get(i);
                regionNames.add(curRs1.getName());
                if (selectedRegions.length > 0) {
                    if (curRs1.getDm().equals(selectedRegions[0].getDm())) {
                        provinceIndex = i;
                    }
                }
            }

            if (countyMap.size() == 0) {
                for (Region2 curRs1 : rs1) {
                    ArrayList<String[]> countys = new ArrayList<String[]>();
                    ArrayList<Region2> fillRegions = new ArrayList<Region2>();
                    for (int i = 0; i < rs2.size(); i++) {
                        Region2 curRs2 = rs2.get(i);
                        if (curRs1.getDm().equals(curRs2.getParentDm())) {
                            countys.add(new String[] { curRs2.getName(), curRs2.getDm() });
                            fillRegions.add(curRs2);
                            if (selectedRegions.length > 1) {
                                if (curRs2.getDm().equals(selectedRegions[1].getDm())) {
                                    cityIndex = countys.size() - 1;
                                }
                            }
                        }
                    }
                    countyMap.put(curRs1.getName(), countys);
                }
            }

            if (streetMap.size() == 0) {
                for (Region2 r2 : rs2) {
                    ArrayList<String> streets = new ArrayList<String>();
                    ArrayList<Region2> fillRegions = new ArrayList<Region2>();
                    for (int i = 0; i < rs3.size(); i++) {
                        Region2 curRs3 = rs3.get(i);
                        if (r2.getDm().equals(curRs3.getParentDm())) {
                            streets.add(curRs3.getName());
                            fillRegions.add(curRs3);
                            if (selectedRegions.length > 2) {
                                if (curRs3.getDm().equals(selectedRegions[2].getDm())) {
                                    districtIndex = streets.size() - 1;
                                }
                            }
                        }
                    }
                    streetMap.put(r2.getDm(), streets);
                }
            }
        }

        // Any level that was never matched starts the picker at its first entry. The stored
        // indices stay -1 until a choice is made.
        addressPicker.setData(regionNames, countyMap, streetMap, true);
        addressPicker.setSelection(Math.max(provinceIndex, 0), Math.max(cityIndex, 0), Math.max(districtIndex, 0));
        addressPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {

            @Override
            public void onAddressSelected(int provinceIndexParam, int cityIndexParam, int districtIndexParam) {

                // A choice equal to the stored one is ignored unless the region text is still
                // hidden.
                if (provinceIndex != provinceIndexParam || cityIndex != cityIndexParam
                        || districtIndex != districtIndexParam || workPlaceView.getVisibility() == View.GONE) {
                    provinceIndex = provinceIndexParam;
                    cityIndex = cityIndexParam;
                    districtIndex = districtIndexParam;
                    StringBuilder builder = new StringBuilder();
                    // Levels left at -1 stay empty strings, so addr keeps its slots, for example
                    // "P C " when no district is chosen.
                    String province = "", city = "", district = "";
                    if (provinceIndex != -1) {
                        province = regionNames.get(provinceIndex);
                    }
                    if (cityIndex != -1) {
                        if (province != null) {
                            city = countyMap.get(province).get(cityIndex)[0];
                        } else {
                            province = "";
                            city = null;
                        }
                    }

                    if (districtIndex != -1) {
                        if (city != null) {
                            // The district list is found through the chosen city's code at index 1
                            // of its countyMap entry.
                            district = streetMap.get(countyMap.get(province).get(cityIndex)[1]).get(districtIndex);
                        } else {
                            city = "";
                            district = "";
                        }
                    }

                    builder.append(province + " ").append(city + " ").append(district);
                    addr = builder.toString();
                    workPlaceView.setText(builder.toString());
                    workPlaceView.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
                    // Clearing detailAddr sends the check below to the suggestion path every time,
                    // and lets the next reverse geocode refill the field.
                    detailAddr = null;
                    addressInput.setText("");
                    // Same city detection as in initViews: the province slot is tried first, then
                    // the city slot.
                    if (province.endsWith(getString(R.string.boss_city))) {
                        final SuggestionSearch search = SuggestionSearch.newInstance();
                        final String name = province;
                        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

                            @Override
                            public void onGetSuggestionResult(SuggestionResult arg0) {
                                List<SuggestionResult.SuggestionInfo> suggestions = arg0.getAllSuggestions();
                                boolean hasCoord = false;
                                if (suggestions != null) {
                                    for (int i = 0; i < suggestions.size(); i++) {
                                        if (suggestions.get(i).pt != null) {
                                            showLocation(suggestions.get(i).pt);
                                            hasCoord = true;
                                            break;
                                        }
                                    }
                                }
                                if (!hasCoord) {
                                    geoCoder.geocode(new GeoCodeOption().city(name).address(name));
                                }
                                search.destroy();
                            }
                        });
                        showLoading();
                        if (detailAddr != null && !detailAddr.equals("")) {
                            geoCoder.geocode(new GeoCodeOption().city(province).address(detailAddr));
                        } else {
                            // A name ending with R.string.boss_city_xiaqu or
                            // R.string.boss_city_xiaxian is searched as R.string.boss_street
                            // within the city; otherwise its own name is the keyword.
                            if (city.endsWith(getString(R.string.boss_city_xiaqu))
                                    || city.endsWith(getString(R.string.boss_city_xiaxian))) {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(
                                        getString(R.string.boss_street)).city(province));
                            } else {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(city).city(
                                        province));
                            }
                        }
                    } else if (city.endsWith(getString(R.string.boss_city))) {
                        final SuggestionSearch search = SuggestionSearch.newInstance();
                        final String name = city;
                        search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

                            @Override
                            public void onGetSuggestionResult(SuggestionResult arg0) {
                                List<SuggestionResult.SuggestionInfo> suggestions = arg0.getAllSuggestions();
                                boolean hasCoord = false;
                                if (suggestions != null) {
                                    for (int i = 0; i < suggestions.size(); i++) {
                                        if (suggestions.get(i).pt != null) {
                                            showLocation(suggestions.get(i).pt);
                                            hasCoord = true;
                                            break;
                                        }
                                    }
                                }
                                if (!hasCoord) {
                                    geoCoder.geocode(new GeoCodeOption().city(name).address(name));
                                }
                                search.destroy();
                            }
                        });
                        showLoading();
                        if (detailAddr != null && !detailAddr.equals("")) {
                            geoCoder.geocode(new GeoCodeOption().city(city).address(detailAddr));
                        } else {
                            if (district.endsWith(getString(R.string.boss_city_xiaqu))
                                    || district.endsWith(getString(R.string.boss_city_xiaxian))) {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(
                                        getString(R.string.boss_street)).city(city));
                            } else {
                                search.requestSuggestion(new SuggestionSearchOption().keyword(district).city(
                                        city));
                            }
                        }
                    }

                }
            }
        });
        addressPicker.show();
        // Loading is hidden as soon as the dialog shows; the searches started by a choice show it
        // again.
        hideLoading(0);
    }

    /**
     * Walks rank-1 regions, then their children, then grandchildren, and stops at the first triple
     * in query order whose names start with the given province, city and block. On a match it sets
     * the three indices, rebuilds addr from the full stored names, shows it in the region text and
     * returns true; otherwise nothing is changed and it returns false.
     */
    public boolean selectRegionByName(final String province, final String city, final String block) {
        boolean result = false;
        showLoading();
        ArrayList<Region2> level1 = XzqhDao.getInstance(this).queryByRank(1);
        for (int i = 0; i < level1.size(); i++) {
            // startsWith lets a shorter name from the geocoder match a longer stored name; a
            // province with no matching city or block lets the scan go on to later entries.
            if (level1.get(i).getName().startsWith(province)) {
                ArrayList<Region2> level2 = XzqhDao.getInstance(this).queryByParentDm(level1.get(i).getDm());
                for (int j = 0; j < level2.size(); j++) {
                    if (level2.get(j).getName().startsWith(city)) {
                        ArrayList<Region2> level3 = XzqhDao.getInstance(this).queryByParentDm(level2.get(j).getDm());
                        for (int k = 0; k < level3.size(); k++) {
                            if (level3.get(k).getName().startsWith(block)) {
                                // These positions come from queryByRank and queryByParentDm order,
                                // the same order confirm reads them back in.
                                provinceIndex = i;
                                cityIndex = j;
                                districtIndex = k;
                                addr = level1.get(i).getName() + " " + level2.get(j).getName() + " "
                                        + level3.get(k).getName();
                                workPlaceView.setText(addr);
                                workPlaceView.setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_tips_choose).setVisibility(View.GONE);
                                hideLoading(0);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        hideLoading(0);
        return result;
    }
}
