/*
 * Runs a shop-finder screen that shows one filtered shop search in two ways: a paged list with an
 * ad header, and a Baidu map whose markers and bottom list follow the visible viewport. Opening
 * the screen starts a location fix. Only when a fix arrives does the handler build the views and
 * send the first list, hot-keyword, map and geocode requests, and every later request reads that
 * fix from currentLocation. The filter fields regionCode, typeFilterCode, orderCode and keyword
 * are shared by all list and map requests, so a changed filter or search resets paging and
 * refreshes the map, either directly or by moving the camera. Map loads store the last zoom and
 * bounding box in fields that refresh, filter changes and map-list paging reuse.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.AreaCallback;
import com.altaro.boss.api.callback.OrderCallback;
import com.altaro.boss.api.callback.WorkerCallback;
import com.altaro.boss.api.callback.ZoneCallback;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.manager.shoptype.ShopTypeDao;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.HotKeyword;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.ShopCluster;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.ui.adapter.ChooseListAdapter;
import com.altaro.boss.ui.adapter.ExtendedSortOrderAdapter;
import com.altaro.boss.ui.adapter.FilterItemAdapter;
import com.altaro.boss.ui.adapter.ShopListAdapter;
import com.altaro.boss.ui.adapter.ShopMapListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.FlexboxLayout;
import com.altaro.boss.views.MTextView;
import com.altaro.boss.views.PullToRefreshView;
import com.altaro.boss.views.picker.PickerFragment;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, map-click, geocode, suggestion and pull-to-refresh listener, so one
 * instance receives every UI and SDK callback and they all share its fields. Most view fields are
 * assigned in initViews, which runs only after a location fix. Code that can run before that
 * point, such as the timeout message or onDestroy, either checks for null or touches only objects
 * created in onCreate.
 */
