/*
 * Lets the user pick a place on a Baidu map for an address passed in through the intent, and
 * returns the chosen address component, detail text and coordinate as the result. onCreate creates
 * one GeoCoder and one SuggestionSearch, and both report back to this activity. The starting point
 * is the passed coordinate if there is one. Otherwise it comes from a geocode or suggestion lookup
 * built from the space-separated address string, or else from a default coordinate. Every
 * placement goes through showLocation, which draws the marker and asks for a reverse geocode;
 * onGetReverseGeoCodeResult then refreshes the fields and the input box. Panning moves the marker
 * and, when the pan ends, repeats that cycle for the new centre.
 */
package com.altaro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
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
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.RemovableStringAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapForLocActivity extends BaseActivity implements View.OnClickListener,
        OnGetGeoCoderResultListener, OnGetSuggestionResultListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * One geocoder serves both forward and reverse lookups; both kinds of result arrive in this
     * activity's listener methods, and it is destroyed in onDestroy.
     */
    private GeoCoder geoCoder = null;
    /**
     * Serves suggestions for text typed into addressInput; its results refill the drop-down
     * through onGetSuggestionResult.
     */
    private SuggestionSearch suggestionSearch = null;
    /**
     * Holds the extra SuggestionSearch made only when the start address is resolved by suggestion,
     * so onDestroy can release it; it stays null otherwise.
     */
    private SuggestionSearch addressSearch = null;

    // 覆盖物图标
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
    /**
     * Replaced by a new instance on each suggestion result rather than refilled.
     */
    private RemovableStringAdapter addressAdapter;
    /**
     * The single marker on the map; showLocation clears the map and recreates it, and the pan
     * listener moves it while followMap is set.
     */
    private Marker marker;
    public AutoCompleteTextView addressInput;
    public TextView locTextView;

    /**
     * Detail of the last successful reverse geocode; its city scopes suggestion and geocode
     * searches, and the confirm button returns it as addr.
     */
    ReverseGeoCodeResult.AddressComponent addressComponent;
    /**
     * Space-separated province, city and district text, read from the intent and rebuilt after
     * each successful reverse geocode.
     */
    String address;
    /**
     * Street-level text for the input box; null or empty means the next reverse geocode fills it
     * from street plus street number.
     */
    String detailAddress;
    LatLng location;
    /**
     * followMap turns true on the first showLocation and is never reset, so the geocode failure
     * path can tell whether a marker exists yet; locationValid gates what confirm returns;
     * skipSuggest suppresses one suggestion request after the code sets the input text; isWorkAddr
     * only changes the title.
     */
    boolean followMap = false, locationValid = true, skipSuggest = false,
            isWorkAddr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The searchers are created before readIntent and initViews because initViews can start a
        // geocode or reverse geocode straight away.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_map_for_loc);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        readIntent();
        initViews();
    }

    private void readIntent() {
        Bundle b = this.getIntent().getExtras();
        // With no bundle the extras fall back to an empty address and detail and no coordinate;
        // with a bundle, a missing key gives null, which the later checks treat like empty.
        address = (b != null) ? b.getString("addr") : "";
        detailAddress = (b != null) ? b.getString("detailaddr")
                : "";
        location = (b != null) ? (LatLng) b.getParcelable("loc")
                : null;
        isWorkAddr = b != null
                && b.getBoolean("iswork", false);
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

        if (isWorkAddr) {
            ((TextView) findViewById(R.id.tv_top_title))
                    .setText(R.string.boss_title_work_addr);
        }
        addressInput = (AutoCompleteTextView) findViewById(R.id.et_detail_addr);
        // Starts with no items; onGetSuggestionResult swaps in a filled adapter.
        addressAdapter = new RemovableStringAdapter(this, null, -1);
        addressInput.setAdapter(addressAdapter);
        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a non-empty change reaches the flag, so it is set only before non-empty
                // text is set.
                if (s.length() > 0) {
                    // When skipSuggest is set, this change came from setText in
                    // onGetReverseGeoCodeResult, so the flag is consumed and no search is sent.
                    // Otherwise the search is scoped to the last reverse-geocoded city, or to
                    // boss_city_xiamen before any result.
                    if (!skipSuggest) {
                        String city = getString(R.string.boss_city_xiamen);
                        if (addressComponent != null) {
                            city = addressComponent.city;
                        }
                        suggestionSearch
                                .requestSuggestion(new SuggestionSearchOption()
                                        .keyword(s.toString()).city(city));
                    } else {
                        skipSuggest = false;
                    }
                }
            }
        });
        locTextView = (TextView) findViewById(R.id.tv_loc);
        locTextView.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        // Zoom 15 is set once here; later moves only recentre with newLatLng and keep whatever
        // zoom the user chose.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
                // Any pan or zoom drops the current detail, so the reverse geocode that follows
                // the pan fills the box from the new street.
                detailAddress = null;
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
                // followMap stays false until the first showLocation creates marker, so this check
                // also keeps the null marker from being used.
                if (followMap) {
                    marker.setPosition(arg0.target);
                }

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // Each finished pan or zoom runs showLocation for the new centre, which redraws
                // the marker there and reverse-geocodes it.
                if (followMap) {
                    showLocation(arg0.target);
                }

            }
        });

        // Any exception from the address parsing below, such as indexing past the parts of a short
        // address, ends in showLocation(null) and the default coordinate.
        try {
            // 有经纬度时按经纬度显示，否则根据地址显示
            if (location != null) {
                showLocation(location);
            } else if (address != null && !address.equals("")) {
                // Whichever of the first two parts ends with boss_city is taken as the city, and
                // the part after it as the district; for "A B C" where B ends with boss_city, the
                // second branch runs with city B and district C.
                final String[] parts = address.split(" ");
                if (parts[0].endsWith(getString(R.string.boss_city))) {
                    // A separate SuggestionSearch is used because its listener must place the
                    // marker, while the shared one only fills the drop-down.
                    SuggestionSearch suggestionSearch = SuggestionSearch
                            .newInstance();
                    addressSearch = suggestionSearch;
                    suggestionSearch
                            .setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                                @Override
                                public void onGetSuggestionResult(
                                        SuggestionResult res) {
                                    List<SuggestionResult.SuggestionInfo> sinfoList = res
                                            .getAllSuggestions();
                                    // The first suggestion that carries a coordinate is shown; if
                                    // none does, or the list is null, the city name itself is
                                    // geocoded.
                                    if (sinfoList != null) {
                                        for (int i = 0; i < sinfoList.size(); i++) {
                                            if (sinfoList.get(i).pt != null) {
                                                showLocation(sinfoList.get(i).pt);
                                                return;
                                            }
                                        }
                                    }
                                    geoCoder.geocode(new GeoCodeOption().city(
                                            parts[0]).address(parts[0]));
                                }
                            });
                    showLoading();
                    // A stored detail is geocoded directly within the city. Otherwise a suggestion
                    // search runs on the district part, or on the boss_street keyword when the
                    // district ends with boss_city_xiaqu or boss_city_xiaxian.
                    if (detailAddress != null && !detailAddress.equals("")) {
                        geoCoder.geocode(new GeoCodeOption()
                                .city(parts[0])
                                .address(detailAddress));
                    } else if (parts[1].endsWith(getString(R.string.boss_city_xiaqu))
                            || parts[1].endsWith(getString(R.string.boss_city_xiaxian))) {
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                                .keyword(getString(R.string.boss_street))
                                .city(parts[0]));
                    } else {
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                                .keyword(parts[1])
                                .city(parts[0]));
                    }
                } else if (parts[1].endsWith(getString(R.string.boss_city))) {
                    SuggestionSearch suggestionSearch = SuggestionSearch
                            .newInstance();
                    addressSearch = suggestionSearch;
                    suggestionSearch
                            .setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
                                @Override
                                public void onGetSuggestionResult(
                                        SuggestionResult res) {
                                    List<SuggestionResult.SuggestionInfo> sinfoList = res
                                            .getAllSuggestions();
                                    if (sinfoList != null) {
                                        for (int i = 0; i < sinfoList.size(); i++) {
                                            if (sinfoList.get(i).pt != null) {
                                                showLocation(sinfoList.get(i).pt);
                                                return;
                                            }
                                        }
                                    }
                                    geoCoder.geocode(new GeoCodeOption().city(
                                            parts[1]).address(parts[1]));
                                }
                            });
                    showLoading();
                    if (detailAddress != null && !detailAddress.equals("")) {
                        geoCoder.geocode(new GeoCodeOption()
                                .city(parts[1])
                                .address(detailAddress));
                    } else if (parts[2].endsWith(getString(R.string.boss_city_xiaqu))
                            || parts[2].endsWith(getString(R.string.boss_city_xiaxian))) {
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                                .keyword(getString(R.string.boss_street))
                                .city(parts[1]));
                    } else {
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                                .keyword(parts[2])
                                .city(parts[1]));
                    }
                } else {
                    // Neither of the first two parts ends with boss_city, so the default
                    // coordinate is shown.
                    showLocation(null);
                }
            } else {
                showLocation(null);
            }
        } catch (Exception e) {
            showLocation(null);
        }
    }

    /**
     * Places the marker at mapLoction, or at the default coordinate when it is null, centres the
     * map there and requests a reverse geocode whose answer lands in onGetReverseGeoCodeResult. A
     * null argument also clears detailAddress so that answer refills it. Setting followMap lets
     * later pans drive the marker.
     */
    public void showLocation(LatLng mapLoction) {
        showLoading();
        followMap = true;
        // 默认坐标
        location = new LatLng(24.498485, 118.142734);
        if (mapLoction != null) {
            location = mapLoction;
        } else {
            detailAddress = null;
        }

        MarkerOptions markerOptions = new MarkerOptions().position(location)
                .icon(markerIcon).zIndex(9).draggable(false);
        markerOptions.animateType(MarkerOptions.MarkerAnimateType.none);
        // Clearing first leaves exactly one overlay, since a new marker is added on every call.
        baiduMap.clear();
        marker = (Marker) (baiduMap.addOverlay(markerOptions));

        marker.setPeriod(3);
        marker.setDraggable(false);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
        // The loading shown at the top of this method is dismissed in onGetReverseGeoCodeResult,
        // on both success and failure.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        dismissLoading(0);
        // A failure keeps the previous fields but marks them invalid, so confirm returns no
        // extras.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtils.showResId(R.string.toast_not_found);
            locationValid = false;
        } else {
            addressComponent = result.getAddressDetail();
            // A detail already set from the intent or a geocode result is kept; only an empty one
            // is rebuilt from street plus street number.
            if (detailAddress == null || detailAddress.trim().equals(""))
                detailAddress = addressComponent.street
                        + addressComponent.streetNumber;
            address = addressComponent.province + " " + addressComponent.city
                    + " " + addressComponent.district;

            // 程序设置文字时不触发联想搜索
            skipSuggest = detailAddress.length() > 0;
            // setText fires afterTextChanged, which consumes skipSuggest instead of searching;
            // with an empty detail the flag stays false and afterTextChanged ignores the empty
            // text anyway.
            addressInput.setText(detailAddress);
            addressInput.setSelection(detailAddress.length());
            addressInput.clearFocus();
            mapView.requestFocus();
            locationValid = true;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Failure before any marker exists (followMap false) retries once with the city name alone
        // if a detail was tried; clearing detailAddress first stops a second retry. With no city
        // part it shows the default coordinate. Once a marker exists, a failed lookup from the
        // tv_loc click leaves the map as it is.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            dismissLoading(0);
            ToastUtils.showResId(R.string.toast_not_found);
            locationValid = false;
            if (!followMap) {
                String[] parts = address.split(" ");
                if (parts[0].endsWith(getString(R.string.boss_city))) {
                    if (detailAddress != null && !detailAddress.equals("")) {
                        detailAddress = null;
                        geoCoder.geocode(new GeoCodeOption().city(parts[0])
                                .address(parts[0]));
                    }
                } else if (parts[1].endsWith(getString(R.string.boss_city))) {
                    if (detailAddress != null && !detailAddress.equals("")) {
                        detailAddress = null;
                        geoCoder.geocode(new GeoCodeOption().city(parts[1])
                                .address(parts[1]));
                    }
                } else {
                    showLocation(null);
                }
            }
        } else {
            // The geocoder's address text becomes the detail, so the reverse geocode that follows
            // keeps it instead of rebuilding it from the street.
            location = result.getLocation();
            detailAddress = result.getAddress();
            showLocation(location);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or list leaves the current drop-down unchanged.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // Suggestions without a key are skipped, and the remaining keys back a fresh adapter set
        // on the input.
        addressAdapter.clear();
        ArrayList<String> lstArrayList = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null)
                lstArrayList.add(info.key);
        }
        addressAdapter = new RemovableStringAdapter(this, lstArrayList, -1);
        addressInput.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MapForLocActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            Intent i = new Intent();
            // Without a reverse-geocoded component, or after a failed lookup, RESULT_OK is still
            // returned, but with no extras, so the caller has to check for them.
            if (addressComponent != null && locationValid) {
                i.putExtra("addr", addressComponent);
                i.putExtra("detailaddr", detailAddress);
                i.putExtra("loc", location);
            }
            setResult(Activity.RESULT_OK, i);
            finish();
        } else if (v.getId() == R.id.tv_loc) {
            showLoading();
            // The typed text is geocoded within the last known city, or boss_city_xiamen before
            // any, and the answer arrives in onGetGeoCodeResult.
            String city = getString(R.string.boss_city_xiamen);
            if (addressComponent != null) {
                city = addressComponent.city;
            }
            geoCoder.geocode(new GeoCodeOption()
                    .city(city)
                    .address(addressInput.getText().toString().trim()));
        }

    }

    @Override
    protected void onPause() {
        // Forwards the activity's pause and resume to the MapView.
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
        // Releases the map, the shared geocoder and suggester, and the start-address suggester if
        // one was made; the marker icon is recycled last.
        mapView.onDestroy();
        geoCoder.destroy();
        suggestionSearch.destroy();
        if (addressSearch != null) {
            addressSearch.destroy();
        }
        super.onDestroy();
        markerIcon.recycle();
    }

}
