/*
 * Lets the user pick a place on a Baidu map and returns the chosen address component, detail text
 * and coordinate as the result. The start is a passed coordinate, or a passed detail address
 * geocoded in the passed city, or else the device position from a LocationClient. Each placement
 * goes through showLocation, whose reverse geocode ends in onGetReverseGeoCodeResult filling the
 * fields and input box. Pans move the marker and re-run that cycle for the new centre. Positioning
 * runs through startLocating, where both the LocationReceiver callback and a ten-second timeout
 * reach handleMessage as message codes. A fresh position is shown with the boss_loc_now text as
 * the input hint.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

public class MapForMyLocActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener,
		OnGetSuggestionResultListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder = null;
	private SuggestionSearch suggestionSearch = null;
	// 覆盖物图标
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private RemovableStringAdapter addressAdapter;
	private Marker marker;
	public AutoCompleteTextView addressInput;
	public TextView locTextView;

	/**
	 * Created on the first startLocating and reused by later calls.
	 */
	LocationClient locationClient;
	LocationReceiver locationReceiver = new LocationReceiver();
	/**
	 * Cleared at each start and set by the first fix; handleMessage uses it to tell a real timeout
	 * from one that arrives after a success.
	 */
	BDLocation lastLocation = null;
	/**
	 * Message codes: LocationReceiver sends locSuccessWhat, and startLocating schedules
	 * locFailWhat as the timeout.
	 */
	private int locSuccessWhat = 0, locFailWhat = 1;

	ReverseGeoCodeResult.AddressComponent addressComponent;
	String detailAddress;
	LatLng location;
	/**
	 * cityRetried allows a single city-only geocode retry for the life of the activity, since
	 * nothing clears it.
	 */
	boolean followMap = false, locationValid = true, skipSuggest = false, cityRetried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_map_for_my_loc);
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);
		readIntent();
		initViews();
	}

	private void readIntent() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// With no bundle all three stay null, which sends initViews straight to positioning.
			addressComponent = (ReverseGeoCodeResult.AddressComponent) b.getParcelable("addr");
			detailAddress = b.getString("detailaddr");
			location = (LatLng) b.getParcelable("loc");
		}
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right2_icon).setOnClickListener(this);

		addressInput = (AutoCompleteTextView) findViewById(R.id.et_detail_addr);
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
				// When skipSuggest is set, the change came from code and only consumes the flag;
				// otherwise suggestions are fetched for the typed text within the last known city.
				if (s.length() > 0) {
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
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.setMapStatus(msu);
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				detailAddress = null;
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				if (followMap) {
					marker.setPosition(arg0.target);
				}

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				if (followMap) {
					showLocation(arg0.target);
				}

			}
		});

		// 有经纬度时按经纬度显示，否则根据地址显示，都没有则定位
		if (location != null) {
			showLocation(location);
		} else if (addressComponent != null) {
			// A passed detail is geocoded inside the passed city; a component without a detail is
			// not used, and positioning starts instead.
			if (detailAddress != null && !detailAddress.equals("")) {
				showLoading();
				geoCoder.geocode(new GeoCodeOption().city(addressComponent.city)
						.address(detailAddress));
			} else {
				startLocating();
			}
		} else {
			startLocating();
		}
	}

	/**
	 * Same placement cycle as after a pan: a null argument means the default coordinate and a
	 * cleared detail, and the reverse geocode answer arrives in onGetReverseGeoCodeResult.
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
		baiduMap.clear();
		marker = (Marker) (baiduMap.addOverlay(markerOptions));
		marker.setPeriod(3);
		marker.setDraggable(false);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Dismisses the loading that showLocation started, whatever the outcome.
		dismissLoading(0);
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.showResId(R.string.toast_not_found);
			locationValid = false;
		} else {
			addressComponent = result.getAddressDetail();
			if (detailAddress == null || detailAddress.trim().equals(""))
				detailAddress = addressComponent.street
						+ addressComponent.streetNumber;

			// 程序设置文字时不触发联想搜索
			skipSuggest = detailAddress.length() > 0;
			// A boss_loc_now detail is shown as a hint over empty text, so typing replaces it.
			// Empty text does not clear skipSuggest, so it is cleared here.
			if (detailAddress.equals(getString(R.string.boss_loc_now))) {
				addressInput.setText("");
				skipSuggest = false;
				addressInput.setHint(detailAddress);
			} else {
				// Any other detail becomes the input text, with the hint cleared and the cursor
				// placed at the end.
				addressInput.setText(detailAddress);
				addressInput.setHint("");
				addressInput.setSelection(detailAddress.length());
			}
			addressInput.clearFocus();
			mapView.requestFocus();
			locationValid = true;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			dismissLoading(0);
			ToastUtils.showResId(R.string.toast_not_found);
			locationValid = false;
			// Before any marker exists, one retry geocodes the city name alone; a second failure,
			// or any failure after a marker exists, only shows the toast.
			if (!followMap && !cityRetried && addressComponent != null) {
				cityRetried = true;
				geoCoder.geocode(new GeoCodeOption()
						.city(addressComponent.city).address(
								addressComponent.city));
			}
		} else {
			location = result.getLocation();
			// Keeping the geocoder's address as the detail stops the next reverse geocode from
			// replacing it with the street.
			detailAddress = result.getAddress();
			showLocation(location);
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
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
		// On success the fix becomes the location, and the detail is set to boss_loc_now, which
		// the reverse geocode keeps because it is not empty and then shows as a hint. The timeout
		// message still arrives after a success, but with lastLocation set it only stops the
		// client again. A real timeout shows the default coordinate.
		if (msg.what == locSuccessWhat) {
			stopLocating();
			if (lastLocation != null) {
				location = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				detailAddress = getString(R.string.boss_loc_now);
				showLocation(location);
			}
		} else if (msg.what == locFailWhat) {
			stopLocating();
			if (lastLocation == null) {
				showLocation(null);
			}
		}
	}

	@Override
	protected String getPageName() {
		return "MapForMyLocActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			Intent i = new Intent();
			// Extras are returned only with a non-empty detail and a successful last lookup; the
			// boss_loc_now detail passes this check.
			if (detailAddress != null && !detailAddress.trim().equals("")
					&& locationValid) {
				i.putExtra("addr", addressComponent);
				i.putExtra("detailaddr", detailAddress);
				i.putExtra("loc", location);
			}
			setResult(Activity.RESULT_OK, i);
			finish();
		} else if (v.getId() == R.id.rl_top_right2_icon) {
			startLocating();
		} else if (v.getId() == R.id.tv_loc) {
			showLoading();
			// Text equal to boss_loc_now starts a new fix instead of a geocode.
			if (addressInput.getText().toString().trim()
					.equals(getString(R.string.boss_loc_now))) {
				startLocating();
			} else {
				String city = getString(R.string.boss_city_xiamen);
				if (addressComponent != null) {
					city = addressComponent.city;
				}
				geoCoder.geocode(new GeoCodeOption()
						.city(city).address(
								addressInput.getText().toString().trim()));
			}
		}

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * Takes fixes from LocationClient; the first non-null one stops positioning, is stored in
	 * lastLocation and is passed on as locSuccessWhat for handleMessage.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			stopLocating();
			lastLocation = location;
			sendMessage(locSuccessWhat);
		}
	}

	private void startLocating() {
		// The client asks for bd09ll coordinates with a 1000 ms scan span, and the receiver stops
		// it on the first fix. Removing any pending timeout before scheduling a new one leaves a
		// single ten-second timeout when locating is restarted.
		showLoading();
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			locationClient.setLocOption(option);
		}
		if (locationReceiver == null) {
			locationReceiver = new LocationReceiver();
		}
		locationClient.registerLocationListener(locationReceiver);
		lastLocation = null;
		locationClient.start();
		// 超时未定位成功则按失败处理
		removeMessage(locFailWhat);
		sendMessageDelayed(locFailWhat, 10000);
	}

	private void stopLocating() {
		// Called by the receiver, handleMessage and onDestroy, often more than once per fix; any
		// exception from the client is ignored.
		try {
			if (locationClient != null) {
				locationClient.stop();
				locationClient.unRegisterLocationListener(locationReceiver);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		geoCoder.destroy();
		suggestionSearch.destroy();
		// Positioning is stopped along with the map and searchers before the activity is torn
		// down.
		stopLocating();
		super.onDestroy();
		markerIcon.recycle();
	}

}
