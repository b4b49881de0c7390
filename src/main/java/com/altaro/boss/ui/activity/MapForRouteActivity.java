/*
 * Shows a route between the user's position and a destination passed in by intent, using Baidu
 * map, geocoding, location and route-search services. onCreate registers this activity as the
 * listener for every search, reads the destination (a LatLng, or a city-and-street address that is
 * geocoded), then marks it on the map. Route searches need the user's LatLng first: searchRoute
 * starts the location client when it is missing, and the fix comes back through MyLocationListener
 * and handleMessage, which calls searchRoute again. Each route callback draws the first route line
 * and resets stepIndex, which the prev/next buttons and the overlay step taps share to walk
 * through the route's steps.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig.TravelMode;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.overlay.DrivingRouteOverlay;
import com.altaro.boss.views.overlay.RouteOverlay;
import com.altaro.boss.views.overlay.TransitRouteOverlay;
import com.altaro.boss.views.overlay.WalkingRouteOverlay;

import java.util.List;

public class MapForRouteActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, OnGetRoutePlanResultListener,
		OnGetSuggestionResultListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private Marker startMarker;

	private GeoCoder geoCoder;
	private SuggestionSearch suggestionSearch;
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	private TextView popupView;
	LinearLayout navControlLayout;
	Button preButton;
	Button nextButton;
	ImageView transitIcon;
	ImageView driveIcon;
	ImageView walkIcon;
	RouteLine routeLine;
	RouteOverlay routeOverlay;
	/**
	 * Current step in routeLine; -1 means before the first step, and nodeClick can push it to the
	 * step count, one past the last.
	 */
	int stepIndex = -1;
	LinearLayout routeLocLayout;
	LinearLayout myLocLayout;
	LinearLayout shopLocLayout;
	TextView myLocTips;
	TextView shopLocTips;
	TextView myLocDetail;
	TextView shopLocDetail;
	ImageView replaceIcon;
	RoutePlanSearch routePlanSearch;
	String address;
	String detailAddress;
	/**
	 * Destination point; when null, searchRoute falls back to resolvedAddress's city plus
	 * detailAddress.
	 */
	LatLng targetLoc;
	ReverseGeoCodeResult.AddressComponent resolvedAddress;
	String tempAddress = "";
	String myLocText = "";
	LatLng myLatLng;
	ReverseGeoCodeResult.AddressComponent myAddress;
	private final int locRequestCode = 1000;
	/**
	 * True means the user's location is the route origin and the destination is the end; the swap
	 * icon flips it and reorders the two rows to match.
	 */
	boolean isSwapped = true;
	/**
	 * Mode of the last requested search; kept so a location fix, a return from MapForMyLocActivity
	 * or the refresh icon repeats the same kind of search.
	 */
	TravelMode travelMode = TravelMode.Mode_Transit;
	LocationClient locationClient;
	MyLocationListener locationListener = new MyLocationListener();
	/**
	 * Set by the listener on a fix and cleared when locating starts, so the timeout message can
	 * tell whether a fix arrived in time.
	 */
	BDLocation lastLocation = null;
	/**
	 * Message codes handled in handleMessage: locateWhat follows a fix, timeoutWhat ends a locate
	 * attempt that got nothing.
	 */
	private int locateWhat = 0;
	private int timeoutWhat = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_map_for_route);

		AppUtils.initWindow(this);

		// All three searchers report back to this activity, so their results arrive in the
		// onGet... callbacks below; they are destroyed in onDestroy.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);

		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(this);

		// Extras must be read before initViews, which uses targetLoc, address and detailAddress to
		// decide whether to geocode.
		readIntentExtras();
		initViews();
	}

	// 获取intent的参数
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// Without extras, address is empty and targetLoc null, so initViews shows the not-found
		// toast and finishes.
		address = extras != null ? extras.getString("addr") : "";
		detailAddress = extras != null ? extras.getString("detailaddr") : "";
		targetLoc = extras != null ? (LatLng) extras.getParcelable("loc") : null;
	}

	/**
	 * 功能：初始化view和map
	 */
	private void initViews() {

		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		navControlLayout = (LinearLayout) findViewById(R.id.ll_node_control);
		preButton = (Button) findViewById(R.id.btn_pre);
		nextButton = (Button) findViewById(R.id.btn_next);
		transitIcon = (ImageView) findViewById(R.id.iv_transit);
		driveIcon = (ImageView) findViewById(R.id.iv_drive);
		walkIcon = (ImageView) findViewById(R.id.iv_walk);
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		transitIcon.setOnClickListener(this);
		driveIcon.setOnClickListener(this);
		walkIcon.setOnClickListener(this);

		routeLocLayout = (LinearLayout) findViewById(R.id.ll_route_loc);
		myLocLayout = (LinearLayout) findViewById(R.id.ll_route_my_loc);
		shopLocLayout = (LinearLayout) findViewById(R.id.ll_route_shop_loc);
		myLocTips = (TextView) findViewById(R.id.tv_route_my_loc_tips);
		shopLocTips = (TextView) findViewById(R.id.tv_route_shop_loc_tips);
		myLocDetail = (TextView) findViewById(R.id.tv_route_my_loc_detail);
		shopLocDetail = (TextView) findViewById(R.id.tv_route_shop_loc_detail);

		// 初始化状态
		myLocDetail.setText(R.string.boss_loc_now);
		routeLocLayout.setOnClickListener(this);

		replaceIcon = (ImageView) findViewById(R.id.iv_replace);
		replaceIcon.setOnClickListener(this);

		// The destination text comes straight from the intent; the "my location" row starts with
		// the current-location label.
		shopLocDetail.setText(detailAddress);

		// 初始化地图
		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15f);
		baiduMap.setMapStatus(msu);
		baiduMap.setOnMapClickListener(this);

		// 地图上显示已知的位置
		if (targetLoc != null) {
			// A known point is marked at once; no geocoding is needed.
			showDestinationMarker();
		} else {
			// 需要通过查询才能标出
			if (address == null || address.equals("")) {
				ToastUtils.showResId(R.string.toast_not_found);
				finish();
			} else {
				// Address is space-separated, the same shape onGetReverseGeoCodeResult builds; the
				// city is the first or second token ending with the boss_city text. Example: "P C
				// D" where only "C" ends with it fails the first test and geocodes city "C" with
				// detailAddress.
				String[] addresses = address.split(" ");
				if (addresses[0].endsWith(getString(R.string.boss_city))) {
					// 通过城市+详细地址查询
					geoCoder.geocode((new GeoCodeOption()).city(addresses[0]).address(detailAddress));
				} else if (addresses.length > 1 && addresses[1].endsWith(getString(R.string.boss_city))) {
					geoCoder.geocode((new GeoCodeOption()).city(addresses[1]).address(detailAddress));
				} else {
					// No token looks like a city, so the destination cannot be found and the page
					// closes.
					ToastUtils.showResId(R.string.toast_not_found);
					finish();
				}
			}
		}
	}

	/**
	 * 功能：地图上显示标记目的地
	 */
	public void showDestinationMarker() {
		// Clears the map before adding, so only one destination marker is shown, then centres the
		// map on it.
		MarkerOptions overlayOptions = new MarkerOptions().position(targetLoc).icon(markerIcon).zIndex(9).draggable(true);
		overlayOptions.animateType(MarkerOptions.MarkerAnimateType.none);
		baiduMap.clear();
		startMarker = (Marker) (baiduMap.addOverlay(overlayOptions));
		startMarker.setDraggable(false);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(targetLoc));
	}

	/**
	 * 回调
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.showResId(R.string.toast_not_found);
		} else {
			resolvedAddress = result.getAddressDetail();
			// Street plus number become the detail text, and province, city and district are
			// joined with spaces, the format initViews splits.
			detailAddress = resolvedAddress.street + resolvedAddress.streetNumber;
			address = resolvedAddress.province + " " + resolvedAddress.city + " " + resolvedAddress.district;
			mapView.requestFocus();
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.showResId(R.string.toast_not_found);
			// A failed geocode leaves no destination, so the page closes instead of showing an
			// empty map.
			finish();
		} else {
			targetLoc = result.getLocation();
			baiduMap.clear();
			// The marker is drawn only after the geocoder returns, because targetLoc is unknown
			// until then.
			showDestinationMarker();
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null) {
			return;
		}
		List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
		if (list == null) {
			return;
		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Message locateWhat (0) carries a fix from MyLocationListener. Message timeoutWhat (1) is
	 * posted 10 s after locating starts. Only the latest one acts, and only when no fix arrived:
	 * it then stops the client and hides the loading.
	 */
	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == locateWhat) { // 定位
			// The client is stopped here as well as in the listener, so a fix always ends
			// locating.
			stopLocating();
			if (lastLocation != null) {
				myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				myLocDetail.setText(R.string.boss_loc_now);
				myLocText = getString(R.string.boss_loc_now);

				// 用当前位置做route起点
				searchRoute(travelMode);
			}
		} else if (msg.what == timeoutWhat) { // 超时
			if (lastLocation == null) {
				stopLocating();
				// With no fix, the loading started in startLocating is hidden and no search runs.
				hideLoading(0);
			}
		}
	}

	/**
	 * 页面名字
	 */
	@Override
	protected String getPageName() {
		return "MapForRouteActivity";
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			// recompute the route
			searchRoute(travelMode);
		} else if (v.getId() == R.id.btn_pre) {
			nodeClick(v);
		} else if (v.getId() == R.id.btn_next) {
			nodeClick(v);
		} else if (v.getId() == R.id.iv_drive) {
			searchRoute(TravelMode.Mode_Drive);
		} else if (v.getId() == R.id.iv_transit) {
			searchRoute(TravelMode.Mode_Transit);
		} else if (v.getId() == R.id.iv_walk) {
			searchRoute(TravelMode.Mode_Walk);
		} else if (v.getId() == R.id.ll_route_loc) {
			// The current start point is sent under the same keys this activity reads, so
			// MapForMyLocActivity can preselect it; unset values are left out.
			Intent intent = new Intent(this, MapForMyLocActivity.class);
			if (myAddress != null) {
				intent.putExtra("addr", myAddress);
			}
			if (!myLocText.equals("")) {
				intent.putExtra("detailaddr", myLocText);
			}
			if (myLatLng != null) {
				intent.putExtra("loc", myLatLng);
			}
			// The chosen place comes back in onActivityResult under locRequestCode.
			startActivityForResult(intent, locRequestCode);
		} else if (v.getId() == R.id.iv_replace) {
			isSwapped = !isSwapped;
			// Rows are removed and re-added so their on-screen order matches isSwapped: my
			// location first when true, destination first when false.
			routeLocLayout.removeAllViews();
			if (isSwapped) {
				routeLocLayout.addView(myLocLayout);
				routeLocLayout.addView(shopLocLayout);
			} else {
				routeLocLayout.addView(shopLocLayout);
				routeLocLayout.addView(myLocLayout);
			}

			// recompute the route
			searchRoute(travelMode);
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

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		geoCoder.destroy();
		suggestionSearch.destroy();
		routePlanSearch.destroy();
		stopLocating();
		super.onDestroy();
		markerIcon.recycle();
	}

	/* 自定义方法 */

	/**
	 * 功能：搜索路径
	 * 
	 * @param mode
	 *            出行模式
	 */
	public void searchRoute(TravelMode mode) {
		// When myLatLng is null the loading stays up through locating and is hidden by the route
		// callbacks or the timeout.
		showLoading();
		if (myLatLng != null) {
			// Without any destination there is nothing to route to, so the loading is dropped and
			// the call ends.
			if (targetLoc == null && resolvedAddress == null) {
				hideLoading(0);
				return;
			}
			// Clearing routeLine and hiding the step controls stops prev/next from walking the old
			// route while the new search runs.
			routeLine = null;
			navControlLayout.setVisibility(View.GONE);
			PlanNode from;
			PlanNode to;
			from = PlanNode.withLocation(myLatLng);
			if (targetLoc != null) {
				to = PlanNode.withLocation(targetLoc);
			} else {
				to = PlanNode.withCityNameAndPlaceName(resolvedAddress.city, detailAddress);
			}
			// Swapped off: origin and destination trade places, the user's point becoming the end.
			if (!isSwapped) {
				to = PlanNode.withLocation(myLatLng);
				if (targetLoc != null) {
					from = PlanNode.withLocation(targetLoc);
				} else {
					from = PlanNode.withCityNameAndPlaceName(resolvedAddress.city, detailAddress);
				}
			}
			if (mode == TravelMode.Mode_Drive) {
				travelMode = TravelMode.Mode_Drive;
				routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(from).to(to));
			} else if (mode == TravelMode.Mode_Transit) {
				travelMode = TravelMode.Mode_Transit;
				routePlanSearch.transitSearch(new TransitRoutePlanOption().policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST).policy(TransitRoutePlanOption.TransitPolicy.EBUS_NO_SUBWAY)
						.from(from).city("福州").to(to));
			} else if (mode == TravelMode.Mode_Walk) {
				travelMode = TravelMode.Mode_Walk;
				routePlanSearch.walkingSearch((new WalkingRoutePlanOption()).from(from).to(to));
			}
			// Icons reflect the mode just searched; it is reached only when a search was sent.
			updateModeIcons(travelMode);
		} else {
			travelMode = mode;
			// Mode is stored first, because handleMessage re-runs searchRoute with travelMode once
			// a fix arrives.
			startLocating();
		}
	}

	public void nodeClick(View view) {
		// Any open popup is closed first, including when the press does nothing.
		baiduMap.hideInfoWindow();
		if (routeLine != null && routeLine.getAllStep() != null) {
			// At -1 there is no earlier step, so prev is ignored.
			if (stepIndex == -1 && view.getId() == R.id.btn_pre) {
				return;
			}
			if (view.getId() == R.id.btn_next) {
				// Next moves forward and shows that step; at the last step it moves one past the
				// end without showing anything. With 3 steps: -1→0→1→2 each shown, then 2→3 with
				// no popup, and prev from 3 goes back to 2 and shows it.
				if (stepIndex < routeLine.getAllStep().size() - 1) {
					stepIndex++;
				} else {
					if (stepIndex < routeLine.getAllStep().size()) {
						stepIndex++;
					}
					return;
				}
			} else if (view.getId() == R.id.btn_pre) {
				// Prev from 0 goes to -1 without a popup, mirroring next past the end.
				if (stepIndex > 0) {
					stepIndex--;
				} else {
					if (stepIndex > -1) {
						stepIndex--;
					}
					return;
				}
			}
			Object step = routeLine.getAllStep().get(stepIndex);
			String title = null;
			LatLng nodeLocation = null;
			// Each route type's step class is tested, since routeLine may hold driving, walking or
			// transit steps depending on the last search.
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
				title = ((DrivingRouteLine.DrivingStep) step).getInstructions();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
				title = ((WalkingRouteLine.WalkingStep) step).getInstructions();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
				title = ((TransitRouteLine.TransitStep) step).getInstructions();
			}

			// Steps of an unknown type, or with no entrance point or instructions, get no popup.
			if (nodeLocation == null || title == null)
				return;
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
			// show popup
			popupView = new TextView(this);
			// Popup width is capped at three fifths of the screen so long instructions wrap.
			popupView.setMaxWidth(AppUtils.getScreenWidth(this) * 3 / 5);
			popupView.setBackgroundResource(R.drawable.boss_popup_bg);
			popupView.setTextColor(Color.BLACK);
			popupView.setText(title);
			baiduMap.showInfoWindow(new InfoWindow(popupView, nodeLocation, 0));
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Only success and an ambiguous address go on; any other error or a null result ends with
		// a toast.
		if (result == null || (result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
			ToastUtils.showResId(R.string.toast_not_found);
			hideLoading(0);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
			// An ambiguous address is resolved by taking the first suggested end point as
			// targetLoc and searching the same mode again; with no suggestion the search fails.
			if (suggestAddrInfo != null && suggestAddrInfo.getSuggestEndNode().size() > 0) {
				PoiInfo endPoiInfo = suggestAddrInfo.getSuggestEndNode().get(0);
				targetLoc = new LatLng(endPoiInfo.location.latitude, endPoiInfo.location.longitude);
				searchRoute(TravelMode.Mode_Walk);
			} else {
				ToastUtils.showResId(R.string.toast_not_found);
				hideLoading(0);
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			hideLoading(0);
			// Clearing removes the previous route and the destination marker before the new
			// overlay is drawn.
			baiduMap.clear();
			// The step cursor restarts before the first step of the new route.
			stepIndex = -1;
			navControlLayout.setVisibility(View.VISIBLE);
			// Only the first route line returned is shown and navigated.
			routeLine = result.getRouteLines().get(0);
			List<WalkingRouteLine.WalkingStep> steps = routeLine.getAllStep();
			for (int i = 0; i < steps.size(); i++) {
				WalkingRouteLine.WalkingStep step = steps.get(i);
				String title = step.getInstructions();
				String subTitle = step.getEntranceInstructions();
				String exitTilte = step.getExitInstructions();
				int routeGuid = step.getDirection();
				step.getWayPoints();
			}
			WalkingRouteOverlay overlay = new WalkingOverlayHandler(baiduMap);
			// The overlay becomes the marker-click listener, so taps on route markers reach its
			// showStepInfo.
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Zooms so the whole route fits on screen.
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Same error handling as the walking result: only success and an ambiguous address
		// continue.
		if (result == null || (result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
			ToastUtils.showResId(R.string.toast_not_found);
			hideLoading(0);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
			// As for walking, the first suggested end point becomes targetLoc and the transit
			// search repeats.
			if (suggestAddrInfo != null && suggestAddrInfo.getSuggestEndNode().size() > 0) {
				PoiInfo endPoiInfo = suggestAddrInfo.getSuggestEndNode().get(0);
				targetLoc = new LatLng(endPoiInfo.location.latitude, endPoiInfo.location.longitude);
				searchRoute(TravelMode.Mode_Transit);
			} else {
				ToastUtils.showResId(R.string.toast_not_found);
				hideLoading(0);
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			hideLoading(0);
			baiduMap.clear();
			stepIndex = -1;
			navControlLayout.setVisibility(View.VISIBLE);
			routeLine = result.getRouteLines().get(0);

			List<TransitRouteLine.TransitStep> steps = routeLine.getAllStep();
			// Sums walking distance over walking steps and stations passed over bus-line steps.
			int totalStops = 0;
			int totalWalkDistance = 0;
			for (int i = 0; i < steps.size(); i++) {
				TransitRouteLine.TransitStep step = steps.get(i);
				String title = step.getInstructions();

				if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
					totalWalkDistance += step.getDistance();
				} else if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE) {
					totalStops += step.getVehicleInfo().getPassStationNum();
				}
			}
			int totalDistane = routeLine.getDistance();
			int totalDuration = routeLine.getDuration();
			routeLine.getStarting();
			routeLine.getTerminal();
			String title = routeLine.getTitle();

			TransitRouteOverlay overlay = new TransitOverlayHandler(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Same handling as the walking and transit results, for driving.
		if (result == null || (result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)) {
			ToastUtils.showResId(R.string.toast_not_found);
			hideLoading(0);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			SuggestAddrInfo suggestAddrInfo = result.getSuggestAddrInfo();
			if (suggestAddrInfo != null && suggestAddrInfo.getSuggestEndNode().size() > 0) {
				PoiInfo endPoiInfo = suggestAddrInfo.getSuggestEndNode().get(0);
				targetLoc = new LatLng(endPoiInfo.location.latitude, endPoiInfo.location.longitude);
				// Retries driving with the first suggested end point as the destination.
				searchRoute(TravelMode.Mode_Drive);
			} else {
				ToastUtils.showResId(R.string.toast_not_found);
				hideLoading(0);
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			hideLoading(0);
			baiduMap.clear();
			stepIndex = -1;
			navControlLayout.setVisibility(View.VISIBLE);
			routeLine = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new DrivingOverlayHandler(baiduMap);
			routeOverlay = overlay;
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {
	}

	public void updateModeIcons(TravelMode mode) {
		// All three icons are reset to normal before one is selected, so at most one shows as
		// selected.
		transitIcon.setImageResource(R.drawable.boss_icon_bus_normal);
		driveIcon.setImageResource(R.drawable.boss_icon_drive_normal);
		walkIcon.setImageResource(R.drawable.boss_icon_walk_normal);
		if (mode == TravelMode.Mode_Transit) {
			transitIcon.setImageResource(R.drawable.boss_icon_bus_selected);
		} else if (mode == TravelMode.Mode_Drive) {
			driveIcon.setImageResource(R.drawable.boss_icon_drive_selected);
		} else if (mode == TravelMode.Mode_Walk) {
			walkIcon.setImageResource(R.drawable.boss_icon_walk_selected);
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping the map closes any open step popup.
		if (baiduMap != null) {
			baiduMap.hideInfoWindow();
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * Draws driving routes and, on a step tap, shows its instructions at the step's entrance.
	 */
	private class DrivingOverlayHandler extends DrivingRouteOverlay {
		public DrivingOverlayHandler(BaiduMap arg0) {
			super(arg0);
		}

		@Override
		public boolean showStepInfo(int i) {
			if (routeLine == null) {
				return false;
			}
			// The tapped index becomes stepIndex, so prev/next continue from the step the user
			// tapped.
			stepIndex = i;
			LatLng nodeLocation = null;
			String title = null;
			Object step = routeLine.getAllStep().get(stepIndex);
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
				title = ((DrivingRouteLine.DrivingStep) step).getInstructions();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
				title = ((WalkingRouteLine.WalkingStep) step).getInstructions();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
				title = ((TransitRouteLine.TransitStep) step).getInstructions();
			}
			// With nothing to show, the base overlay's handling is used alone.
			if (nodeLocation == null || title == null) {
				return super.showStepInfo(i);
			}
			// Unlike nodeClick, the map jumps to the step without animation and the popup text is
			// gray.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
			popupView = new TextView(MapForRouteActivity.this);
			popupView.setBackgroundResource(R.drawable.boss_popup_bg);
			popupView.setTextColor(getResources().getColor(R.color.boss_gray_text));
			popupView.setText(title);
			baiduMap.showInfoWindow(new InfoWindow(popupView, nodeLocation, 0));
			return super.showStepInfo(i);
		}
	}

	/**
	 * Walking-route overlay with the same step-tap handling as the driving one.
	 */
	private class WalkingOverlayHandler extends WalkingRouteOverlay {
		public WalkingOverlayHandler(BaiduMap arg0) {
			super(arg0);
		}

		@Override
		public boolean showStepInfo(int i) {
			if (routeLine == null) {
				return false;
			}
			// Shares stepIndex with nodeClick, so button navigation resumes from this step.
			stepIndex = i;
			LatLng nodeLocation = null;
			String title = null;
			Object step = routeLine.getAllStep().get(stepIndex);
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
				title = ((DrivingRouteLine.DrivingStep) step).getInstructions();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
				title = ((WalkingRouteLine.WalkingStep) step).getInstructions();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
				title = ((TransitRouteLine.TransitStep) step).getInstructions();
			}
			if (nodeLocation == null || title == null) {
				return super.showStepInfo(i);
			}
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
			popupView = new TextView(MapForRouteActivity.this);
			popupView.setBackgroundResource(R.drawable.boss_popup_bg);
			popupView.setTextColor(getResources().getColor(R.color.boss_gray_text));
			popupView.setText(title);
			baiduMap.showInfoWindow(new InfoWindow(popupView, nodeLocation, 0));
			return super.showStepInfo(i);
		}
	}

	/**
	 * Transit-route overlay with the same step-tap handling as the other two.
	 */
	private class TransitOverlayHandler extends TransitRouteOverlay {
		public TransitOverlayHandler(BaiduMap arg0) {
			super(arg0);
		}

		@Override
		public boolean showStepInfo(int i) {
			if (routeLine == null) {
				return false;
			}
			// Syncs the shared step cursor with the tapped step.
			stepIndex = i;
			LatLng nodeLocation = null;
			String title = null;
			Object step = routeLine.getAllStep().get(stepIndex);
			if (step instanceof DrivingRouteLine.DrivingStep) {
				nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
				title = ((DrivingRouteLine.DrivingStep) step).getInstructions();
			} else if (step instanceof WalkingRouteLine.WalkingStep) {
				nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
				title = ((WalkingRouteLine.WalkingStep) step).getInstructions();
			} else if (step instanceof TransitRouteLine.TransitStep) {
				nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
				title = ((TransitRouteLine.TransitStep) step).getInstructions();
			}
			if (nodeLocation == null || title == null) {
				return super.showStepInfo(i);
			}
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
			popupView = new TextView(MapForRouteActivity.this);
			popupView.setBackgroundResource(R.drawable.boss_popup_bg);
			popupView.setTextColor(getResources().getColor(R.color.boss_gray_text));
			popupView.setText(title);
			baiduMap.showInfoWindow(new InfoWindow(popupView, nodeLocation, 0));
			return super.showStepInfo(i);
		}
	}

	/**
	 * 功能：开启定位
	 */
	private void startLocating() {
		showLoading();
		// The client is built once and reused, set to bd09ll coordinates with a 1000 ms scan
		// interval.
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			locationClient.setLocOption(option);
		}
		if (locationListener == null) {
			locationListener = new MyLocationListener();
		}
		// The listener is registered on every start because stopLocating unregisters it.
		locationClient.registerLocationListener(locationListener);
		// Cleared before start so a fix from an earlier attempt cannot satisfy the new timeout
		// check.
		lastLocation = null;
		locationClient.start();
		// Any pending timeout is removed before posting a new 10 s one, so only the latest attempt
		// can time out.
		removeMessage(timeoutWhat);
		sendEmptyMessageDelayed(timeoutWhat, 10000);
	}

	/**
	 * 功能：关闭定位
	 */
	private void stopLocating() {
		// Exceptions from stopping or unregistering are ignored, so this can be called repeatedly,
		// including from onDestroy when locating never ran.
		try {
			if (locationClient != null) {
				locationClient.stop();
				locationClient.unRegisterLocationListener(locationListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored; the first real fix stops the client and hands off to
			// handleMessage through locateWhat.
			if (location != null) {
				stopLocating();
				lastLocation = location;
				sendEmptyMessage(locateWhat);
			}
		}
	}

	/**
	 * 从MapForMyLocActivity页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == locRequestCode) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The chosen place replaces the start point; the displayed text changes only
					// when an address came back, and a missing detail text shows as empty.
					myAddress = (ReverseGeoCodeResult.AddressComponent) extras.getParcelable("addr");
					if (myAddress != null) {
						String detailaddr = extras.getString("detailaddr");
						if (detailaddr == null) {
							detailaddr = "";
						}
						myLocText = detailaddr;
						myLocDetail.setText(myLocText);
					}
					// myLatLng is overwritten even when the result has no point; a null value
					// makes the next searchRoute start locating again.
					myLatLng = extras.getParcelable("loc");

					// reload route
					searchRoute(travelMode);
				}
			}
		}
	}

}