public class FindShopActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener,
        OnGetGeoCoderResultListener, OnGetSuggestionResultListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * 刷新控件
     */
    PullToRefreshView refreshView;
    /**
     * 列表头部广告视图
     */
    View headerView;
    /**
     * 列表底部加载视图
     */
    View footerView;
    /**
     * 底部加载视图
     */
    LinearLayout footerContent;
    /**
     * 广告布局
     */
    LinearLayout adLayout;
    /**
     * 广告图片
     */
    ImageView adImage;
    /**
     * 返回顶部按钮
     */
    ImageView moveToTopButton;
    /**
     * 标记处理类
     */
    ShopMarkerManager markerManager;
    /**
     * 当前选中的地图点
     */
    ShopCluster selectedMapItem;
    /**
     * 地图聚合数据请求
     */
    ApiRequest nearbyRequest;
    /**
     * 地图店铺列表请求
     */
    ApiRequest shopRequest;
    /**
     * 弹出菜单
     */
    private PopupWindow menuPopup;
    /**
     * 弹出菜单布局
     */
    private LinearLayout menuLayout;
    /**
     * 无数据布局
     */
    private RelativeLayout noItemLayout;
    /**
     * 无内容布局
     */
    private LinearLayout noContentLayout;
    /**
     * 无网络布局
     */
    private LinearLayout noInternetLayout;
    /**
     * 搜索框
     */
    EditText searchEdit;
    /**
     * 店铺合计
     */
    TextView totalNumText;
    /**
     * 百度地图view
     */
    private MapView mapView;
    /**
     * 百度地图
     */
    private BaiduMap baiduMap;
    /**
     * 历史记录
     */
    ListView historyList;
    /**
     * 历史记录adapter
     */
    BaseAdapter historyAdapter;
    /**
     * 热门搜索
     */
    ListView hotKeywordList;
    /**
     * 热门搜索adapter
     */
    BaseAdapter hotKeywordAdapter;
    /**
     * 店铺列表
     */
    ListView shopList;
    /**
     * 店铺列表adapter
     */
    ShopListAdapter shopAdapter;
    /**
     * 地图数据列表
     */
    ListView mapDataList;
    /**
     * 加载更多view
     */
    View loadMoreFooter;
    /**
     * 地图数据列表底部加载视图
     */
    LinearLayout mapFooterContent;
    /**
     * 地图数据列表adapter
     */
    ShopMapListAdapter mapDataAdapter;
    /**
     * 百度地图定位客户端
     */
    LocationClient locationClient;
    /**
     * 当前位置
     */
    BDLocation currentLocation;
    /**
     * 省adapter
     */
    FilterItemAdapter provinceAdapter;
    /**
     * 市adapter
     */
    FilterItemAdapter cityAdapter;
    /**
     * 区adapter
     */
    FilterItemAdapter districtAdapter;
    /**
     * 店铺类别父adapter
     */
    ChooseListAdapter typeParentAdapter;
    /**
     * 店铺类别子adapter
     */
    ChooseListAdapter typeChildAdapter;
    /**
     * 排序adapter
     */
    ExtendedSortOrderAdapter orderAdapter;
    /**
     * 历史关键字list
     */
    ArrayList<String> historyKeywords = new ArrayList<>();
    /**
     * 当前关键字
     */
    String keyword = new String();
    /**
     * 热门关键字
     */
    ArrayList<HotKeyword> hotKeywords = new ArrayList<>();
    /**
     * 第一次获得焦点时为true
     */
    boolean firstLoad = true;
    /**
     * 地图数据列表正在加载为true
     */
    boolean mapLoading = false;
    /**
     * 数据列表收缩状态为false，展开状态为true
     */
    boolean mapListExpanded = false;
    /**
     * 数据列表正在变换状态为true
     */
    boolean mapListAnimating = false;
    /**
     * 地图是否移动过
     */
    boolean mapMoved = false;

    /**
     * 地理编码定位后的缩放级别
     */
    int geocodeZoom = -1;
    /**
     * 当前经纬度
     */
    LatLng currentLatLng;
    /**
     * ListView的页码
     */
    int pageNo = 1;
    /**
     * 地址接收器
     */
    LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * 定位某位置成功的msg
     */
    private int msgLocated = 0;
    /**
     * 定位某位置超时的msg
     */
    private int msgLocateTimeout = 1;


    /**
     * 地区选择器
     */
    private PickerFragment locationPicker = null;
    /**
     * 类型选择器
     */
    private PickerFragment typePicker = null;
    /**
     * 排序选择器
     */
    private PickerFragment orderPicker = null;

    /**
     * 当前定位的省代码
     */
    String provinceCode = "350000";
    /**
     * 当前定位的市代码
     */
    String cityCode = "350200";
    /**
     * 当前定位的区代码
     */
    String districtCode = "350200";
    /**
     * 当前所选类型代码
     */
    String typeCode = "", typeSubCode = "";
    /**
     * 当前筛选地区代码
     */
    String regionCode = "350200";
    /**
     * 当前筛选类型代码
     */
    String typeFilterCode = "";
    /**
     * 当前排序项
     */
    String orderCode = "";
    /**
     * 正在动态更换选择列表状态为true,否则为false
     */
    boolean pickerAnimating = false;
    /**
     * 友盟分享的控制器
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");
    /**
     * 正在加载更多状态为true
     */
    boolean loadingMore = false;
    /**
     * 地图Geo查询
     */
    private GeoCoder geoCoder = null;
    /**
     * 地图联想输入查询
     */
    private SuggestionSearch suggestionSearch = null;

    /**
     * 当前地图位置的缩放级别
     */
    int currentZoom = -1;
    /**
     * 当前地图位置的西边经度坐标
     */
    double westLongitude = -1;
    /**
     * 当前地图位置的南边纬度坐标
     */
    double southLatitude = -1;
    /**
     * 当前地图位置的东边经度坐标
     */
    double eastLongitude = -1;
    /**
     * 当前地图位置的北边纬度坐标
     */
    double northLatitude = -1;
    /**
     * 地图数据的页码
     */
    int mapPageNo = 1;

    /**
     * Creates the geocoder and suggestion search and registers this activity as their listener
     * before handleIntent runs. This order matters because initViews, reached after the location
     * fix, immediately issues geocode requests whose results arrive in onGetGeoCodeResult. Share
     * setup is done once here. The views are not built yet because they wait for a location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_find_shop);
        AppUtils.initStatusBar(this);
        // 初始化搜索模块，注册事件监听
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        setInterceptTouch(false);
        // 初始化分享内容
        initShareConfig();
        // 处理意图
        handleIntent(getIntent());
    }

    /**
     * A new intent reruns handleIntent, which restarts location. After the next fix initViews runs
     * again on the same views, which is why the list header and the map footer are only added when
     * their counts are still zero.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the region codes from the extras keys first, second and third, and each one falls back
     * to its default when missing. With no extras at all, the codes keep whatever values they
     * already hold, whether initial or from the last picker choice. The filter region is the
     * district when it is non-empty, else the city: third = "" with second = X gives regionCode X.
     * Location starts in every case, so the screen is rebuilt only after a fresh fix.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            provinceCode = bundle.getString("first") != null ? bundle.getString("first") : "350000";
            cityCode = bundle.getString("second") != null ? bundle.getString("second") : "350200";
            districtCode = bundle.getString("third") != null ? bundle.getString("third") : "350200";
            regionCode = "".equals(districtCode) ? cityCode : districtCode;
        }
        startLocation();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Builds the whole screen once a location fix exists. It wires the clicks, sets up the map
        // and its camera listener, the search box with history and hot keywords, both lists with
        // their paging, and the filter adapters. At the end it sends the first list request, loads
        // hot keywords, forces a zoom-6 map load and geocodes toward the chosen region. These
        // requests read currentLocation, which is why this method is called only from the located
        // message.
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_confirm_search).setOnClickListener(this);
        findViewById(R.id.rl_change_mode).setOnClickListener(this);
        findViewById(R.id.v_shadow).setOnClickListener(this);
        findViewById(R.id.tv_map_data_list_action).setOnClickListener(this);
        // Returning true consumes every touch on the map data panel, so taps and drags on the
        // panel never reach the map view under it.
        findViewById(R.id.rl_map_data_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        totalNumText = (TextView) findViewById(R.id.tv_shop_total_num);
        // The string resource carries a % placeholder for the shop count. It shows 0 until the
        // first map-list response puts in the server total.
        totalNumText.setText(getString(R.string.boss_shop_total_num).replace("%", "0"));
        // 初始化地图view
        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap();
        // Zoom is limited to 6 through 17. The zoom bands in loadMapShops, updateMapMarkers and
        // onMarkerClick are written for exactly this range.
        baiduMap.setMaxAndMinZoomLevel(17, 6);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            // Fires when any camera move settles, whether the user dragged the map or code
            // animated it. Any change of target, or the first settle with no stored centre, sets
            // mapMoved; programmatic moves clear it again with a task delayed by 500 ms. The new
            // centre is copied into currentLatLng, which a map-list tap compares with the selected
            // shop's position.
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                LatLng latLng = status.target;
                if (currentLatLng == null) {
                    mapMoved = true;
                } else {
                    if (currentLatLng.latitude != latLng.latitude) {
                        mapMoved = true;
                    } else if (currentLatLng.longitude != latLng.longitude) {
                        mapMoved = true;
                    }
                }
                currentLatLng = new LatLng(latLng.latitude, latLng.longitude);
                LatLngBounds latLngBounds = status.bound;
                LatLng northeast = latLngBounds.northeast;
                LatLng southwest = latLngBounds.southwest;
                // The float zoom is rounded half-up to a whole level: 12.5 becomes 13 and 12.49
                // becomes 12. From level 9 upward the visible bounds are sent. Below 9 the box is
                // replaced by four -1 values, so every low-zoom request is the same apart from the
                // zoom. The load is not forced, so loadMapShops may skip it when the level stays
                // inside a low band.
                int zoom = new BigDecimal(status.zoom).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                if (zoom >= 9) {
                    loadMapShops(false, zoom, southwest.longitude,
                            southwest.latitude, northeast.longitude, northeast.latitude, 1, 10);
                } else {
                    loadMapShops(false, zoom, -1, -1, -1, -1, 1, 10);
                }
            }
        });
        // One manager both draws the cluster markers and handles clicks on them. It is created
        // again on every initViews call, and the new instance starts with an empty marker list.
        markerManager = new ShopMarkerManager(baiduMap);
        baiduMap.setOnMarkerClickListener(markerManager);
        baiduMap.setOnMapClickListener(this);

        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);
        // 设置下拉刷新控件
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull-to-refresh and pull-to-load-more start disabled. The list callbacks turn pulling
        // back on once a response arrives.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // 标签
        findViewById(R.id.ll_refresh_hot_keyword).setOnClickListener(this);
        findViewById(R.id.ll_delete_history).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // Only the key-up of Enter or numeric-pad Enter starts a search, so the matching key-down
        // does not fire it a second time. The trimmed text goes through addSearchHistory, which
        // both records the keyword and runs the search. Every other key returns false and keeps
        // its normal behaviour.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    consumed = true;
                    AppUtils.hideKeyboard(searchEdit);
                    String key = searchEdit.getText().toString().trim();
                    addSearchHistory(key);
                }
                return consumed;
            }
        });
        // Focus switches between search mode (history panel, shadow and confirm button shown, mode
        // switch hidden) and browse mode. Gaining focus also closes any open picker, so only one
        // overlay is on screen at a time.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((RelativeLayout) findViewById(R.id.rl_history)).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                findViewById(R.id.v_shadow).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                findViewById(R.id.rl_confirm_search).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                findViewById(R.id.rl_change_mode).setVisibility(!hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    hidePickers();
                    // The hot keyword list height is fitted again once, 50 ms after the first
                    // focus shows the panel. firstLoad is cleared inside the delayed task, so only
                    // the first focus schedules this.
                    if (firstLoad) {
                        hotKeywordList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.fitListHeight(hotKeywordList);
                                firstLoad = false;
                            }
                        }, 50);
                    }
                } else {
                    AppUtils.hideKeyboard(searchEdit);
                }
            }
        });
        // 加载历史记录
        historyKeywords.clear();
        // History is kept in config entry 10 as one string joined by semicolons, newest first.
        // Null or an empty string means no history. For example, "tea;rice" loads as [tea, rice].
        String string = ConfigStore.getInstance(this).getConfig(10);
        if (string == null || string.equals("")) {
        } else {
            String[] array = string.split(";");
            for (String name : array) {
                historyKeywords.add(name);
            }
        }

        hotKeywordList = (ListView) findViewById(R.id.list_hot_keyword);
        // Reports a single row whose view holds every hot keyword as a chip in a FlexboxLayout, so
        // the ListView shows one wrapping block instead of one row per keyword. The row is
        // inflated again on every getView and convertView is ignored, so notifyDataSetChanged
        // always rebuilds the chips from the current hotKeywords list.
        hotKeywordAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(FindShopActivity.this).inflate(R.layout.item_list_search, parent, false);
                FlexboxLayout flexLayout = (FlexboxLayout) view.findViewById(R.id.flex_item_layout);
                flexLayout.removeAllViews();
                for (int i = 0; i < hotKeywords.size(); i++) {
                    HotKeyword keyword = hotKeywords.get(i);
                    TextView keyWordView = new TextView(FindShopActivity.this);
                    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, AppUtils.dpToPx(FindShopActivity.this, 5), AppUtils.dpToPx(FindShopActivity.this, 5), 0);
                    // Each chip gets a quarter of the screen width minus 35 dp, which fits four
                    // chips per line. On a 1080 px screen at density 3 that is (1080 - 105) / 4 =
                    // 243 px. flexShrink 0 keeps that width fixed instead of letting the layout
                    // squeeze the chips.
                    lp.width = (AppUtils.getScreenWidth(FindShopActivity.this) - AppUtils.dpToPx(FindShopActivity.this, 35)) / 4;
                    lp.flexShrink = 0;
                    keyWordView.setLayoutParams(lp);
                    keyWordView.setTextSize(12);
                    keyWordView.setEllipsize(TextUtils.TruncateAt.END);
                    keyWordView.setGravity(Gravity.CENTER);
                    ColorStateList colors;
                    colors = getResources().getColorStateList(R.color.boss_dark_text2);
                    keyWordView.setTextColor(colors);
                    keyWordView.setBackgroundResource(R.drawable.boss_type_button_bg_normal);
                    keyWordView.setText(keyword.getKeyword());
                    // The index is copied into a final local so the anonymous listener can capture
                    // it. A click reads the list entry at that index when the click happens, puts
                    // it in the search box and runs the search through addSearchHistory.
                    final int tempi = i;
                    keyWordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HotKeyword item = hotKeywords.get(tempi);
                            searchEdit.setText(item.getKeyword());
                            addSearchHistory(item.getKeyword());
                        }
                    });
                    flexLayout.addView(keyWordView);
                }
                return view;
            }
        };
        hotKeywordList.setAdapter(hotKeywordAdapter);
        // fitListHeight runs in a posted task so that it measures the list after it has been laid
        // out.
        hotKeywordList.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.fitListHeight(hotKeywordList);
            }
        });

        historyList = (ListView) findViewById(R.id.list_history);
        // Uses the same single-row chip layout as the hot keywords, but fed from historyKeywords.
        // Clicking a chip searches that keyword, and addSearchHistory moves it to the front.
        historyAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(FindShopActivity.this).inflate(R.layout.item_list_search,
                        parent, false);
                FlexboxLayout flexLayout = (FlexboxLayout) view.findViewById(R.id.flex_item_layout);
                flexLayout.removeAllViews();
                for (int i = 0; i < historyKeywords.size(); i++) {
                    String keyword = historyKeywords.get(i);
                    FlexboxLayout.LayoutParams lp;

                    TextView keyWordView = new TextView(FindShopActivity.this);
                    lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, AppUtils.dpToPx(FindShopActivity.this, 5),
                            AppUtils.dpToPx(FindShopActivity.this, 5), 0);
                    lp.width = (AppUtils.getScreenWidth(FindShopActivity.this) - AppUtils.dpToPx(FindShopActivity.this, 35)) / 4;
                    lp.flexShrink = 0;
                    keyWordView.setLayoutParams(lp);
                    keyWordView.setTextSize(12);
                    keyWordView.setEllipsize(TextUtils.TruncateAt.END);
                    keyWordView.setGravity(Gravity.CENTER);
                    ColorStateList colors;
                    colors = getResources().getColorStateList(R.color.boss_dark_text2);
                    keyWordView.setTextColor(colors);
                    keyWordView.setBackgroundResource(R.drawable.boss_type_button_bg_normal);
                    keyWordView.setText(keyword);
                    final int tempi = i;
                    keyWordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String item = historyKeywords.get(tempi);
                            searchEdit.setText(item);
                            addSearchHistory(item);
                        }
                    });
                    flexLayout.addView(keyWordView);
                }
                return view;
            }

        };
        historyList.setAdapter(historyAdapter);
        historyList.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.fitListHeight(historyList);
            }
        });
        // 筛选标签初始化
        findViewById(R.id.rl_tab_location).setOnClickListener(this);
        findViewById(R.id.rl_tab_type).setOnClickListener(this);
        findViewById(R.id.rl_tab_order).setOnClickListener(this);
        shopAdapter = new ShopListAdapter(this);
        shopList = (ListView) findViewById(R.id.list_find_shop);
        // The guard matters because initViews can run again after onNewIntent and a second
        // location fix. Without it, each run would add another ad header and another load-more
        // footer to the same list.
        if (shopList.getHeaderViewsCount() == 0) {
            addListHeaderAndFooter();
        }
        // The ad header takes position 0, so the back-to-top button appears only when
        // firstVisibleItem is above 1, that is, once the first shop row has scrolled past the top.
        shopList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 1) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }
                // The next page loads when three things hold: the last position, which is the
                // load-more footer, is on screen; the footer content is visible, which happens
                // only after a full page came back; and no request is running. pageNo already
                // points at the next page because the previous full page incremented it.
                if (shopList.getLastVisiblePosition() == shopList.getCount() - 1) {
                    if (footerContent.getVisibility() == View.VISIBLE) {
                        if (!loadingMore) {
                            // 加载更多
                            loadNextShopPage(pageNo, 10);
                        }
                    }
                }
            }
        });
        shopList.setAdapter(shopAdapter);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header, so the header count is subtracted. Taps on
                // the header or the footer fall outside the adapter range and are ignored.
                int index = position - shopList.getHeaderViewsCount();
                if (index < 0 || index >= shopAdapter.getItems().size()) {
                    return;
                }
                final CompanyInfo shop = shopAdapter.getItems().get(index);
                Intent intent = new Intent(FindShopActivity.this, ShopDetailActivity.class);
                // getId() is the value passed to ShopDetailActivity under "shopid", here and in
                // every other entry point on this screen.
                intent.putExtra("shopid", shop.getId());
                startActivity(intent);
            }
        });

        // The adapter's enter-shop button opens the same detail screen as a tap on the row.
        shopAdapter.setListener(new ShopListAdapter.OnEnterShopClickListener() {

            @Override
            public void onEnterShop(CompanyInfo shop, int position) {
                Intent intent = new Intent(FindShopActivity.this, ShopDetailActivity.class);
                intent.putExtra("shopid", shop.getId());
                startActivity(intent);
            }
        });

        mapDataAdapter = new ShopMapListAdapter(this);
        mapDataList = (ListView) findViewById(R.id.list_find_shop_map_data);
        if (mapDataList.getFooterViewsCount() == 0) {
            addMapFooter();
        }
        // Pages the same way as the shop list, but with mapLoading and mapPageNo. It reuses the
        // zoom and bounding box saved by the last loadMapShops, so the next page belongs to the
        // same viewport as the markers.
        mapDataList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mapDataList.getLastVisiblePosition() == mapDataList.getCount() - 1) {
                    if (mapFooterContent.getVisibility() == View.VISIBLE) {
                        if (!mapLoading) {
                            // 加载更多
                            loadMoreMapMarkers(currentZoom, westLongitude,
                                    southLatitude, eastLongitude, northLatitude, mapPageNo, 10);
                        }
                    }
                }
            }
        });
        mapDataList.setAdapter(mapDataAdapter);
        mapDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map data list has only a footer, so the header count is zero and the index
                // equals the position. Footer taps fall outside the range and return early.
                int index = position - mapDataList.getHeaderViewsCount();
                if (index < 0 || index >= mapDataAdapter.getItems().size()) {
                    return;
                }
                final CompanyInfo shop = mapDataAdapter.getItems().get(index);
                // A second tap on the already selected shop opens its details only when the map is
                // centred on it to within 1e-7 degrees; otherwise it centres the map first. For
                // example, the first tap centres the map, the settle updates currentLatLng, and a
                // second tap then opens the details.
                if (selectedMapItem != null && selectedMapItem.getShop().getId() == shop.getId()) {
                    if (Math.abs(selectedMapItem.getLongitude() - currentLatLng.longitude) <= 1e-7 &&
                            Math.abs(selectedMapItem.getLatitude() - currentLatLng.latitude) <= 1e-7) {
                        Intent intent = new Intent(FindShopActivity.this, ShopDetailActivity.class);
                        intent.putExtra("shopid", shop.getId());
                        startActivity(intent);
                    } else {
                        // The zoom never goes down: it becomes at least 16, the level where shops
                        // are drawn as single pins. currentZoom 12 animates to 16, while 17 stays
                        // 17.
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(selectedMapItem.getLatitude(),
                                        selectedMapItem.getLongitude()),
                                currentZoom < 16 ? 16 : currentZoom));
                    }
                } else {
                    selectedMapItem = new ShopCluster();
                    selectedMapItem.setZoom(currentZoom);
                    selectedMapItem.setLatitude(AppUtils.toDouble(shop.getLatitude()));
                    selectedMapItem.setLongitude(AppUtils.toDouble(shop.getLongitude()));
                    selectedMapItem.setShop(shop);
                    View windowView = getLayoutInflater().inflate(R.layout.view_map_marker_window, null);
                    MTextView nameText = (MTextView) windowView.findViewById(R.id.tv_title);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                    lp.width = AppUtils.dpToPx(FindShopActivity.this, 150);
                    nameText.setLayoutParams(lp);
                    nameText.setMText(shop.getName() + "");
                    LinearLayout pane = (LinearLayout) windowView.findViewById(R.id.ll_content);
                    RelativeLayout.LayoutParams paneParams = (RelativeLayout.LayoutParams) pane.getLayoutParams();
                    paneParams.width = AppUtils.dpToPx(FindShopActivity.this, 150);
                    pane.setLayoutParams(paneParams);
                    TextView tagText = (TextView) windowView.findViewById(R.id.tv_tag);
                    tagText.setText(shop.getTag() + "");

                    TextView disText = (TextView) windowView.findViewById(R.id.tv_dis);
                    disText.setText(shop.getDistance() + "");

                    windowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FindShopActivity.this, ShopDetailActivity.class);
                            intent.putExtra("shopid", shop.getId());
                            startActivity(intent);
                        }
                    });
                    baiduMap.showInfoWindow(new InfoWindow(windowView, new LatLng(selectedMapItem.getLatitude(),
                            selectedMapItem.getLongitude()), -50));
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(selectedMapItem.getLatitude(),
                                    selectedMapItem.getLongitude()),
                            currentZoom < 16 ? 16 : currentZoom));
                }
            }
        });
        // 各个筛选项目adapter初始化
        provinceAdapter = new FilterItemAdapter(this);
        provinceAdapter.setAllLimit(1);
        cityAdapter = new FilterItemAdapter(this);
        cityAdapter.setAllLimit(2);
        districtAdapter = new FilterItemAdapter(this);
        districtAdapter.setAllLimit(3);

        typeParentAdapter = new ChooseListAdapter(this);
        typeParentAdapter.setLimit(1);
        typeChildAdapter = new ChooseListAdapter(this);
        typeChildAdapter.setLimit(2);
        // 排序adapter初始化
        orderAdapter = new ExtendedSortOrderAdapter(this);
        // 设置当前地区名称
        Region2 region = XzqhDao.getInstance(this).queryByDm(regionCode);
        // The location tab shows the name XzqhDao finds for regionCode. When no region is found,
        // it shows the whole-country label.
        if (region != null) {
            ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());
        } else {
            ((TextView) findViewById(R.id.tv_tab_location)).setText(R.string.boss_all_country);
        }
        ((TextView) findViewById(R.id.tv_tab_type)).setText(R.string.boss_shop_type);
        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_normal);
        // 加载各个信息
        pageNo = 1;
        // The list loads at once. The map starts at the default centre at zoom 6 with a forced
        // load, so one cluster request is sent without waiting for a camera settle.
        loadShopList(pageNo, 10);
        loadHotKeywords();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(ApiConfig.DEFAULT_CENTER_LATITUDE, ApiConfig.DEFAULT_CENTER_LONGITUDE),
                6));
        loadMapShops(true, 6, -1, -1, -1, -1, 1, 10);

        // The map is then moved toward the chosen region by geocoding its name. geocodeZoom is
        // stored first because the asynchronous result reads it in onGetGeoCodeResult. Level 1
        // regions get zoom 9, level 2 get 13 and level 3 get 16.
        if (region != null) {
            if (region.getLevel() == 1) {
                geocodeZoom = 9;
                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
            } else if (region.getLevel() == 2) {
                geocodeZoom = 13;
                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
            } else if (region.getLevel() == 3) {
                // A level-3 region is geocoded inside its parent city. A name ending with either
                // of the two district-group suffixes from the resources is geocoded as the city
                // itself. Any other name is geocoded as the district name within that city.
                Region2 cityRegion = XzqhDao.getInstance(this).queryByDm(region.getParentCode());
                if (region.getName().endsWith(getString(R.string.boss_city_xiaqu)) || region.getName().
                        endsWith(getString(R.string.boss_city_xiaxian))) {
                    geocodeZoom = 16;
                    geoCoder.geocode(new GeoCodeOption().city(cityRegion.getName()).address(cityRegion.getName()));
                } else {
                    geocodeZoom = 16;
                    geoCoder.geocode(new GeoCodeOption().city(cityRegion.getName()).address(region.getName()));
                }
            }
        }
    }

    /**
     * 给店铺列表添加顶部广告和底部加载视图
     */
    private void addListHeaderAndFooter() {
        // The footer is inflated with its content hidden. The scroll check needs that content to
        // be visible, so paging stays off until a full page arrives.
        headerView = getLayoutInflater().inflate(R.layout.header_find_top_ad, null);
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        adLayout = (LinearLayout) headerView.findViewById(R.id.ll_ad);
        adImage = (ImageView) headerView.findViewById(R.id.iv_ad);
        int width = AppUtils.getScreenWidth(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        lp.width = width;
        // The ad box is as wide as the screen, with a 16:5 image area plus 10 dp, worked out in
        // integer arithmetic. A 1080 px width gives 1080 * 5 / 16 = 337 px plus 10 dp.
        lp.height = (lp.width * 5 / 16) + AppUtils.dpToPx(this, 10);
        adLayout.setLayoutParams(lp);
        shopList.addHeaderView(headerView);
        shopList.addFooterView(footerView);
    }

    /**
     * 给地图数据列表添加底部视图
     */
    private void addMapFooter() {
        // Adds the same hidden load-more footer to the map data list. Its paging is gated by
        // whether mapFooterContent is visible.
        loadMoreFooter = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        mapFooterContent = (LinearLayout) loadMoreFooter.findViewById(R.id.ll_footer_content);
        mapFooterContent.setVisibility(View.GONE);
        mapDataList.addFooterView(loadMoreFooter);
    }

    /**
     * 显示广告
     */
    private void showAdBanner(final ArrayList<AdInfo> ads) {
        // Only the first ad is shown and linked; a null or empty list hides the whole ad box. Each
        // call with ads sets a new click listener that captures the new list, so the link always
        // matches the image shown.
        if (ads != null && ads.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(adImage, FrescoHelper.resolvePath(ads.get(0).getImageUrl()));
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(FindShopActivity.this, ads.get(0).getLinkUrl());
                }
            });
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 开始定位
        showLoading();
        // The client is created once and reused. It uses the bd09ll coordinate system and a 1000
        // ms scan span, so fixes keep arriving until stopLocation runs. The listener is registered
        // on every start because stopLocation unregisters it.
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
        // currentLocation is cleared so the timeout message can tell whether this run produced a
        // fix. The receiver sets it again on the first non-null location.
        currentLocation = null;
        locationClient.start();
        // After 10 s the timeout message stops locating and, with no location yet, hides the
        // loading. It does not call initViews.
        sendEmptyMessageDelayed(msgLocateTimeout, 10000);
    }

    /**
     * 刷新页面
     */
    @Override
    public void onRefresh() {
        // Reloads page 1 of the list with the loading indicator. It also forces a map reload for
        // the saved zoom and box, so the map list is refreshed even when the zoom band has not
        // changed.
        pageNo = 1;
        loadShopList(pageNo, 10);
        loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
    }

    /**
     * msgLocated is 0 and msgLocateTimeout is 1. A located message stops the client and builds the
     * screen if a fix is stored. A timeout stops the client and hides the loading indicator only
     * when no fix came. If the fix came first, the later timeout finds currentLocation set and
     * leaves the indicator to the list callbacks.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == msgLocated) {
            stopLocation();
            if (currentLocation != null) {
                initViews();
            }
        } else if (msg.what == msgLocateTimeout) {
            stopLocation();
            if (currentLocation == null) {
                hideLoading(0);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "FindShopActivity";
    }

    /**
     * Dispatches by view id. Several branches check pickerAnimating, so a tap during the 500 ms
     * slide of a picker cannot start a second fragment transaction.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            if (!pickerAnimating) {
                // The back icon first closes whatever open overlay the shadow belongs to, a picker
                // or the search history, and finishes the activity only when none is open.
                // requestFocus followed by clearFocus drives the search box's focus listener into
                // its lost-focus branch, which hides the history panel, the shadow and the confirm
                // button.
                if (findViewById(R.id.v_shadow).getVisibility() == View.VISIBLE) {
                    hidePickers();
                    searchEdit.requestFocus();
                    searchEdit.clearFocus();
                } else {
                    finish();
                }
            }
        } else if (v.getId() == R.id.rl_confirm_search) {
            // The confirm button searches the trimmed text the same way Enter does.
            addSearchHistory(searchEdit.getText().toString().trim());
        } else if (v.getId() == R.id.rl_overflow) {
            // Opens the more menu as a drop-down under the tapped view.
            showMoreMenu(v);
        } else if (v.getId() == R.id.rl_change_mode) {                 //地图列表切换
            if (!pickerAnimating) {
                hidePickers();
            }
            // The visibility of the map layout is the only state of the list/map mode. Switching
            // swaps the two mode labels and reloads no data.
            if (findViewById(R.id.rl_map_data_layout).getVisibility() == View.VISIBLE) {
                findViewById(R.id.tv_change_mode_for_map).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_change_mode_for_image_and_text).setVisibility(View.GONE);
                findViewById(R.id.rl_map_data_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_change_mode_for_map).setVisibility(View.GONE);
                findViewById(R.id.tv_change_mode_for_image_and_text).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_map_data_layout).setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.iv_move_to_top) {
            // The scroll is posted so it runs after any pending layout pass of the list.
            shopList.post(new Runnable() {
                @Override
                public void run() {
                    shopList.smoothScrollToPosition(0);
                }
            });
        } else if (v.getId() == R.id.ll_refresh_hot_keyword) {
            // 刷新热门关键字
            loadHotKeywords();
        } else if (v.getId() == R.id.ll_delete_history) {
            // 删除历史搜索
            historyKeywords.clear();
            // After the list is cleared, the row is rebuilt and refitted, and an empty string is
            // written to config entry 10, which the loader reads back as no history.
            historyAdapter.notifyDataSetChanged();
            historyList.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.fitListHeight(historyList);
                }
            });
            ConfigStore.getInstance(this).saveConfig(10, "");
        } else if (v.getId() == R.id.rl_tab_location) {
            if (!pickerAnimating) {
                toggleLocationPicker();
            }
        } else if (v.getId() == R.id.rl_tab_type) {
            if (!pickerAnimating) {
                toggleTypePicker();
            }
        } else if (v.getId() == R.id.rl_tab_order) {
            if (!pickerAnimating) {
                toggleOrderPicker();
            }
        } else if (v.getId() == R.id.v_shadow) {
            // A tap on the shadow always drops search focus, then closes a picker unless one is in
            // the middle of its slide.
            searchEdit.requestFocus();
            searchEdit.clearFocus();
            if (!pickerAnimating) {
                hidePickers();
            }
        } else if (v.getId() == R.id.tv_map_data_list_action) { //展开或收缩地图列表
            // mapListAnimating blocks a second tap while the 1500 ms slide and its 200 ms tail are
            // running, so expand and collapse never overlap.
            if (!mapListAnimating) {
                if (!mapListExpanded) {
                    expandMapList();
                } else {
                    collapseMapList();
                }
            }
        }
    }

    /**
     * 点击选择地区
     */
    public void toggleLocationPicker() {
        // Opens the region picker when none is held, and closes it otherwise. Both paths use one
        // fragment transaction with slide animations and set pickerAnimating for 500 ms. Opening
        // sets all three picker fields to null first, so only the new picker is referenced, and
        // replace swaps it into the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        pickerAnimating = true;
        findViewById(R.id.fl_picker).postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerAnimating = false;
            }
        }, 500);
        if (locationPicker == null) {
            locationPicker = null;
            typePicker = null;
            orderPicker = null;
            findViewById(R.id.fl_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);
            locationPicker = PickerFragment.newInstance();
            Region2 region = null;
            // 加载省级
            ArrayList<Region2> firstRegions = XzqhDao.getInstance(this).
                    queryByRank(1);
            // Column one lists the rank-1 regions with a made-up whole-country entry at index 0
            // whose code is empty. That entry stays selected unless the loop below finds
            // provinceCode.
            Region2 allRegion = new Region2();
            allRegion.setId(-1);
            allRegion.setCode("");
            allRegion.setName(getString(R.string.boss_all_country));
            allRegion.setLevel(1);
            firstRegions.add(0, allRegion);
            provinceAdapter.setItems(firstRegions);
            provinceAdapter.setSelectedIndex(0);
            locationPicker.setFirstSelection(0);
            provinceAdapter.notifyDataSetChanged();
            //为第一个pick控件添加数据源
            locationPicker.setFirstAdapter(provinceAdapter);
            // 选中当前省级
            if (provinceCode != null) {
                // When provinceCode matches, that province becomes region and is later put first
                // in the city column. Index 0 of column two therefore stands for the parent
                // province itself. The city loop does the same for the district column.
                for (int i = 0; i < firstRegions.size(); i++) {
                    Region2 item = firstRegions.get(i);
                    if (item.getCode().equals(provinceCode)) {
                        provinceAdapter.setSelectedIndex(i);
                        locationPicker.setFirstSelection(i);
                        provinceAdapter.notifyDataSetChanged();
                        region = firstRegions.get(i);
                        locationPicker.advanceToSecond();
                    }
                }
            }
            // 加载市级
            if (cityCode != null && !cityCode.equals("")) {
                // The city column is built only when a city code is set, and the district column
                // only when a district code is set. With an empty code, that column is not filled
                // when the picker opens.
                ArrayList<Region2> secondRegions = XzqhDao.getInstance(
                        this).queryByParentDm(provinceCode);
                // region is the matched province, or null when none matched, in which case no
                // parent entry is put first.
                if (region != null) {
                    secondRegions.add(0, region);
                }
                cityAdapter.setItems(secondRegions);
                cityAdapter.setSelectedIndex(0);
                locationPicker.setSecondSelection(0);
                cityAdapter.notifyDataSetChanged();
                // 为第二个pick控件添加数据源
                locationPicker.setSecondAdapter(cityAdapter);
                for (int i = 0; i < secondRegions.size(); i++) {
                    Region2 item = secondRegions.get(i);
                    if (item.getCode().equals(cityCode)) {
                        cityAdapter.setSelectedIndex(i);
                        locationPicker.setSecondSelection(i);
                        cityAdapter.notifyDataSetChanged();
                        region = secondRegions.get(i);
                        locationPicker.advanceToThird();
                    }
                }
            }
            // 加载区级
            if (districtCode != null && !districtCode.equals("")) {
                ArrayList<Region2> thirdRegions = XzqhDao.getInstance(
                        this).queryByParentDm(cityCode);
                // region is the matched city if the city loop found one. Otherwise it is still the
                // province, or null, and that value is what gets put first in the district list.
                if (region != null) {
                    thirdRegions.add(0, region);
                }
                districtAdapter.setItems(thirdRegions);
                districtAdapter.setSelectedIndex(0);
                locationPicker.setThirdSelection(0);
                districtAdapter.notifyDataSetChanged();
                // 为第三个pick控件添加数据源
                locationPicker.setThirdAdapter(districtAdapter);
                for (int i = 0; i < thirdRegions.size(); i++) {
                    Region2 item = thirdRegions.get(i);
                    if (item.getCode().equals(districtCode)) {
                        districtAdapter.setSelectedIndex(i);
                        locationPicker.setThirdSelection(i);
                        districtAdapter.notifyDataSetChanged();
                        locationPicker.advanceToFourth();
                    }
                }
            }
            // context is the column number, 1 to 3. In columns one and two, index 0 is the
            // whole-parent choice and commits at once, while any other index only fills the next
            // column. The third column always commits.
            locationPicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {

                @Override
                public void onItemSelect(int context, AdapterView<?> adapterView, View view, int position, long id) {
                    if (context == 1) {                                                   //第一级选择
                        final Region2 region = (Region2) provinceAdapter.getItems().
                                get(position);
                        provinceAdapter.setSelectedIndex(position);
                        locationPicker.setFirstSelection(position);
                        provinceAdapter.notifyDataSetChanged();
                        // Whole country: the codes become empty, taken from the made-up entry, and
                        // regionCode follows provinceCode. A changed region reloads page 1 of the
                        // list and moves the map back to the default point at zoom 6, and the
                        // clusters then reload through the camera listener. If the region is
                        // unchanged, the map is only moved back when the user had moved it.
                        if (position == 0) {
                            ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());
                            // 无选第二级
                            locationPicker.advanceToSecond();
                            // provinceCode is read back from the adapter's selected item, which at
                            // position 0 is the made-up whole-country entry.
                            provinceCode = ((Region2) provinceAdapter.getItems().
                                    get(provinceAdapter.getSelectedIndex())).getCode();               //获取最新地区代码
                            cityCode = "";
                            districtCode = "";
                            if (!regionCode.equals(provinceCode)) {
                                regionCode = provinceCode;
                                pageNo = 1;
                                loadShopList(pageNo, 10);
                                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(ApiConfig.DEFAULT_CENTER_LATITUDE, ApiConfig.DEFAULT_CENTER_LONGITUDE),
                                        6));
                                // mapMoved is cleared 500 ms later so this programmatic move does
                                // not count as a user move the next time the same region is
                                // picked.
                                mapDataList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapMoved = false;
                                    }
                                }, 500);
                            } else if (mapMoved) {
                                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(ApiConfig.DEFAULT_CENTER_LATITUDE, ApiConfig.DEFAULT_CENTER_LONGITUDE),
                                        6));
                                mapDataList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapMoved = false;
                                    }
                                }, 500);
                            }
                            // The toggle closes the picker here, because locationPicker is still
                            // set.
                            toggleLocationPicker();

                        } else {
                            // 加载第二级
                            ArrayList<Region2> regions = XzqhDao.getInstance(
                                    FindShopActivity.this).queryByParentDm(
                                    region.getCode());
                            // The chosen province is put first in its own city list, so the next
                            // column offers the whole province as index 0.
                            regions.add(0, region);
                            cityAdapter.setItems(regions);
                            cityAdapter.setSelectedIndex(0);
                            locationPicker.setSecondSelection(0);
                            cityAdapter.notifyDataSetChanged();
                            locationPicker.setSecondAdapter(cityAdapter);
                            locationPicker.advanceToThird();
                        }
                    } else if (context == 2) {                //第二级选择
                        final Region2 region = (Region2) cityAdapter.getItems()
                                .get(position);
                        cityAdapter.setSelectedIndex(position);
                        locationPicker.setSecondSelection(position);
                        cityAdapter.notifyDataSetChanged();
                        // Index 0 here is the province itself, so cityCode takes the province's
                        // code and the filter covers the whole province; the geocode then targets
                        // the province name at zoom 9. For example, picking province P and then
                        // the first entry gives regionCode equal to P's code.
                        if (position == 0) {
                            ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());
                            // 无选第三级
                            locationPicker.advanceToThird();
                            provinceCode = ((Region2) provinceAdapter.getItems().
                                    get(provinceAdapter.getSelectedIndex())).getCode();               //获取最新地区代码
                            cityCode = ((Region2) cityAdapter.getItems().
                                    get(cityAdapter.getSelectedIndex())).getCode();               //获取最新地区代码
                            districtCode = "";
                            if (!regionCode.equals(cityCode)) {
                                regionCode = cityCode;
                                pageNo = 1;
                                loadShopList(pageNo, 10);
                                geocodeZoom = 9;
                                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
                            } else if (mapMoved) {
                                geocodeZoom = 9;
                                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
                            }
                            // 隐藏滚动布局
                            hidePickers();
                        } else {
                            // 加载第三级
                            ArrayList<Region2> regions = XzqhDao.getInstance(
                                    FindShopActivity.this).queryByParentDm(
                                    region.getCode());
                            // Same pattern: the chosen city becomes index 0 of the district
                            // column.
                            regions.add(0, region);
                            districtAdapter.setItems(regions);
                            districtAdapter.setSelectedIndex(0);
                            locationPicker.setThirdSelection(0);
                            districtAdapter.notifyDataSetChanged();
                            locationPicker.setThirdAdapter(districtAdapter);
                            locationPicker.advanceToFourth();
                        }
                    } else {
                        // The third column always commits. Index 0 is the city itself, so
                        // districtCode may hold a city code. The map zoom depends on the name's
                        // ending: the plain city suffix geocodes the name itself at 13, either
                        // district-group suffix geocodes the city at 16, and any other name
                        // geocodes the district within its city at 16.
                        final Region2 region = (Region2) districtAdapter
                                .getItems().get(position);
                        districtAdapter.setSelectedIndex(position);
                        locationPicker.setThirdSelection(position);
                        districtAdapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.tv_tab_location))
                                .setText(region.getName());
                        provinceCode = ((Region2) provinceAdapter.getItems().
                                get(provinceAdapter.getSelectedIndex())).getCode();               //获取最新地区代码
                        cityCode = ((Region2) cityAdapter.getItems().
                                get(cityAdapter.getSelectedIndex())).getCode();               //获取最新地区代码
                        districtCode = ((Region2) districtAdapter.getItems().
                                get(districtAdapter.getSelectedIndex())).getCode();
                        // The geocode runs when the region changed, or when it is the same but the
                        // user has moved the map, so picking the current region again only moves
                        // the map back when needed. The list reloads only for a real change.
                        if (!regionCode.equals(districtCode)) {
                            regionCode = districtCode;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            if (region.getName().endsWith(getString(R.string.boss_city))) {
                                geocodeZoom = 13;
                                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
                            } else if (region.getName().
                                    endsWith(getString(R.string.boss_city_xiaqu)) || region.getName().
                                    endsWith(getString(R.string.boss_city_xiaxian))) {
                                geocodeZoom = 16;
                                geoCoder.geocode(new GeoCodeOption().city(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()).address(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()));
                            } else {
                                geocodeZoom = 16;
                                geoCoder.geocode(new GeoCodeOption().city(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()).address(region.getName()));
                            }
                        } else if (mapMoved) {
                            if (region.getName().endsWith(getString(R.string.boss_city))) {
                                geocodeZoom = 13;
                                geoCoder.geocode(new GeoCodeOption().city(region.getName()).address(region.getName()));
                            } else if (region.getName().
                                    endsWith(getString(R.string.boss_city_xiaqu)) || region.getName().
                                    endsWith(getString(R.string.boss_city_xiaxian))) {
                                geocodeZoom = 16;
                                geoCoder.geocode(new GeoCodeOption().city(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()).address(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()));
                            } else {
                                geocodeZoom = 16;
                                geoCoder.geocode(new GeoCodeOption().city(cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getName()).address(region.getName()));
                            }
                        }
                        hidePickers();
                    }
                }
            });
            locationPicker.setShown(true);
            // replace puts the new picker into fl_picker in place of whichever picker fragment was
            // there, matching the three fields that were set to null earlier in this branch.
            transaction.replace(R.id.fl_picker, locationPicker);
        } else {
            // Closing hides the container only after 500 ms so the slide-out animation can play.
            // The shadow stays when the search history panel is visible, because the focus
            // listener shows the shadow for that panel too.
            findViewById(R.id.fl_picker).postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fl_picker).setVisibility(View.GONE);
                    if (findViewById(R.id.rl_history).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.v_shadow).setVisibility(View.GONE);
                    }
                }
            }, 500);
            // 已经显示,隐藏
            locationPicker.setShown(false);
            transaction.remove(locationPicker);
            // Setting the field to null makes the next toggle open the picker instead of closing
            // it.
            locationPicker = null;
        }
        transaction.commit();
    }

    /**
     * 点击选择类型
     */
    public void toggleTypePicker() {
        // Builds a two-column type picker the same way as the region picker. Column one has a
        // made-up no-limit entry with code -1 at index 0. Choosing a parent fills column two with
        // that parent first, so index 0 there filters by the parent's own code.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        pickerAnimating = true;
        findViewById(R.id.fl_picker).postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerAnimating = false;
            }
        }, 500);
        if (typePicker == null) {
            locationPicker = null;
            typePicker = null;
            orderPicker = null;
            findViewById(R.id.fl_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);
            typePicker = PickerFragment.newInstance();
            ShopType type = null;
            // 加载第一级
            ArrayList<ShopType> first = ShopTypeDao.getInstance(this).
                    getByRank(1);
            ShopType allType = new ShopType();
            allType.setCode(-1);
            allType.setName(getString(R.string.boss_no_limit));
            allType.setParentCode(-1);
            allType.setRank(1);
            first.add(0, allType);
            typeParentAdapter.setItems(first);
            typeParentAdapter.setSelectedIndex(0);
            typePicker.setFirstSelection(0);
            typeParentAdapter.notifyDataSetChanged();
            typePicker.setFirstAdapter(typeParentAdapter);
            // typeCode is compared as an int. After no-limit is chosen it holds "-1", which
            // matches the made-up entry again the next time the picker opens.
            if (typeCode != null && !typeCode.equals("")) {
                for (int i = 0; i < first.size(); i++) {
                    ShopType item = first.get(i);
                    if (item.getCode() == AppUtils.toInt(typeCode)) {
                        typeParentAdapter.setSelectedIndex(i);
                        typePicker.setFirstSelection(i);
                        typeParentAdapter.notifyDataSetChanged();
                        type = first.get(i);
                        typePicker.advanceToSecond();
                    }
                }
            }
            // 加载第二级
            if (typeSubCode != null && !typeSubCode.equals("")) {
                // Column two is rebuilt only when a subtype was committed. It lists the children
                // of typeCode with the selected parent first.
                ArrayList<ShopType> second = ShopTypeDao.getInstance(
                        this).getByParentCode(AppUtils.toInt(typeCode));
                if (type != null) {
                    second.add(0, type);
                }
                typeChildAdapter.setItems(second);
                typeChildAdapter.setSelectedIndex(0);
                typePicker.setSecondSelection(0);
                typeChildAdapter.notifyDataSetChanged();
                typePicker.setSecondAdapter(typeChildAdapter);
                for (int i = 0; i < second.size(); i++) {
                    ShopType item = second.get(i);
                    if (item.getCode() == AppUtils.toInt(typeSubCode)) {
                        typeChildAdapter.setSelectedIndex(i);
                        typePicker.setSecondSelection(i);
                        typeChildAdapter.notifyDataSetChanged();
                        typePicker.advanceToThird();
                    }
                }
            }
            typePicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {

                @Override
                public void onItemSelect(int context, AdapterView<?> adapterView, View view, int position, long id) {
                    if (context == 1) {
                        final ShopType region = typeParentAdapter.getItems().get(position);
                        typeParentAdapter.setSelectedIndex(position);
                        typePicker.setFirstSelection(position);
                        typeParentAdapter.notifyDataSetChanged();
                        TextView view1 = ((TextView) findViewById(R.id.tv_tab_type));
                        view1.setText(region.getName());
                        // No-limit puts back the tab's default label, sets typeCode to "-1" and
                        // clears the subtype. The list and the map reload only when a type filter
                        // was active, both from page 1 and with the saved map box.
                        if (position == 0) {
                            view1.setText(R.string.boss_shop_type);

                            typePicker.advanceToSecond();
                            typeCode = typeParentAdapter.getItems().get(typeParentAdapter.getSelectedIndex()).getCode() + "";
                            typeSubCode = "";
                            if (!typeFilterCode.equals("")) {
                                typeFilterCode = "";
                                pageNo = 1;
                                loadShopList(pageNo, 10);
                                loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                            }
                            hidePickers();
                        } else {
                            ArrayList<ShopType> regions = ShopTypeDao.getInstance(
                                    FindShopActivity.this).getByParentCode(region.getCode());
                            regions.add(0, region);
                            typeChildAdapter.setItems(regions);
                            typeChildAdapter.setSelectedIndex(0);
                            typePicker.setSecondSelection(0);
                            typeChildAdapter.notifyDataSetChanged();
                            typePicker.setSecondAdapter(typeChildAdapter);
                            typePicker.advanceToThird();
                        }
                    } else {
                        // Only the second column commits a type. The filter becomes the child's
                        // code, or the parent's own code when index 0 is chosen; for example,
                        // parent 5 followed by its first entry gives typeFilterCode "5".
                        final ShopType region = typeChildAdapter.getItems().get(position);
                        typeChildAdapter.setSelectedIndex(position);
                        typePicker.setSecondSelection(position);
                        typeChildAdapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.tv_tab_type))
                                .setText(region.getName());

                        typeCode = typeParentAdapter.getItems().get(typeParentAdapter.getSelectedIndex()).getCode() + "";
                        typeSubCode = typeChildAdapter.getItems().get(typeChildAdapter.getSelectedIndex()).getCode() + "";

                        if (!typeFilterCode.equals(typeSubCode)) {
                            typeFilterCode = typeSubCode;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }
                        hidePickers();
                    }
                }
            });
            typePicker.setShown(true);
            transaction.replace(R.id.fl_picker, typePicker);
        } else {
            findViewById(R.id.fl_picker).postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fl_picker).setVisibility(View.GONE);
                    if (findViewById(R.id.rl_history).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.v_shadow).setVisibility(View.GONE);
                    }
                }
            }, 500);

            typePicker.setShown(false);
            transaction.remove(typePicker);
            typePicker = null;
        }
        transaction.commit();
    }

    /**
     * 点击选择排序
     */
    public void toggleOrderPicker() {
        // Single-column picker where indexes 0 to 5 stand for the default order (empty code),
        // nearest, score times, score, deposit and authenticated. When it opens, the stored
        // orderCode is mapped back to its index so the current choice is highlighted. An unknown
        // code leaves index 0 selected.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        pickerAnimating = true;
        findViewById(R.id.fl_picker).postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerAnimating = false;
            }
        }, 500);
        if (orderPicker == null) {
            locationPicker = null;
            typePicker = null;
            orderPicker = null;
            findViewById(R.id.fl_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);
            orderPicker = PickerFragment.newInstance();
            // 排序列表
            orderAdapter.setSelectedIndex(0);
            orderPicker.setFirstSelection(0);
            orderAdapter.notifyDataSetChanged();
            orderPicker.advanceToSecond();
            orderPicker.setFirstAdapter(orderAdapter);
            // orderCode is matched against the ApiConfig constants in the same order as the list
            // positions, so a new position needs a new branch here and one in the listener.
            if (orderCode != null) {
                if (orderCode.equals(ApiConfig.ORDER_BY_NEAREST)) {
                    orderAdapter.setSelectedIndex(1);
                    orderPicker.setFirstSelection(1);
                } else if (orderCode.equals(ApiConfig.ORDER_BY_SCORE_TIMES)) {
                    orderAdapter.setSelectedIndex(2);
                    orderPicker.setFirstSelection(2);
                } else if (orderCode.equals(ApiConfig.ORDER_BY_SCORE)) {
                    orderAdapter.setSelectedIndex(3);
                    orderPicker.setFirstSelection(3);
                } else if (orderCode.equals(ApiConfig.ORDER_BY_DEPOSIT)) {
                    orderAdapter.setSelectedIndex(4);
                    orderPicker.setFirstSelection(4);
                } else if (orderCode.equals(ApiConfig.ORDER_BY_AUTHENTICATED)) {
                    orderAdapter.setSelectedIndex(5);
                    orderPicker.setFirstSelection(5);
                }
            }
            // Every choice closes the picker. A changed order resets to page 1 and reloads both
            // the list and the map with the saved box. Choosing the current order again only
            // closes the picker.
            orderPicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {

                @Override
                public void onItemSelect(int context, AdapterView<?> adapterView, View view, int position, long id) {
                    orderAdapter.setSelectedIndex(position);
                    orderPicker.setFirstSelection(position);
                    orderAdapter.notifyDataSetChanged();
                    if (position == 0) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_normal);
                        if (!orderCode.equals("")) {
                            orderCode = "";
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }
                        // Position 0 closes the picker by calling the toggle directly, while the
                        // other positions call hidePickers. Both end in the closing branch,
                        // because orderPicker is the picker that is open.
                        toggleOrderPicker();
                    } else if (position == 1) {

                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_nearest);
                        if (!orderCode.equals(ApiConfig.ORDER_BY_NEAREST)) {
                            orderCode = ApiConfig.ORDER_BY_NEAREST;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }
                        hidePickers();
                    } else if (position == 2) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_score_times);
                        if (!orderCode.equals(ApiConfig.ORDER_BY_SCORE_TIMES)) {
                            orderCode = ApiConfig.ORDER_BY_SCORE_TIMES;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }
                        hidePickers();
                    } else if (position == 3) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_score);
                        if (!orderCode.equals(ApiConfig.ORDER_BY_SCORE)) {
                            orderCode = ApiConfig.ORDER_BY_SCORE;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }

                        hidePickers();
                    } else if (position == 4) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_deposit);
                        if (!orderCode.equals(ApiConfig.ORDER_BY_DEPOSIT)) {
                            orderCode = ApiConfig.ORDER_BY_DEPOSIT;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }

                        hidePickers();
                    } else if (position == 5) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_authenticated);
                        if (!orderCode.equals(ApiConfig.ORDER_BY_AUTHENTICATED)) {
                            orderCode = ApiConfig.ORDER_BY_AUTHENTICATED;
                            pageNo = 1;
                            loadShopList(pageNo, 10);
                            loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
                        }
                        hidePickers();
                    }
                }
            });
            orderPicker.setShown(true);
            transaction.replace(R.id.fl_picker, orderPicker);
        } else {
            // 已经显示,隐藏
            findViewById(R.id.fl_picker).postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fl_picker).setVisibility(View.GONE);
                    if (findViewById(R.id.rl_history).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.v_shadow).setVisibility(View.GONE);
                    }
                }
            }, 500);

            orderPicker.setShown(false);
            transaction.remove(orderPicker);
            orderPicker = null;
        }
        transaction.commit();
    }

    /**
     * 隐藏选择器
     */
    public void hidePickers() {
        // At most one picker field is non-null at a time, because opening one sets the others to
        // null. The shown picker is closed through its own toggle, which also sets
        // pickerAnimating.
        if (locationPicker != null && locationPicker.isShown()) {
            toggleLocationPicker();
        } else if (typePicker != null && typePicker.isShown()) {
            toggleTypePicker();
        } else if (orderPicker != null && orderPicker.isShown()) {
            toggleOrderPicker();
        }
    }

    /**
     * Releases resources in this order: location client, share listeners, picker references, map
     * view, geocoder and suggestion search. It then cancels both held map requests so their
     * callbacks do not touch a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }

        shareService.getConfig().cleanListeners();

        locationPicker = null;
        typePicker = null;
        orderPicker = null;

        if (mapView != null) {
            mapView.onDestroy();
        }
        geoCoder.destroy();
        suggestionSearch.destroy();
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }
        if (shopRequest != null) {
            shopRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Called from the receiver, from both handler messages and more than once per run.
        // Exceptions from stop or unregister are swallowed so a repeated stop does not end the
        // handler call.
        try {
            if (locationClient != null) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(locationReceiver);
            }
        } catch (Exception e0) {
        }
    }

    /**
     * Back mirrors the toolbar back icon: it closes an open picker or the search history, and the
     * base class handles it only when no shadow is shown. While a picker is animating, back is
     * consumed and does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            if (!pickerAnimating) {
                if (findViewById(R.id.v_shadow).getVisibility() == View.VISIBLE) {
                    hidePickers();
                    searchEdit.requestFocus();
                    searchEdit.clearFocus();
                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * 添加搜索历史并搜索
     */
    public void addSearchHistory(String key) {
        // Records the keyword and searches it. Focus is dropped first so the history panel closes,
        // and a null or empty key stops there. A known key moves to the front. A new key is put
        // first, with the list capped at 20 by dropping the oldest. The list is then saved joined
        // by semicolons. For example, [tea, rice, oil] with oil becomes [oil, tea, rice], stored
        // as "oil;tea;rice".
        searchEdit.requestFocus();
        searchEdit.clearFocus();
        if (key == null || key.equals("")) {
        } else {
            if (historyKeywords.contains(key)) {
                // A key already at the front changes nothing, so nothing is saved or refitted.
                if (!historyKeywords.get(0).equals(key)) {
                    historyKeywords.remove(key);
                    historyKeywords.add(0, key);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < historyKeywords.size(); i++) {
                        if (i != historyKeywords.size() - 1) {
                            builder.append(historyKeywords.get(i) + ";");
                        } else {
                            builder.append(historyKeywords.get(i));
                        }
                    }
                    ConfigStore.getInstance(FindShopActivity.this).saveConfig(
                            10, builder.toString());
                    historyAdapter.notifyDataSetChanged();
                    historyList.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.fitListHeight(historyList);
                        }
                    });
                }
            } else {
                // 加入首位
                if (historyKeywords.size() >= 20) {
                    // At 20 entries the last, oldest one is dropped before the insert, so the list
                    // never grows past 20.
                    historyKeywords.remove(historyKeywords.size() - 1);
                }
                historyKeywords.add(0, key);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < historyKeywords.size(); i++) {
                    if (i != historyKeywords.size() - 1) {
                        builder.append(historyKeywords.get(i) + ";");
                    } else {
                        builder.append(historyKeywords.get(i));
                    }
                }
                ConfigStore.getInstance(FindShopActivity.this).saveConfig(
                        10, builder.toString());
                historyAdapter.notifyDataSetChanged();
                historyList.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.fitListHeight(historyList);
                    }
                });
            }
            // The search runs again only when the keyword differs from the active one. Both the
            // list and the map then reload from page 1 with the saved zoom and box. History is
            // updated either way.
            if (!keyword.equals(key)) {
                keyword = key;
                pageNo = 1;
                loadShopList(pageNo, 10);
                loadMapShops(true, currentZoom, westLongitude, southLatitude, eastLongitude, northLatitude, 1, 10);
            }
        }
    }

    /**
     * 加载店铺列表数据
     */
    private void loadShopList(int pageIndex, int pageSize) {
        // Replaces the list with the given page and shows the loading indicator while the request
        // runs. It needs currentLocation to be set, which is true once initViews has run.
        // loadingMore stays true until 300 ms after a success, so scroll events in that time
        // cannot start a second page load while the footer's visibility is still being updated.
        if (keyword != null) {
            showLoading();
            loadingMore = true;
            // Pull-to-refresh stays off until the request ends.
            refreshView.setEnablePullTorefresh(false);
            refreshView.setEnablePullLoadMoreDataStatus(false);
            // Sends the longitude and latitude of the device fix, not the map centre, together
            // with the shared region, order, type and keyword filters; the two empty strings go
            // out unchanged.
            BossApi.getInstance().fetchShopList(FindShopActivity.this,
                    currentLocation.getLongitude(), currentLocation.getLatitude(), "", regionCode,
                    orderCode, typeFilterCode, keyword, "", pageIndex, pageSize, new WorkerCallback() {
                        @Override
                        public void onWorkersLoaded(
                                ArrayList<CompanyInfo> workers,
                                ArrayList<AdInfo> adInfos, String total) {
                            hideLoading(0);
                            shopAdapter.setItems(workers);
                            shopAdapter.notifyDataSetChanged();
                            // The list jumps to the top because all of its contents were replaced.
                            shopList.setSelection(0);
                            refreshView.setEnablePullTorefresh(true);
                            if (pageNo != 1) {
                                shopList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shopList.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }
                            // A full page, at least pageSize rows, means more may exist: pageNo
                            // moves on and the footer is shown 300 ms later, which lets scrolling
                            // load again. A short page hides the footer and paging stops. With
                            // pageSize 10, ten rows move pageNo from 1 to 2, while seven rows
                            // leave it at 1.
                            if (workers.size() >= pageSize) {
                                pageNo++;
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent
                                                .setVisibility(View.VISIBLE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            }
                            // An empty server result shows the no-content variant of the empty
                            // state, while the network error listener shows the no-internet
                            // variant. When rows are already shown, a failure leaves them in place
                            // and only hides the empty layout.
                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            // 广告
                            showAdBanner(adInfos);
                            finishRefresh();
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            hideLoading(0);
                            ToastUtils.showText(errMsg);
                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            refreshView.setEnablePullTorefresh(true);
                            footerContent.setVisibility(View.GONE);
                            finishRefresh();
                            loadingMore = false;
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading(0);
                            // The toast shows the Volley message after its first colon: "Error:
                            // timeout" shows " timeout". A message without a colon is shown whole,
                            // because indexOf returns -1 and the substring starts at 0.
                            ToastUtils
                                    .showText(error
                                            .getMessage()
                                            .substring(
                                                    error.getMessage().indexOf(
                                                            ":") + 1));

                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.GONE);
                                noInternetLayout.setVisibility(View.VISIBLE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            refreshView.setEnablePullTorefresh(true);
                            footerContent.setVisibility(View.GONE);
                            finishRefresh();
                            loadingMore = false;
                        }
                    }

            );
        }
    }

    /**
     * 下拉刷新店铺列表数据
     */
    private void loadShopPage(int pageIndex, int pageSize) {
        // Pull-down variant of loadShopList. It sends the same request and handles the reply the
        // same way, but it does not show the loading indicator before the request.
        if (keyword != null) {
            loadingMore = true;
            refreshView.setEnablePullTorefresh(false);
            refreshView.setEnablePullLoadMoreDataStatus(false);
            BossApi.getInstance().fetchShopList(FindShopActivity.this,
                    currentLocation.getLongitude(), currentLocation.getLatitude(), "", regionCode,
                    orderCode, typeFilterCode, keyword, "", pageIndex, pageSize, new WorkerCallback() {
                        @Override
                        public void onWorkersLoaded(
                                ArrayList<CompanyInfo> workers,
                                ArrayList<AdInfo> adInfos, String total) {
                            hideLoading(0);
                            shopAdapter.setItems(workers);
                            shopAdapter.notifyDataSetChanged();
                            shopList.setSelection(0);
                            refreshView.setEnablePullTorefresh(true);
                            if (pageNo != 1) {
                                shopList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shopList.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }
                            if (workers.size() >= pageSize) {
                                pageNo++;
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent
                                                .setVisibility(View.VISIBLE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            }
                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            // 广告
                            showAdBanner(adInfos);
                            finishRefresh();
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            hideLoading(0);
                            ToastUtils.showText(errMsg);
                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            refreshView.setEnablePullTorefresh(true);
                            footerContent.setVisibility(View.GONE);
                            finishRefresh();
                            loadingMore = false;
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading(0);
                            ToastUtils
                                    .showText(error
                                            .getMessage()
                                            .substring(
                                                    error.getMessage().indexOf(
                                                            ":") + 1));

                            if (shopAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.GONE);
                                noInternetLayout.setVisibility(View.VISIBLE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }
                            refreshView.setEnablePullTorefresh(true);
                            footerContent.setVisibility(View.GONE);
                            finishRefresh();
                            loadingMore = false;
                        }
                    });
        }
    }

    /**
     * 加载下一页店铺列表数据
     */
    private void loadNextShopPage(int pageIndex, int pageSize) {
        // Adds the requested page to the end of the list instead of replacing it. It leaves the
        // empty-state layouts, the ad and the pull switches as they are. Callers pass the field
        // pageNo, which the previous full page already moved on, so the request asks for the next
        // unseen page.
        if (keyword != null) {
            loadingMore = true;
            BossApi.getInstance().fetchShopList(FindShopActivity.this,
                    currentLocation.getLongitude(), currentLocation.getLatitude(), "", regionCode,
                    orderCode, typeFilterCode, keyword, "", pageIndex, pageSize, new WorkerCallback() {
                        @Override
                        public void onWorkersLoaded(
                                ArrayList<CompanyInfo> workers,
                                ArrayList<AdInfo> adInfos, String total) {
                            hideLoading(0);
                            shopAdapter.addItems(workers);
                            shopAdapter.notifyDataSetChanged();
                            refreshView.setEnablePullTorefresh(true);
                            // After rows are added, the list glides 600 px over 1000 ms, starting
                            // 500 ms after the update, which brings the new rows into view. pageNo
                            // is at least 2 here for any page after the first.
                            if (pageNo != 1) {
                                shopList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shopList.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }
                            if (workers.size() >= pageSize) {
                                pageNo++;
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent
                                                .setVisibility(View.VISIBLE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);
                                        loadingMore = false;
                                    }
                                }, 300);
                            }
                            finishRefresh();
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            hideLoading(0);
                            ToastUtils.showText(errMsg);
                            // A failure keeps the rows already loaded and only releases the
                            // loading flag. The footer keeps its visibility, so scrolling back to
                            // it tries the same page again.
                            finishRefresh();
                            loadingMore = false;
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading(0);
                            ToastUtils
                                    .showText(error
                                            .getMessage()
                                            .substring(
                                                    error.getMessage().indexOf(
                                                            ":") + 1));
                            finishRefresh();
                            loadingMore = false;
                        }
                    });
        }
    }

    /**
     * Pull-down resets to page 1 and replaces the list. Unlike onRefresh, it does not reload the
     * map.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        loadShopPage(pageNo, 10);
    }

    /**
     * Pull-up loads the page held in pageNo, the same page the scroll trigger would load.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadNextShopPage(pageNo, 10);
    }

    /**
     * Every list callback ends here to close the pull view's refresh state. The null check lets it
     * run before the view is bound.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * 加载热度搜索标签
     */
    public void loadHotKeywords() {
        // Replaces hotKeywords with the server list and rebuilds the single chip row. The hot
        // keyword block is shown only when the list is non-empty, and the list height is refitted
        // after layout. A failure reply keeps the previous keywords, and a network error only
        // hides the loading indicator.
        ApiLoader.getInstance().loadHotWords(FindShopActivity.this,
                new OrderCallback() {

                    @Override
                    public void onOrdersLoaded(ArrayList<HotKeyword> orders,
                                               String responseText) {
                        // The adapter reads this field every time it builds its row, so assigning
                        // the new list object and calling notifyDataSetChanged is enough.
                        hotKeywords = orders;
                        hotKeywordAdapter.notifyDataSetChanged();
                        if (hotKeywords.size() > 0) {
                            findViewById(R.id.ll_hot_keyword_layout)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_hot_keyword_layout)
                                    .setVisibility(View.GONE);
                        }
                        hotKeywordList.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.fitListHeight(hotKeywordList);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errMsg) {
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading(0);
                    }
                });
    }

    /**
     * 初始化分享配置
     */
    private void initShareConfig() {
        // 分享
        shareService.getConfig().setDefaultShareLocation(false);
        // 设置新浪SSO
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        // Set together with the Sina SSO handler; the Sina authorisation flow returns to this
        // callback address.
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        // 设置腾讯微博SSO
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 添加qq平台
        addQqPlatforms();
        // 添加微信平台
        addWechatPlatforms();
    }

    /**
     * 添加微信平台
     */
    private void addWechatPlatforms() {
        // 添加微信
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two handlers use the same credentials: one for chats and one switched to moments with
        // setToCircle(true). Each is registered with the share SDK on its own.
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 添加qq平台
     */
    private void addQqPlatforms() {
        // The same QQ credentials register both the QQ and the QZone handlers.
        new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
        new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
    }

    /**
     * 分享
     */
    public void share() {
        // Builds the content for each platform, then opens the share panel with a fixed platform
        // order plus two custom entries, SMS and copy link. Toasts from the SDK itself are
        // switched off so that only the toasts from onComplete appear.
        setShareContent();
        // 关闭系统级别的Toast提示
        shareService.getConfig().closeToast();

        // 排列分享平台的顺序
        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        // 添加短信
        addSmsPlatform();
        // 添加复制链接
        addCopyLinkPlatform();
        shareService.openShare(FindShopActivity.this, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                // Results from the WeChat platform show no toast. For every other platform, code
                // 200 counts as success, 40000 as cancelled, and any other code shows a failure
                // message with the code added.
                if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (eCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (eCode != 40000) {
                        String eMsg = getString(R.string.toast_share_failed)
                                + " : error code : " + eCode;
                        ToastUtils.showText(eMsg);
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    }
                }
            }
        });
    }

    /**
     * 添加短信连接
     */
    public void addSmsPlatform() {
        // The SMS entry opens the messaging app through an smsto: intent with no recipient. The
        // body is filled with the share text, the share link and the app signature, separated by
        // two spaces.
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG",
                getString(R.string.boss_invite_share_msg),
                R.drawable.boss_icon_share_msg);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity shareContent,
                                SocializeListeners.SnsPostListener arg1) {
                String smsText = getString(R.string.boss_share_shop_list_content);
                String shareLink = ApiConfig.SHARE_BASE_URL + "s";
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", smsText + "  " + shareLink
                        + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * 添加复制连接
     */
    public void addCopyLinkPlatform() {
        // Adds a copy-link entry to the share panel. It writes the share link to the clipboard and
        // shows a toast saying whether the copy worked.
        CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK",
                getString(R.string.boss_copy_link),
                R.drawable.boss_icon_share_link);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity arg0,
                                SocializeListeners.SnsPostListener arg1) {
                // Below API 11 only the android.text ClipboardManager exists, so it is used there,
                // and from 11 on the android.content one is used. Any exception shows the
                // copy-error toast.
                try {
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.SHARE_BASE_URL + "s");
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.SHARE_BASE_URL + "s");
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * All platforms share one title, one text, one link and one image. Sina and Tencent Weibo get
     * the app mention and the link inside the text. The other platforms get the link as a separate
     * target URL.
     */
    private void setShareContent() {
        String title = getString(R.string.boss_find_materials);
        String content = getString(R.string.boss_share_shop_list_content);
        String url = ApiConfig.SHARE_BASE_URL + "s";
        // The share image comes from ApiConfig.shareImageUrl, and its target is set to the same
        // share link as the text.
        UMImage image = new UMImage(this, ApiConfig.shareImageUrl);
        image.setTargetUrl(url);
        // 对所有
        shareService.setShareContent(content);
        if (image != null) {
            shareService.setShareImage(image);
        }
        // 新浪
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(title);
        sinaContent.setShareContent(content + "  "
                + getString(R.string.boss_at_app) + "  " + url);
        sinaContent.setShareImage(image);
        sinaContent.setTargetUrl(url);
        shareService.setShareMedia(sinaContent);
        // 微信
        WeiXinShareContent weXinShareContent = new WeiXinShareContent();
        weXinShareContent.setTitle(title);
        weXinShareContent.setShareContent(content);
        weXinShareContent.setShareMedia(image);
        weXinShareContent.setTargetUrl(url);
        shareService.setShareMedia(weXinShareContent);
        // 微信朋友圈
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setTitle(title);
        circleShareContent.setShareContent(content);
        circleShareContent.setShareMedia(image);
        circleShareContent.setTargetUrl(url);
        shareService.setShareMedia(circleShareContent);
        // QQ空间
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(content);
        qzone.setShareMedia(image);
        qzone.setTargetUrl(url);
        shareService.setShareMedia(qzone);
        // QQ
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(image);
        qqShareContent.setTargetUrl(url);
        shareService.setShareMedia(qqShareContent);
        // 腾讯微博
        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(title);
        tencentWbShareContent.setShareContent(content + "  "
                + getString(R.string.boss_at_app) + "  " + url);
        tencentWbShareContent.setTargetUrl(url);
        tencentWbShareContent.setShareMedia(image);
        shareService.setShareMedia(tencentWbShareContent);
    }

    /**
     * SSO logins return here. The handler registered for the request code finishes the
     * authorisation, and request codes with no handler are left alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 显示更多对话框
     */
    private void showMoreMenu(View view) {
        // The popup and its four items (messages, home, copy link, share) are built once and
        // reused. Focus, outside touch and the background are set again on every show. Each item
        // dismisses the popup before doing its own work.
        if (menuPopup == null) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (menuLayout == null) {
                menuLayout = (LinearLayout) mInflater.inflate(R.layout.popup_menu, null);
                LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView icon = (ImageView) itemLayout.findViewById(R.id.iv_icon);
                TextView content = (TextView) itemLayout.findViewById(R.id.tv_content);
                icon.setImageResource(R.drawable.boss_icon_tab_msg);
                content.setText(R.string.boss_message);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // A null or empty user id counts as logged out and leads to the login
                        // screen instead of the message centre.
                        if (SignedUrlBuilder.getUserId() == null
                                || SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(FindShopActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FindShopActivity.this, MessageCenterActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                menuLayout.addView(itemLayout);
                View border1 = new View(this);
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                blp.height = AppUtils.dpToPx(this, 1);
                border1.setLayoutParams(blp);
                border1.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(border1);

                LinearLayout itemLayout1 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView icon1 = (ImageView) itemLayout1.findViewById(R.id.iv_icon);
                TextView content1 = (TextView) itemLayout1.findViewById(R.id.tv_content);
                icon1.setImageResource(R.drawable.boss_icon_tab_home);
                content1.setText(R.string.boss_homepage);
                itemLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        AppUtils.goHome(FindShopActivity.this);
                    }
                });
                menuLayout.addView(itemLayout1);

                View border3 = new View(this);
                LinearLayout.LayoutParams blp3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                blp3.height = AppUtils.dpToPx(this, 1);
                border3.setLayoutParams(blp3);
                border3.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(border3);

                LinearLayout itemLayout3 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView icon3 = (ImageView) itemLayout3.findViewById(R.id.iv_icon);
                TextView content3 = (TextView) itemLayout3.findViewById(R.id.tv_content);
                icon3.setImageResource(R.drawable.boss_icon_tab_copy);
                content3.setText(R.string.boss_copy_link);
                itemLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        try {
                            // Copies the share link the same way as the share panel's copy-link
                            // entry, choosing the clipboard class by API level.
                            if (Build.VERSION.SDK_INT < 11) {
                                android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.SHARE_BASE_URL + "s");
                            } else {
                                android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                cmb.setText(ApiConfig.SHARE_BASE_URL + "s");
                            }
                            ToastUtils.showResId(R.string.toast_copy_complete);
                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });
                menuLayout.addView(itemLayout3);

                View border4 = new View(this);
                LinearLayout.LayoutParams blp4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                blp4.height = AppUtils.dpToPx(this, 1);
                border4.setLayoutParams(blp4);
                border4.setBackgroundResource(R.color.boss_black_text);
                menuLayout.addView(border4);

                LinearLayout itemLayout2 = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView icon2 = (ImageView) itemLayout2.findViewById(R.id.iv_icon);
                TextView content2 = (TextView) itemLayout2.findViewById(R.id.tv_content);
                icon2.setImageResource(R.drawable.boss_icon_tab_share);
                content2.setText(R.string.boss_share_to_friend);
                itemLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        share();
                    }
                });
                menuLayout.addView(itemLayout2);
            }
            menuPopup = new PopupWindow(this.menuLayout);
            getResources().getDisplayMetrics();
            // The width is fixed at 150 dp, and the height wraps the four items and their 1 dp
            // dividers.
            menuPopup.setWidth(AppUtils.dpToPx(this, 150));
            menuPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        // A non-null background is set together with outside touch so that a tap outside dismisses
        // the popup. On older platform versions, PopupWindow ignores outside touches when it has
        // no background.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.showAsDropDown(view, 0, 0);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 加载地图聚合数据
     */
    public void loadMapShops(final boolean forceLoad, final int zoom, final double westLongitude, final double
            southLatitude, final double eastLongitude, final double northLatitude, final int pageNo, final int pageSize) {
        // Loads the map clusters for a zoom and box, then the first page of the map list for the
        // same view. A call that is not forced returns early when the old and new zoom are both 6,
        // or both lie in 7 to 8. Below 9 the box is always -1, so such a request would repeat the
        // previous one. A forced call always loads. Example: settling from 7 to 8 skips the load,
        // from 8 to 9 loads.
        if (!forceLoad) {
            if (zoom == 6 && currentZoom == 6) {
                return;
            } else if (zoom >= 7 && zoom < 9) {
                if (currentZoom >= 7 && currentZoom < 9) {
                    return;
                }
            } else if (zoom >= 9 && zoom < 12) {
                if (currentZoom >= 9 && currentZoom < 12) {
                }
            } else if (zoom >= 12 && zoom < 16) {
                if (currentZoom >= 12 && currentZoom < 16) {
                }
            } else if (zoom >= 16 && zoom <= 17) {
                if (currentZoom >= 16 && currentZoom <= 17) {
                }
            }
        }

        // The parameters shadow the fields of the same name. They are copied into the fields here,
        // so onRefresh(), filter changes and map-list paging later reuse this zoom and bounding box.
        // Below zoom 9 the box is stored as four -1 values.
        currentZoom = zoom;
        this.westLongitude = westLongitude;
        this.southLatitude = southLatitude;
        this.eastLongitude = eastLongitude;
        this.northLatitude = northLatitude;
        // Both held map requests are cancelled, so a late reply for an older view cannot overwrite
        // the markers or the list for this one.
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }
        if (shopRequest != null) {
            shopRequest.cancel();
        }
        // The cluster request also sends the device fix along with the filters, the zoom and the
        // box.
        nearbyRequest = BossApi.getInstance().fetchShopClusters(this, currentLocation.getLongitude(), currentLocation.getLatitude(),
                regionCode, orderCode, typeFilterCode, keyword, zoom, westLongitude,
                southLatitude, eastLongitude, northLatitude, pageNo, pageSize, new ZoneCallback() {

                    @Override
                    public void onZonesLoaded(
                            ArrayList<ShopCluster> arrayList,
                            ArrayList<CompanyInfo> workers,
                            int total, String message) {
                        // On success the markers are redrawn, map paging restarts at page 1 and
                        // the list request follows, so the list always matches its clusters. The
                        // callback uses its captured zoom and box, not the fields.
                        updateMapMarkers(arrayList, workers, total);
                        mapPageNo = 1;
                        loadMapMarkers(zoom, westLongitude, southLatitude, eastLongitude, northLatitude, mapPageNo, 10);
                        nearbyRequest = null;
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.showText(message);
                        nearbyRequest = null;
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils
                                .showText(error
                                        .getMessage()
                                        .substring(
                                                error.getMessage().indexOf(
                                                        ":") + 1));
                        nearbyRequest = null;
                    }
                }

        );
    }

    /**
     * 加载地图店铺列表
     */
    public void loadMapMarkers(int zoom, double westLongitude, double southLatitude, double eastLongitude, double northLatitude, final int pageNo, int pageSize) {
        // Replaces the map data list with one page for the given view and updates the total label.
        // A full page moves mapPageNo on and shows the footer after 300 ms, which lets scrolling
        // load again; mapLoading is cleared at the same moment.
        if (shopRequest != null) {
            shopRequest.cancel();
        }
        mapLoading = true;
        shopRequest = BossApi.getInstance().loadShops(this, currentLocation.getLongitude(),
                currentLocation.getLatitude(), regionCode, orderCode, typeFilterCode, keyword, zoom, westLongitude,
                southLatitude, eastLongitude, northLatitude, pageNo, pageSize, new AreaCallback() {
                    @Override
                    public void onAreasLoaded(ArrayList<CompanyInfo> workers, int total, String message) {
                        // The total takes the place of % in the label, and a total of -1 or less
                        // shows as 0: 25 shows 25, while -1 shows 0.
                        totalNumText.setText(getString(R.string.boss_shop_total_num).replace("%", (total <= -1 ? 0 : total) + ""));
                        mapDataAdapter.setItems(workers);
                        mapDataAdapter.notifyDataSetChanged();
                        mapDataList.setSelection(0);
                        if (workers.size() >= pageSize) {
                            mapPageNo++;
                            mapFooterContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapFooterContent
                                            .setVisibility(View.VISIBLE);
                                    mapLoading = false;
                                }
                            }, 300);
                        } else {
                            mapFooterContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapFooterContent.setVisibility(View.GONE);
                                    mapLoading = false;
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.showText(message);
                        shopRequest = null;
                        mapLoading = false;
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils
                                .showText(error
                                        .getMessage()
                                        .substring(
                                                error.getMessage().indexOf(
                                                        ":") + 1));
                        shopRequest = null;
                        mapLoading = false;
                    }
                });
    }

    /**
     * 加载更多地图店铺列表
     */
    public void loadMoreMapMarkers(int zoom, double westLongitude, double southLatitude, double eastLongitude, double northLatitude, final int pageNo, int pageSize) {
        // Sends the same request as loadMapMarkers but adds the page to the end and keeps the
        // scroll position. It cancels any list request still running, the first-page one included.
        if (shopRequest != null) {
            shopRequest.cancel();
        }
        mapLoading = true;
        shopRequest = BossApi.getInstance().loadShops(this, currentLocation.getLongitude(),
                currentLocation.getLatitude(), regionCode, orderCode, typeFilterCode, keyword, zoom, westLongitude,
                southLatitude, eastLongitude, northLatitude, pageNo, pageSize, new AreaCallback() {
                    @Override
                    public void onAreasLoaded(ArrayList<CompanyInfo> workers, int total, String message) {
                        totalNumText.setText(getString(R.string.boss_shop_total_num).replace("%", (total <= -1 ? 0 : total) + ""));

                        // Adding to the end keeps the earlier pages. Only the total label is
                        // replaced, with the figure from this reply.
                        mapDataAdapter.addItems(workers);
                        mapDataAdapter.notifyDataSetChanged();
                        if (workers.size() >= pageSize) {
                            mapPageNo++;
                            mapFooterContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapFooterContent
                                            .setVisibility(View.VISIBLE);
                                    mapLoading = false;
                                }
                            }, 300);
                        } else {
                            mapFooterContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapFooterContent.setVisibility(View.GONE);
                                    mapLoading = false;
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.showText(message);
                        shopRequest = null;
                        mapLoading = false;
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils
                                .showText(error
                                        .getMessage()
                                        .substring(
                                                error.getMessage().indexOf(
                                                        ":") + 1));

                        shopRequest = null;
                        mapLoading = false;
                    }
                });
    }

    /**
     * Marker set by zoom: at 6, a single cluster carrying the total count; from 7 to 15, the
     * server's clusters; from 16, one marker per shop. The shop's latitude and longitude are
     * parsed from getLatitude() and getLongitude(). A total of -1 or less is shown as 0.
     */
    private void updateMapMarkers(ArrayList<ShopCluster> arrayList, ArrayList<CompanyInfo> workers, int total) {
        // Reads the field currentZoom, which loadMapShops set when it sent this request. Any newer
        // load cancels this request first, so the zoom here always matches the request that
        // returned.
        ArrayList<ShopCluster> clusters = new ArrayList<>();
        if (currentZoom == 6) {
            ShopCluster cluster = new ShopCluster();
            cluster.setNumber(total <= -1 ? 0 : total);
            cluster.setZoom(currentZoom);
            cluster.setLatitude(ApiConfig.DEFAULT_CENTER_LATITUDE);
            cluster.setLongitude(ApiConfig.DEFAULT_CENTER_LONGITUDE);
            clusters.add(cluster);
        } else if (currentZoom > 6 && currentZoom < 16) {
            clusters.addAll(arrayList);
        } else if (currentZoom >= 16) {
            for (int i = 0; i < workers.size(); i++) {
                CompanyInfo shop = workers.get(i);
                ShopCluster cluster = new ShopCluster();
                cluster.setZoom(currentZoom);
                cluster.setLatitude(AppUtils.toDouble(shop.getLatitude()));
                cluster.setLongitude(AppUtils.toDouble(shop.getLongitude()));
                cluster.setShop(shop);
                clusters.add(cluster);
            }
        }
        // The open info window survives a reload only if a marker with the same shop id and
        // exactly the same latitude and longitude is still present. Otherwise the window is closed
        // and the selection cleared.
        if (selectedMapItem != null) {
            boolean miss = true;
            for (int i = 0; i < clusters.size(); i++) {
                ShopCluster cluster = clusters.get(i);
                // Server clusters may have no shop, so getShop() is checked before its id is
                // compared.
                if (cluster.getShop() != null && cluster.getShop().getId() == selectedMapItem.getShop().getId()
                        && cluster.getLatitude() == selectedMapItem.getLatitude() && cluster.getLongitude() == selectedMapItem.getLongitude()) {
                    miss = false;
                }
            }
            if (miss && baiduMap != null) {
                baiduMap.hideInfoWindow();
                selectedMapItem = null;
            }
        }
        // From zoom 9 upward the manager updates the markers step by step and keeps those still
        // present. Below 9 it clears every marker and draws them all again.
        markerManager.refreshMarkers(clusters, currentZoom < 9 ? false : true);
    }

    /**
     * 展开地图列表
     */
    private void expandMapList() {
        // Slides the list panel up by 161 dp over 1500 ms at constant speed. The state flag and
        // the button text change 200 ms after the animation ends, and mapListAnimating stays true
        // until then.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_map_data_list_layout);
        final TextView actionText = (TextView) findViewById(R.id.tv_map_data_list_action);
        com.nineoldandroids.animation.ObjectAnimator moveAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(layout, "translationY", new float[]{0, -AppUtils.dpToPx(this, 161)});
        moveAnimation.setInterpolator(new LinearInterpolator());
        com.nineoldandroids.animation.AnimatorSet moveSetAnimation = new com.nineoldandroids.animation.AnimatorSet();
        moveSetAnimation.setDuration(1500);
        moveSetAnimation.play(moveAnimation);
        moveSetAnimation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                super.onAnimationStart(arg0);
                mapListAnimating = true;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                super.onAnimationEnd(arg0);
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionText.setText(R.string.boss_collapse_list);
                        mapListExpanded = true;
                        mapListAnimating = false;
                    }
                }, 200);
            }
        });
        moveSetAnimation.start();
    }

    /**
     * 收缩地图列表
     */
    private void collapseMapList() {
        // Reverse of expandMapList: moves from -161 dp back to 0 with the same timing and the same
        // 200 ms tail before the flags change.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_map_data_list_layout);
        final TextView actionText = (TextView) findViewById(R.id.tv_map_data_list_action);
        com.nineoldandroids.animation.ObjectAnimator moveAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(layout, "translationY", new float[]{-AppUtils.dpToPx(this, 161), 0});
        moveAnimation.setInterpolator(new LinearInterpolator());
        com.nineoldandroids.animation.AnimatorSet moveSetAnimation = new com.nineoldandroids.animation.AnimatorSet();
        moveSetAnimation.setDuration(1500);
        moveSetAnimation.play(moveAnimation);
        moveSetAnimation.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                super.onAnimationStart(arg0);
                mapListAnimating = true;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                super.onAnimationEnd(arg0);
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionText.setText(R.string.boss_expand_list);
                        mapListExpanded = false;
                        mapListAnimating = false;
                    }
                }, 200);
            }
        });
        moveSetAnimation.start();
    }

    /**
     * Required by the listener interface; this class issues no reverse geocode requests.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
    }

    /**
     * Clears every overlay on the map, then on success animates to the found point at geocodeZoom,
     * raised to at least 6. geocodeZoom was set by whichever caller started this lookup. A failed
     * or empty result only clears the map. mapMoved is reset 500 ms later so this move is not
     * counted as the user's.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoResult) {
        baiduMap.clear();
        if (geoResult == null || geoResult.error != SearchResult.ERRORNO.NO_ERROR) {
        } else {
            if (geoResult.getLocation() != null) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(geoResult.getLocation(),
                        geocodeZoom <= 6 ? 6 : geocodeZoom));
                mapDataList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapMoved = false;
                    }
                }, 500);
            }
        }
    }

    /**
     * Moves to the first suggestion that carries a point, with the same zoom rule as geocoding. A
     * null suggestion list only clears the map.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        baiduMap.clear();
        List<SuggestionResult.SuggestionInfo> suggestionInfos = res.getAllSuggestions();
        if (suggestionInfos == null) {
        } else {
            for (int i = 0; i < suggestionInfos.size(); i++) {
                if (suggestionInfos.get(i).pt != null) {
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(suggestionInfos.get(i).pt,
                            geocodeZoom <= 6 ? 6 : geocodeZoom));
                    mapDataList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapMoved = false;
                        }
                    }, 500);
                    break;
                }
            }
        }
    }

    /**
     * A tap on empty map closes the info window and clears the selection, so the next list tap on
     * that shop counts as a new selection.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
            selectedMapItem = null;
        }
    }

    /**
     * Map POI taps are not handled here, and false is returned for them.
     */
    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        return false;
    }

    /**
     * 定位接收
     */
    public class LocationReceiver implements BDLocationListener {

        /**
         * The first non-null location stops the client, is stored in currentLocation and reaches
         * the handler as msgLocated. Null callbacks are ignored, and the client keeps scanning
         * every second.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                stopLocation();
                currentLocation = location;
                sendEmptyMessage(msgLocated);
            }
        }

    }

    /**
     * 地图marker管理
     */
    public class ShopMarkerManager implements BaiduMap.OnMarkerClickListener {

        /**
         * This baiduMap shadows the activity's field and is given the same map. markers holds the
         * drawn overlays. currentItems and previousItems are the last two cluster lists, which let
         * step-by-step updates draw only new items.
         */
        BaiduMap baiduMap = null;
        List<Marker> markers = null;
        private ArrayList<ShopCluster> currentItems = new ArrayList<>();
        private ArrayList<ShopCluster> previousItems = new ArrayList<>();

        /**
         * 初始化marker管理类
         */
        public ShopMarkerManager(BaiduMap baiduMap) {
            // markers is always null when the constructor runs, so the check always creates the
            // list.
            this.baiduMap = baiduMap;
            if (markers == null) {
                markers = new ArrayList<>();
            }
        }

        /**
         * 刷新标记，isChange为true时只移除已不存在的标记
         */
        public void refreshMarkers(ArrayList<ShopCluster> items, boolean isChange) {
            // previousItems becomes a copy of the old list, and currentItems takes the new list
            // object itself. In step-by-step mode a marker stays only if its item is still
            // contained in the new list, using ShopCluster.equals; markers without extra info are
            // removed. In full mode every marker is removed. Then buildMarkerOptions adds overlays
            // for the new list.
            previousItems = new ArrayList<>();
            previousItems.addAll(currentItems);
            this.currentItems = items;
            if (this.baiduMap != null) {
                if (isChange) {
                    Iterator<Marker> markerIterator = markers.iterator();
                    while (markerIterator.hasNext()) {
                        Marker marker = markerIterator.next();
                        if (marker.getExtraInfo() != null) {
                            ShopCluster item = (ShopCluster) marker.getExtraInfo().getSerializable("info");
                            if (!currentItems.contains(item)) {
                                marker.remove();
                                markerIterator.remove();
                            }
                        } else {
                            marker.remove();
                            markerIterator.remove();
                        }
                    }
                } else {
                    for (Marker marker : markers) {
                        marker.remove();
                    }
                    markers.clear();
                }
                // Each overlay is cast to Marker and kept, so the next refresh can remove it.
                List<MarkerOptions> markerOptions = buildMarkerOptions(isChange);
                if (markerOptions != null) {
                    for (MarkerOptions markerOption : markerOptions) {
                        markers.add((Marker) this.baiduMap.addOverlay(markerOption));
                    }
                }
            }
        }

        /**
         * 生成标记选项
         */
        public List<MarkerOptions> buildMarkerOptions(boolean isChange) {
            // In full mode it returns options for every item. In step-by-step mode it returns only
            // items missing from previousItems, which, together with the removal loop, avoids
            // drawing unchanged markers twice. Every marker carries its item under the key info so
            // a click can read it back.
            if (currentItems == null) {
                return null;
            } else {
                List<MarkerOptions> markerOptions = new ArrayList<>();
                for (int i = 0; i < currentItems.size(); i++) {
                    ShopCluster item = currentItems.get(i);
                    if (!isChange || !previousItems.contains(item)) {
                        // item.getZoom() is the zoom the item was built for, not the live map
                        // zoom. Below 16 a count bubble is drawn from a layout; from 16 a fixed
                        // pin image is used.
                        if (item.getZoom() < 16) {
                            View view = getLayoutInflater().inflate(R.layout.view_map_marker, null);
                            TextView text = (TextView) view.findViewById(R.id.tv_num);
                            text.setText(item.getNumber() + "");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", item);
                            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(item.getLatitude(), item.
                                    getLongitude())).icon(BitmapDescriptorFactory.fromView(view)).zIndex(9).draggable(false).extraInfo(bundle);
                            markerOption.animateType(MarkerOptions.MarkerAnimateType.none);
                            markerOptions.add(markerOption);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", item);
                            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(item.getLatitude(), item.
                                    getLongitude())).icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_gcoding)).zIndex(9).draggable(false).extraInfo(bundle);
                            markerOption.animateType(MarkerOptions.MarkerAnimateType.none);
                            markerOptions.add(markerOption);
                        }
                    }
                }
                return markerOptions;
            }
        }

        /**
         * A cluster click zooms one band in, centred on the cluster: 6 goes to 7, 7 and 8 go to
         * 10, 9 to 11 go to 13, and 12 to 15 go to 16, where shops appear as pins. A pin click
         * selects the shop, shows its info window 50 px above it and centres the map without
         * changing the zoom. It returns true in every case, consuming the click.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.getExtraInfo() != null) {
                // The item is read back from the marker's bundle, so its zoom is the one the
                // marker was drawn for.
                ShopCluster item = (ShopCluster) marker.getExtraInfo().getSerializable("info");
                int zoom = item.getZoom();
                LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                if (zoom < 16) {
                    if (zoom == 6) {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 7));
                    } else if (zoom >= 7 && zoom < 9) {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 10));
                    } else if (zoom >= 9 && zoom < 12) {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 13));
                    } else if (zoom >= 12 && zoom < 16) {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                } else {
                    // The selection is the marker's own item, so its coordinates match the marker
                    // exactly and pass the same-position check in updateMapMarkers on the next
                    // reload.
                    selectedMapItem = item;
                    final CompanyInfo shop = item.getShop();
                    View windowView = getLayoutInflater().inflate(R.layout.view_map_marker_window, null);
                    MTextView nameText = (MTextView) windowView.findViewById(R.id.tv_title);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                    lp.width = AppUtils.dpToPx(FindShopActivity.this, 150);
                    nameText.setLayoutParams(lp);
                    nameText.setMText(shop.getName() + "");
                    LinearLayout pane = (LinearLayout) windowView.findViewById(R.id.ll_content);
                    RelativeLayout.LayoutParams paneParams = (RelativeLayout.LayoutParams) pane.getLayoutParams();
                    paneParams.width = AppUtils.dpToPx(FindShopActivity.this, 150);
                    pane.setLayoutParams(paneParams);

                    TextView tagText = (TextView) windowView.findViewById(R.id.tv_tag);
                    tagText.setText(shop.getTag() + "");

                    TextView disText = (TextView) windowView.findViewById(R.id.tv_dis);
                    disText.setText(shop.getDistance() + "");

                    windowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FindShopActivity.this, ShopDetailActivity.class);
                            intent.putExtra("shopid", shop.getId());
                            startActivity(intent);
                        }
                    });
                    baiduMap.showInfoWindow(new InfoWindow(windowView, latLng, -50));
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                }
            }
            return true;
        }
    }
}
