/*
 * Shows a searchable, filterable and paged list of job postings, and builds the screen only after
 * a device location fix arrives. Each incoming intent passes through parseIntent, which reads the
 * region codes and starts Baidu location polling with a 10-second timeout message.
 * LocationReceiver stores the first fix and posts locationOkWhat, and handleMessage then stops
 * polling and calls initViews, which wires the views, restores search history and requests page
 * one. The region, work-type and order pickers and the search box all write shared fields:
 * selectedCityCode, selectedWorkType, selectedOrder and searchKeyword. Every fetch sends these
 * fields with pageIndex, and any change to them resets pageIndex to 1 and reloads. At most one
 * picker fragment is held open in fl_picker at a time, and pickerAnimating blocks input for 500 ms
 * after each open or close.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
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
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.OrderCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.HotKeyword;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.ui.adapter.ChooseAdapter;
import com.altaro.boss.ui.adapter.FilterItemAdapter;
import com.altaro.boss.ui.adapter.SortOrderAdapter;
import com.altaro.boss.ui.adapter.WorkListAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.FlexboxLayout;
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

import java.util.ArrayList;

/**
 * Acts as its own click listener and as both refresh listeners of the pull-to-refresh view, so
 * onClick, onHeaderRefresh and onFooterRefresh dispatch on view identity rather than on separate
 * listener objects.
 */
public class FindWorkActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Both pull gestures start disabled in initViews and are enabled again only after a work-list
     * response, so a pull cannot start a second request while one is running.
     */
    PullToRefreshView pullToRefreshView;

    /**
     * Inflated once by addListHeaderAndFooter and shown as the list's first row; it holds the ad
     * banner that showAd fills from each response.
     */
    View headerView;
    View footerView;

    /**
     * Its visibility is the "more pages exist" flag: the scroll listener requests the next page
     * only while it is VISIBLE, and each success sets it from the size of the returned page.
     */
    LinearLayout footerContent;

    /**
     * Sized to the screen width with a 5:16 height plus 10 dp, and hidden when a response carries
     * no ads.
     */
    LinearLayout adLayout;
    ImageView adImage;

    /**
     * Created lazily on the first startLocation and reused by later starts; stopped in
     * stopLocation and again in onDestroy.
     */
    LocationClient locationClient;

    /**
     * Shown once the list has scrolled past its second row, and scrolls the list back to the top
     * when tapped.
     */
    ImageView moveToTopButton;

    /**
     * Built on the first showMenu call and reused afterwards; menuView keeps the four inflated
     * menu rows for the same reason.
     */
    private PopupWindow popupWindow;
    private LinearLayout menuView;

    // no item 布局
    private RelativeLayout noItemLayout;// 无数据布局
    private LinearLayout noContentLayout; // 加载成功，无数据
    private LinearLayout noInternetLayout; // 加载失败，无网络

    /**
     * Its focus state drives the search panel: gaining focus shows history, the shadow and the
     * confirm button, and losing it hides them again.
     */
    EditText searchEdit;

    /**
     * Holds exactly one row whose flex layout carries one chip per search history entry.
     */
    ListView historyListView;
    BaseAdapter historyAdapter;

    /**
     * Uses the same single-row, chip-per-entry layout as the history list, but fed from
     * hotKeywords.
     */
    ListView hotKeywordListView;
    BaseAdapter hotKeywordAdapter;

    /**
     * Shows one header (the ad) and one footer (load more) around the adapter rows, so adapter
     * positions differ from list positions by the header count.
     */
    ListView workListView;
    WorkListAdapter workAdapter;

    /**
     * The three location-picker column adapters are created in initViews and reused by every
     * picker opening; their item lists are replaced each time.
     */
    FilterItemAdapter provinceAdapter;
    FilterItemAdapter cityAdapter;
    FilterItemAdapter districtAdapter;

    /**
     * First and second columns of the work-type picker; column one includes a synthetic "no limit"
     * entry at index 0.
     */
    ChooseAdapter workTypeAdapter;
    ChooseAdapter workSubTypeAdapter;

    /**
     * Its indices 0 to 4 map to the default order ("") and the four ApiConfig order keys, in the
     * same order in showOrderPicker and in its listener.
     */
    SortOrderAdapter orderAdapter;

    /**
     * Kept most recent first with at most 20 entries, and persisted as a ";"-joined string under
     * config key 8 each time it changes.
     */
    ArrayList<String> searchHistory = new ArrayList<String>();
    /**
     * Starts empty, so the first page is requested with no keyword; search refetches only when the
     * new keyword differs from this value.
     */
    String searchKeyword = new String();

    /**
     * Replaced wholesale by each successful loadHotKeywords; the hot keyword adapter reads it on
     * every redraw.
     */
    ArrayList<HotKeyword> hotKeywords = new ArrayList<HotKeyword>();

    /**
     * Makes the hot keyword list remeasure its height only on the first time the search box gains
     * focus.
     */
    boolean firstLoad = true;

    /**
     * The page number the next fetch will request. Any filter or keyword change resets it to 1,
     * and a response raises it only when the returned page is full.
     */
    int pageIndex = 1;

    /**
     * At most one of the three is non-null: opening a picker clears all three references before
     * setting its own, and closing sets its own back to null, so non-null means that picker is
     * showing.
     */
    private PickerFragment locationPicker = null;
    private PickerFragment typePicker = null;
    private PickerFragment orderPicker = null;

    /**
     * Region codes of the current location-picker selection; parseIntent may overwrite these
     * defaults, and an empty city or district code means that level is not chosen.
     */
    String provinceCode = "350000";
    String cityCode = "350200";
    String districtCode = "350200";
    String typeCode = "";
    String subTypeCode = "";

    /**
     * The region code actually sent to the server, which is the deepest non-empty level of the
     * selection.
     */
    String selectedCityCode = "350200";
    /**
     * The work-type code sent to the server; "" means no type filter.
     */
    String selectedWorkType = "";
    /**
     * The sort key sent to the server: either "" for the default order or one of the four
     * ApiConfig order keys.
     */
    String selectedOrder = "";

    /**
     * Set to true for 500 ms after each picker open or close; tab taps, the back key and the
     * top-left button ignore picker actions while it is set.
     */
    boolean pickerAnimating = false;

    /**
     * The social share controller configured in initShare and used by share; its listeners are
     * cleared in onDestroy.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * Set to true when a fetch starts, and cleared on failure or 300 ms after success. The scroll
     * listener checks it so the same page is not requested twice.
     */
    boolean loading = false;

    LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * Stays null until the first fix arrives. loadWorks does nothing while it is null, which is
     * why the screen is built only after a fix.
     */
    BDLocation currentLocation = null;

    /**
     * Handler message codes used by handleMessage.
     */
    private int locationOkWhat = 0;
    /**
     * Posted by startLocation with a 10-second delay. handleMessage then only stops polling, so
     * when no fix has arrived initViews is not called.
     */
    private int locationTimeoutWhat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the content layout, window setup and share setup happen here. The list and its
        // controls are wired later in initViews, once a location fix exists.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_find_work);

        AppUtils.setupWindow(this);

        setInterceptTouch(false);

        // Share platforms are registered before any location work starts, so the overflow menu's
        // share entry is ready whenever the menu becomes reachable.
        initShare();

        // The launch intent goes through the same path as later intents, and that path also starts
        // location polling.
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity re-reads the region codes and polls again, and the next fix runs
        // initViews again.
        parseIntent(intent);
    }

    /**
     * Copies the three region codes from the extras keyed "first", "second" and "third", and then
     * restarts location polling. When there are no extras, the current codes are kept unchanged.
     */
    private void parseIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // A missing key falls back to the field's default code, but a present empty string is
            // kept, which marks that level as not chosen.
            provinceCode = bundle.getString("first") != null ? bundle.getString("first") : "350000";
            cityCode = bundle.getString("second") != null ? bundle.getString("second") : "350200";
            districtCode = bundle.getString("third") != null ? bundle.getString("third") : "350200";

            // Picks the deepest chosen level. For example, second = "350200" and third = "" give
            // selectedCityCode = "350200", while a non-empty third value would be used as is.
            selectedCityCode = "".equals(districtCode) ? cityCode : districtCode;
        }

        // Polling starts on every intent, whether or not it had extras, because the screen is
        // built only after a fix.
        startLocation();
    }

    // 初始化界面
    private void initViews() {

        // 左上角图标
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        // 搜索按钮
        findViewById(R.id.rl_confirm_search).setOnClickListener(this);

        // Top-right overflow button; the focus listener hides it while the search panel is open
        // and shows the confirm-search button in its place.
        findViewById(R.id.rl_overflow).setOnClickListener(this);

        // 阴影框
        findViewById(R.id.v_shadow).setOnClickListener(this);

        // Hidden at start; the list's scroll listener toggles it.
        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);

        // Pulling stays off until the first response arrives, because refreshWorks and
        // loadMoreWorks read currentLocation and list state that only exist after the first load.
        pullToRefreshView.setEnablePullTorefresh(false);
        pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // 刷新热门关键字
        findViewById(R.id.ll_refresh_hot_keyword).setOnClickListener(this);
        // 清空历史记录
        findViewById(R.id.ll_delete_history).setOnClickListener(this);

        // 搜索框
        searchEdit = (EditText) findViewById(R.id.et_search);

        // 搜索框点击搜索监听事件
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Defaults to consuming the key, and is flipped to false for any key this listener
                // does not handle.
                boolean nRet = true;

                // The search fires once, when Enter or numpad Enter is released.
                // Returning false lets every other key reach the EditText.
                if ((event.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                    AppUtils.hideKeyboard(searchEdit);

                    // Trimmed so that surrounding spaces neither create separate history entries
                    // nor defeat the same-keyword check in search.
                    String keyword = searchEdit.getText().toString().trim();

                    search(keyword);
                } else {
                    nRet = false;
                }

                return nRet;
            }
        });

        // 搜索框焦点改变监听事件
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                ((RelativeLayout) findViewById(R.id.rl_history)).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                // The shadow is shared with the pickers: it is visible while either the search
                // panel or a picker is open, and the top-left button and back key check it for
                // that reason.
                findViewById(R.id.v_shadow).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                findViewById(R.id.rl_confirm_search).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                findViewById(R.id.rl_overflow).setVisibility(hasFocus ? View.GONE : View.VISIBLE); // 右上角图标

                if (hasFocus) {
                    // Opening the search panel closes any open picker, so the two overlays never
                    // show together.
                    dismissPickers(); // 搜索框获得焦点，则取消三个选择器

                    // The hot keyword list was measured while the panel was hidden, so on the
                    // first focus its height is set again 50 ms after the panel becomes visible.
                    if (firstLoad) {
                        hotKeywordListView.postDelayed(new Runnable() {
                            public void run() {
                                AppUtils.setListHeightByChildren(hotKeywordListView);
                                firstLoad = false;
                            }
                        }, 50);
                    }

                } else {
                    // Losing focus also hides the soft keyboard, so every path that clears focus
                    // (search, back, shadow tap) dismisses it.
                    AppUtils.hideKeyboard(searchEdit);
                }
            }
        });

        // 历史搜索

        searchHistory.clear();
        // Restores history saved under config key 8 as a ";"-joined string. For example, "b;a;c"
        // becomes [b, a, c], and null or "" leaves the list empty.
        String history = ConfigStore.getInstance(this).getConfig(8);
        if (history != null && !history.equals("")) {
            String temp[] = history.split(";");

            for (String keyword : temp) {
                searchHistory.add(keyword);
            }
        }


        // 热门搜索
        hotKeywordListView = (ListView) findViewById(R.id.list_hot_keyword);
        // Reports a single row and rebuilds every chip on each getView, so notifyDataSetChanged
        // after hotKeywords changes redraws the whole keyword set.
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
                // The recycled view is ignored and a fresh row is inflated each time, which is why
                // the flex layout is emptied and refilled on every call.
                convertView = LayoutInflater.from(FindWorkActivity.this).inflate(R.layout.item_list_search, parent, false);

                FlexboxLayout layout = (FlexboxLayout) convertView.findViewById(R.id.flex_item_layout);
                layout.removeAllViews();

                for (int i = 0; i < hotKeywords.size(); i++) {
                    HotKeyword hotKeyword = hotKeywords.get(i);

                    TextView text = new TextView(FindWorkActivity.this);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, AppUtils.dpToPx(FindWorkActivity.this, 5), AppUtils.dpToPx(FindWorkActivity.this, 5), 0);
                    // Four chips fit per line: the width is a quarter of the screen width less 35
                    // dp. For example, a 1080 px screen where 35 dp is 105 px gives (1080 - 105) /
                    // 4 = 243 px per chip.
                    params.width = (AppUtils.getScreenWidth(FindWorkActivity.this) - AppUtils.dpToPx(FindWorkActivity.this, 35)) / 4;
                    params.flexGrow = 0;
                    text.setLayoutParams(params);
                    text.setTextSize(12);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(getResources().getColorStateList(R.color.boss_dark_text2));
                    text.setBackgroundResource(R.drawable.boss_type_button_bg_normal);
                    text.setText(hotKeyword.getKeyword());

                    // The loop index is copied into a final local because the anonymous click
                    // listener can only capture effectively final values.
                    final int keywordIndex = i;

                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyword is read from hotKeywords when the chip is tapped, not
                            // when it was drawn.
                            HotKeyword temp3 = hotKeywords.get(keywordIndex);

                            // The box is filled before the search, so the text shown matches the
                            // keyword that search records and sends.
                            searchEdit.setText(temp3.getKeyword());

                            search(temp3.getKeyword());
                        }
                    });

                    layout.addView(text);
                }

                return convertView;
            }
        };

        hotKeywordListView.setAdapter(hotKeywordAdapter);
        // Posted so the height is set from the list's children only after the row has been laid
        // out and has a measured size.
        hotKeywordListView.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.setListHeightByChildren(hotKeywordListView);
            }
        });

        // 历史记录
        historyListView = (ListView) findViewById(R.id.list_history);
        // Same single-row chip adapter as the hot keywords, but backed by searchHistory, which
        // search and the clear button update before calling notifyDataSetChanged.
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
                convertView = LayoutInflater.from(FindWorkActivity.this).inflate(R.layout.item_list_search, parent, false);

                FlexboxLayout layout = (FlexboxLayout) convertView.findViewById(R.id.flex_item_layout);
                layout.removeAllViews();

                // Chips follow searchHistory order, so the most recent keyword is drawn first.
                for (int i = 0; i < searchHistory.size(); i++) {
                    String temp = searchHistory.get(i);

                    TextView text = new TextView(FindWorkActivity.this);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, AppUtils.dpToPx(FindWorkActivity.this, 5), AppUtils.dpToPx(FindWorkActivity.this, 5), 0);
                    params.width = (AppUtils.getScreenWidth(FindWorkActivity.this) - AppUtils.dpToPx(FindWorkActivity.this, 35)) / 4;
                    params.flexGrow = 0;
                    text.setLayoutParams(params);
                    text.setTextSize(12);
                    text.setEllipsize(TextUtils.TruncateAt.END);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(getResources().getColorStateList(R.color.boss_dark_text2));
                    text.setBackgroundResource(R.drawable.boss_type_button_bg_normal);

                    text.setText(temp);

                    final int historyIndex = i;

                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the entry at tap time and searches it; search moves it to the
                            // front of the history if it is not already first.
                            String temp = searchHistory.get(historyIndex);
                            searchEdit.setText(temp);

                            search(temp);
                        }
                    });

                    layout.addView(text);
                }
                return convertView;
            }
        };

        historyListView.setAdapter(historyAdapter);
        // Measured after layout for the same reason as the hot keyword list.
        historyListView.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.setListHeightByChildren(historyListView);
            }
        });

        // 三个选项
        findViewById(R.id.rl_tab_location).setOnClickListener(this);
        // The three filter tabs each toggle their own picker; see onClick for the pickerAnimating
        // guard.
        findViewById(R.id.rl_tab_type).setOnClickListener(this);
        findViewById(R.id.rl_tab_order).setOnClickListener(this);

        // 列表

        workAdapter = new WorkListAdapter(this);

        // initViews can run once per location fix, so the header and footer are added only while
        // the list has none, which avoids stacking duplicates on repeated runs.
        workListView = (ListView) findViewById(R.id.list_find_work);
        if (workListView.getHeaderViewsCount() == 0) {
            addListHeaderAndFooter();
        }
        workListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the ad header, so the button appears once the first visible row is
                // the second work item or later.
                if (firstVisibleItem > 1) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }

                // The last list position is the footer. For example, 10 items plus header and
                // footer give a count of 12, and the footer is visible when the last visible
                // position is 11.
                if (workListView.getLastVisiblePosition() == workListView.getCount() - 1) {
                    // The footer content is visible only after a full page, and loading guards
                    // against firing again while the previous request is running, since onScroll
                    // is called many times per scroll.
                    if (footerContent.getVisibility() == View.VISIBLE && !loading) {
                        loadMoreWorks(pageIndex, 10);
                    }
                }
            }
        });

        workListView.setAdapter(workAdapter);
        workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header, so the header count is subtracted. For
                // example, with one header, tapping position 3 opens item 2, and taps on the
                // header or footer fall outside the range and are ignored.
                int itemIndex = position - workListView.getHeaderViewsCount();
                if (itemIndex < 0 || itemIndex >= workAdapter.getItems().size()) {
                    return;
                }
                WorkItem workItem = workAdapter.getItems().get(itemIndex);

                Intent intent = new Intent(FindWorkActivity.this, WorkDetailActivity.class);
                intent.putExtra("workid", workItem.getId());
                startActivity(intent);
            }
        });

        // The reserve button in a row opens the same detail screen as tapping the row itself,
        // passing the work's id under "workid".
        workAdapter.setListener(new WorkListAdapter.OnReserveClickListener() {
            @Override
            public void onReserve(WorkItem workItem, int position) {
                Intent intent = new Intent(FindWorkActivity.this, WorkDetailActivity.class);
                intent.putExtra("workid", workItem.getId());
                startActivity(intent);
            }
        });

        // 选择器部分

        provinceAdapter = new FilterItemAdapter(this);
        // Column adapters are configured per level with 1, 2 and 3, and the work-type column
        // adapters with 1 and 2, once here; every picker opening reuses them.
        provinceAdapter.setAllLimit(1);

        cityAdapter = new FilterItemAdapter(this);
        cityAdapter.setAllLimit(2);

        districtAdapter = new FilterItemAdapter(this);
        districtAdapter.setAllLimit(3);

        workTypeAdapter = new ChooseAdapter(this);
        workTypeAdapter.setThreshold(1);
        workSubTypeAdapter = new ChooseAdapter(this);
        workSubTypeAdapter.setThreshold(2);

        // The order adapter's items are not set here; only its selected index changes when the
        // order picker opens or an order is tapped.
        orderAdapter = new SortOrderAdapter(this);

        // 初始化tab的名称

        Region2 region = XzqhDao.getInstance(this).queryByDm(selectedCityCode);

        // The location tab shows the region found for selectedCityCode, and falls back to a fixed
        // string resource when the lookup returns null.
        if (region != null) {
            ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());
        } else {
            ((TextView) findViewById(R.id.tv_tab_location)).setText(R.string.boss_city_xiamen);
        }

        ((TextView) findViewById(R.id.tv_tab_type)).setText(R.string.boss_work_type);
        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_normal);

        // Runs now because currentLocation has just been set by the receiver, so loadWorks passes
        // its null check.
        pageIndex = 1;
        loadWorks(pageIndex, 10);

        // Hot keywords are fetched separately from the work list; failures there affect only the
        // keyword section.
        loadHotKeywords();
    }


    /**
     * Inflates the ad header and load-more footer, sizes the ad area, and attaches both to the
     * work list. This happens before the adapter is set in initViews, which older platform
     * versions require.
     */
    private void addListHeaderAndFooter() {
        headerView = getLayoutInflater().inflate(R.layout.header_find_top_ad, null);
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);

        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // Hidden until a response returns a full page, which keeps the scroll listener from
        // requesting page two before page one is known.
        footerContent.setVisibility(View.GONE);

        adLayout = (LinearLayout) headerView.findViewById(R.id.ll_ad);
        adImage = (ImageView) headerView.findViewById(R.id.iv_ad);

        int screenW = AppUtils.getScreenWidth(this);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        para.width = screenW;
        // Height is 5/16 of the width plus 10 dp. For example, a width of 1080 px gives 1080 * 5 /
        // 16 = 337 px, plus 10 dp in pixels.
        para.height = para.width * 5 / 16 + AppUtils.dpToPx(this, 10);
        adLayout.setLayoutParams(para);


        workListView.addHeaderView(headerView);
        workListView.addFooterView(footerView);
    }

    /**
     * Shows only the first ad of the list and links the whole header area to it; a null or empty
     * list hides the ad area.
     */
    private void showAd(final ArrayList<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);

            // The image path is passed through FrescoHelper.resolvePath before display, so
            // relative paths from the server can be shown.
            ImageLoaderHelper.displayImage(adImage, FrescoHelper.resolvePath(ads.get(0).getImageUrl()));

            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler reads the ads list captured for this call, so a later
                    // response re-registers the handler with its own list.
                    AppUtils.openAdLink(FindWorkActivity.this, ads.get(0).getLink());
                }
            });
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    // 开始定位
    private void startLocation() {
        // The loading overlay stays up until a work-list response calls hideLoading.
        showLoading();

        // Created only once: later starts reuse the same client and options. The option requests
        // bd09ll coordinates and a 1000 ms scan span, so fixes are polled every second until
        // stopped.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());

            LocationClientOption locationOption = new LocationClientOption();
            locationOption.setCoorType("bd09ll");
            locationOption.setScanSpan(1000);

            locationClient.setLocOption(locationOption);
        }

        if (locationReceiver == null) {
            locationReceiver = new LocationReceiver();
        }

        // Registered on every start because stopLocation unregisters the receiver; without this a
        // restarted client would deliver fixes to no listener.
        locationClient.registerLocationListener(locationReceiver);

        // Cleared so that a fix left over from an earlier start cannot make handleMessage build
        // the screen.
        currentLocation = null;
        locationClient.start();

        // The timeout fires 10 seconds after this start even if a fix arrived sooner;
        // handleMessage then only calls stopLocation again.
        sendMessageDelayed(locationTimeoutWhat, 10000);
    }

    @Override
    public void onRefresh() {
        // Restarting from page one replaces the list rather than appending to it.
        pageIndex = 1;
        loadWorks(pageIndex, 10);
    }

    /**
     * Handles the two location messages. Both stop polling, but only the fix message builds the
     * screen, and only if a fix was actually stored.
     */
    @Override
    protected void handleMessage(Message message) {
        if (message.what == locationOkWhat) {
            stopLocation();

            // If no fix is stored when this runs, initViews is not called.
            if (currentLocation != null) {
                initViews();
            }
        } else if (message.what == locationTimeoutWhat) {
            stopLocation();
        }
    }

    @Override
    protected String getPageName() {
        return "FindWorkActivity";
    }

    @Override
    public void onClick(View v) {
        // The top-left button acts as "close overlay" while the shadow is showing and as "leave
        // screen" otherwise; during picker animations it does nothing.
        if (v.getId() == R.id.rl_top_left_icon) {
            if (!pickerAnimating) {
                if (findViewById(R.id.v_shadow).getVisibility() == View.VISIBLE) {
                    // 选择器弹出阴影框显示，则取消选择器
                    dismissPickers();

                    // 搜索框失去焦点
                    searchEdit.requestFocus();
                    // clearFocus only acts on a focused view, so focus is taken first and then
                    // dropped. This fires the focus listener that hides the search panel and the
                    // keyboard.
                    searchEdit.clearFocus();

                } else {
                    // 无阴影框,无弹出,直接销毁当前页面
                    finish();
                }

            }
        } else if (v.getId() == R.id.rl_confirm_search) {
            search(searchEdit.getText().toString().trim());

        } else if (v.getId() == R.id.rl_overflow) {
            showMenu(v);

        } else if (v.getId() == R.id.iv_move_to_top) {
            // Posted so the smooth scroll starts from the list's next frame, after any pending
            // layout.
            workListView.post(new Runnable() {
                @Override
                public void run() {
                    workListView.smoothScrollToPosition(0);
                }
            });

        } else if (v.getId() == R.id.ll_refresh_hot_keyword) {
            loadHotKeywords();

        } else if (v.getId() == R.id.ll_delete_history) {
            // Clears the history in memory and on disk: the adapter is redrawn, the list
            // re-measured, and "" stored under key 8 so nothing is restored next time.
            searchHistory.clear();
            historyAdapter.notifyDataSetChanged();

            historyListView.post(new Runnable() {
                public void run() {
                    AppUtils.setListHeightByChildren(historyListView);
                }
            });

            ConfigStore.getInstance(this).saveConfig(8, "");

        } else if (v.getId() == R.id.rl_tab_location) {
            // Each tab toggles its picker; taps during the 500 ms animation window are dropped so
            // a half-played transition is not reversed mid-way.
            if (!pickerAnimating) {
                showLocationPicker();
            }

        } else if (v.getId() == R.id.rl_tab_type) {
            if (!pickerAnimating) {
                showTypePicker();
            }

        } else if (v.getId() == R.id.rl_tab_order) {
            if (!pickerAnimating) {
                showOrderPicker();
            }

        } else if (v.getId() == R.id.v_shadow) {
            // A shadow tap always drops the search focus, but closes a picker only when no picker
            // animation is running.
            searchEdit.requestFocus();
            searchEdit.clearFocus();
            if (!pickerAnimating) {
                dismissPickers();
            }
        }
    }

    /**
     * Toggles the region picker. When it is closed, this builds a three-column picker preselected
     * from the current codes and replaces whatever picker occupies fl_picker. When it is open,
     * this slides it out and hides the container after the animation.
     */
    public void showLocationPicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);

        // Set before the transaction so tab, back and shadow taps during the 500 ms slide are
        // ignored; the delayed runnable clears it.
        pickerAnimating = true;

        findViewById(R.id.fl_picker).postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerAnimating = false;
            }
        }, 500);

        // The replace transaction removes whichever picker currently fills fl_picker, so all three
        // references are cleared to keep only the new one non-null.
        if (locationPicker == null) {
            locationPicker = null;
            typePicker = null;
            orderPicker = null;

            findViewById(R.id.fl_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);

            locationPicker = PickerFragment.newInstance();

            // 设置省份
            ArrayList<Region2> provinceItems = XzqhDao.getInstance(this).queryByRank(1);
            // Index 0 is preselected first, so when provinceCode matches no province the picker
            // still shows a valid selection.
            provinceAdapter.setItems(provinceItems);
            provinceAdapter.setSelectedIndex(0);
            locationPicker.setFirstIndex(0);
            provinceAdapter.notifyDataSetChanged();
            locationPicker.setFirstAdapter(provinceAdapter);

            Region2 selectedRegion = null;

            // Scans all provinces for provinceCode; a match moves the selection there and keeps
            // that region to prepend to the city column.
            if (provinceCode != null) {
                for (int i = 0; i < provinceItems.size(); i++) {
                    if (provinceItems.get(i).getDm().equals(provinceCode)) {
                        provinceAdapter.setSelectedIndex(i);
                        locationPicker.setFirstIndex(i);
                        provinceAdapter.notifyDataSetChanged();

                        selectedRegion = provinceItems.get(i);

                        locationPicker.selectFirstColumn();
                    }
                }
            }

            // 设置地级市
            if (cityCode != null && !cityCode.equals("")) {
                // The city column is built only when a city is chosen. It holds the cities under
                // provinceCode, with the matched province inserted as entry 0.
                ArrayList<Region2> cityItems = XzqhDao.getInstance(this).queryByParentDm(provinceCode);

                // Entry 0 of each lower column is its parent region, and choosing it selects the
                // parent as a whole. For example, choosing entry 0 of the city column makes
                // cityCode equal the province code.
                if (selectedRegion != null) {
                    cityItems.add(0, selectedRegion);
                }

                cityAdapter.setItems(cityItems);
                cityAdapter.setSelectedIndex(0);
                locationPicker.setSecondIndex(0);
                cityAdapter.notifyDataSetChanged();

                locationPicker.setSecondAdapter(cityAdapter);

                for (int i = 0; i < cityItems.size(); i++) {
                    if (cityItems.get(i).getDm().equals(cityCode)) {
                        cityAdapter.setSelectedIndex(i);
                        locationPicker.setSecondIndex(i);
                        cityAdapter.notifyDataSetChanged();

                        selectedRegion = cityItems.get(i);

                        locationPicker.selectSecondColumn();
                    }
                }
            }

            // 设置市、县、区
            if (districtCode != null && !districtCode.equals("")) {
                // The district column holds the children of cityCode. Entry 0 is the matched city,
                // or the province when no city matched.
                ArrayList<Region2> districtItems = XzqhDao.getInstance(this).queryByParentDm(cityCode);

                if (selectedRegion != null) {
                    districtItems.add(0, selectedRegion);
                }

                districtAdapter.setItems(districtItems);
                districtAdapter.setSelectedIndex(0);
                locationPicker.setThirdIndex(0);
                districtAdapter.notifyDataSetChanged();

                locationPicker.setThirdAdapter(districtAdapter);

                for (int i = 0; i < districtItems.size(); i++) {
                    if (districtItems.get(i).getDm().equals(districtCode)) {
                        districtAdapter.setSelectedIndex(i);
                        locationPicker.setThirdIndex(i);
                        districtAdapter.notifyDataSetChanged();

                        locationPicker.selectThirdColumn();
                    }
                }
            }

            // Column taps drive the selection downward. A province tap fills the city column, a
            // city tap either commits the province or fills districts, and a district tap commits
            // all three codes. Reloads happen only when selectedCityCode changes.
            locationPicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {
                @Override
                public void onItemSelect(int column, AdapterView<?> parent, View view, int position, long id) {
                    {
                        if (column == 1) {
                            Region2 region = provinceAdapter.getItems().get(position);

                            provinceAdapter.setSelectedIndex(position);
                            locationPicker.setFirstIndex(position);
                            provinceAdapter.notifyDataSetChanged();

                            if (position == -1) {
                                ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());

                                locationPicker.selectFirstColumn();

                                provinceCode = provinceAdapter.getItems().get(provinceAdapter.getSelectedIndex()).getDm();
                                cityCode = "";
                                districtCode = "";

                                if (!selectedCityCode.equals(provinceCode)) {
                                    selectedCityCode = provinceCode;

                                    pageIndex = 1;
                                    loadWorks(pageIndex, 10);
                                }

                                showLocationPicker();
                            } else {
                                // For a tapped province, the city column is rebuilt from its
                                // children with the province as entry 0, and focus moves to column
                                // two. Nothing is loaded until a lower column is chosen.
                                ArrayList<Region2> cityItems = XzqhDao.getInstance(FindWorkActivity.this).queryByParentDm(region.getDm());
                                cityItems.add(0, region);

                                cityAdapter.setItems(cityItems);
                                cityAdapter.setSelectedIndex(0);
                                locationPicker.setSecondIndex(0);
                                cityAdapter.notifyDataSetChanged();

                                locationPicker.setSecondAdapter(cityAdapter);
                                locationPicker.selectSecondColumn();
                            }

                        } else if (column == 2) {
                            // Column-two taps: entry 0 is the parent province, so it commits the
                            // province level, while any other city opens its districts.
                            Region2 region = cityAdapter.getItems().get(position);

                            cityAdapter.setSelectedIndex(position);
                            locationPicker.setSecondIndex(position);
                            cityAdapter.notifyDataSetChanged();

                            if (position == 0) {
                                ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());

                                locationPicker.selectSecondColumn();

                                // Codes are read back from each adapter's selected index. At entry
                                // 0, cityCode becomes the province's code and districtCode is
                                // cleared.
                                provinceCode = provinceAdapter.getItems().get(provinceAdapter.getSelectedIndex()).getDm();
                                cityCode = cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getDm();
                                districtCode = "";

                                // Reloads only when the effective region actually changed, so
                                // re-picking the same region just closes the picker.
                                if (!selectedCityCode.equals(cityCode)) {
                                    selectedCityCode = cityCode;

                                    pageIndex = 1;
                                    loadWorks(pageIndex, 10);
                                }

                                dismissPickers();

                            } else {
                                // Other cities fill the district column with their children, with
                                // the city itself as entry 0, and move to column three without
                                // loading yet.
                                ArrayList<Region2> districtItems = XzqhDao.getInstance(FindWorkActivity.this).queryByParentDm(region.getDm());
                                districtItems.add(0, region);

                                districtAdapter.setItems(districtItems);
                                districtAdapter.setSelectedIndex(0);
                                locationPicker.setThirdIndex(0);
                                districtAdapter.notifyDataSetChanged();

                                locationPicker.setThirdAdapter(districtAdapter);
                                locationPicker.selectThirdColumn();
                            }

                        } else {
                            // A district tap commits all three levels. Picking entry 0 (the city
                            // itself) makes districtCode equal the city's code, so
                            // selectedCityCode becomes that city's code.
                            Region2 region = districtAdapter.getItems().get(position);

                            districtAdapter.setSelectedIndex(position);
                            locationPicker.setThirdIndex(position);
                            districtAdapter.notifyDataSetChanged();

                            ((TextView) findViewById(R.id.tv_tab_location)).setText(region.getName());

                            // All three codes are read from the adapters' current selections, so
                            // they stay consistent with what the columns show.
                            provinceCode = provinceAdapter.getItems().get(provinceAdapter.getSelectedIndex()).getDm();
                            cityCode = cityAdapter.getItems().get(cityAdapter.getSelectedIndex()).getDm();
                            districtCode = districtAdapter.getItems().get(districtAdapter.getSelectedIndex()).getDm();

                            if (!selectedCityCode.equals(districtCode)) {
                                selectedCityCode = districtCode;

                                pageIndex = 1;
                                loadWorks(pageIndex, 10);
                            }

                            dismissPickers();
                        }
                    }
                }
            });

            // Marked open before the fragment is attached; dismissPickers relies on isOpen to find
            // the picker to close.
            locationPicker.setOpen(true);
            ft.replace(R.id.fl_picker, locationPicker);
        } else {
            // The container is hidden only after the 500 ms slide-out, so the exit animation stays
            // visible. The shadow stays when the search panel, which shares it, is showing.
            findViewById(R.id.fl_picker).postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fl_picker).setVisibility(View.GONE);

                    // 搜索历史未显示时，隐藏阴影
                    if (findViewById(R.id.rl_history).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.v_shadow).setVisibility(View.GONE);
                    }
                }
            }, 500);

            // Marking the picker closed and nulling the field lets the next tap on this tab open a
            // fresh instance.
            locationPicker.setOpen(false);
            ft.remove(locationPicker);
            locationPicker = null;
        }

        // One commit applies either the replace or the remove built above, with the slide
        // animations set at the top.
        ft.commit();
    }


    /**
     * Toggles the two-column work-type picker in the same shared container. It opens with "no
     * limit" plus the top-level types and preselects from typeCode and subTypeCode, or closes the
     * open instance.
     */
    public void showTypePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);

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

            // 设置工作类型
            ArrayList<WorkType> typeItems = WorkTypeDao.getInstance(this).queryByRank(1);

            // A synthetic "no limit" entry with code -1 is placed at index 0, so position 0 in
            // column one always means "clear the type filter".
            WorkType allType = new WorkType();
            allType.setCode(-1);
            allType.setName(getString(R.string.boss_no_limit));
            allType.setParentCode(-1);
            allType.setRank(1);

            typeItems.add(0, allType);

            workTypeAdapter.setItems(typeItems);
            workTypeAdapter.setSelectedPosition(0);
            typePicker.setFirstIndex(0);

            workTypeAdapter.notifyDataSetChanged();

            typePicker.setFirstAdapter(workTypeAdapter);

            WorkType selectedParent = null;

            // typeCode is matched numerically through AppUtils.parseCode. After "no limit" was
            // chosen it holds "-1", which matches the synthetic entry.
            if (typeCode != null && !typeCode.equals("")) {
                for (int i = 0; i < typeItems.size(); i++) {
                    if (typeItems.get(i).getCode() == AppUtils.parseCode(typeCode)) {
                        workTypeAdapter.setSelectedPosition(i);
                        typePicker.setFirstIndex(i);
                        workTypeAdapter.notifyDataSetChanged();

                        selectedParent = typeItems.get(i);

                        typePicker.selectFirstColumn();
                    }
                }
            }

            // The sub-type column is rebuilt only when a sub-type is chosen. Its entry 0 is the
            // matched parent type, in the same way as the region picker.
            if (subTypeCode != null && !subTypeCode.equals("")) {
                ArrayList<WorkType> subTypeItems = WorkTypeDao.getInstance(this).queryByParentCode(AppUtils.parseCode(typeCode));
                if (selectedParent != null) {
                    subTypeItems.add(0, selectedParent);
                }

                workSubTypeAdapter.setItems(subTypeItems);
                workSubTypeAdapter.setSelectedPosition(0);
                typePicker.setSecondIndex(0);

                workSubTypeAdapter.notifyDataSetChanged();

                typePicker.setSecondAdapter(workSubTypeAdapter);

                for (int i = 0; i < subTypeItems.size(); i++) {
                    if (subTypeItems.get(i).getCode() == AppUtils.parseCode(subTypeCode)) {
                        workSubTypeAdapter.setSelectedPosition(i);
                        typePicker.setSecondIndex(i);
                        workSubTypeAdapter.notifyDataSetChanged();

                        typePicker.selectSecondColumn();
                    }
                }
            }

            typePicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {
                @Override
                public void onItemSelect(int column, AdapterView<?> parent, View view, int position, long id) {
                    if (column == 1) {
                        WorkType type = workTypeAdapter.getItems().get(position);

                        workTypeAdapter.setSelectedPosition(position);
                        typePicker.setFirstIndex(position);
                        workTypeAdapter.notifyDataSetChanged();

                        // Position 0 is "no limit": the tab label resets, typeCode becomes "-1"
                        // (code -1 plus ""), the sub-type is cleared, and a reload happens only if
                        // a type filter was active.
                        if (position == 0) {
                            ((TextView) findViewById(R.id.tv_tab_type)).setText(R.string.boss_work_type);

                            typePicker.selectFirstColumn();

                            typeCode = workTypeAdapter.getItems().get(workTypeAdapter.getSelectedPosition()).getCode() + "";

                            subTypeCode = "";

                            if (!selectedWorkType.equals("")) {
                                selectedWorkType = "";

                                pageIndex = 1;
                                loadWorks(pageIndex, 10);
                            }

                            dismissPickers();
                        } else {
                            // Any other type fills column two with its sub-types plus the type
                            // itself as entry 0, and waits for a column-two choice before loading.
                            ArrayList<WorkType> subTypeItems = WorkTypeDao.getInstance(FindWorkActivity.this).queryByParentCode(type.getCode());
                            subTypeItems.add(0, type);

                            workSubTypeAdapter.setItems(subTypeItems);
                            workSubTypeAdapter.setSelectedPosition(0);
                            typePicker.setSecondIndex(0);
                            workSubTypeAdapter.notifyDataSetChanged();

                            typePicker.setSecondAdapter(workSubTypeAdapter);

                            typePicker.selectSecondColumn();
                        }

                    } else {
                        // A column-two tap commits the filter. Only the sub-type code goes into
                        // selectedWorkType, and entry 0 sends the parent type's own code.
                        WorkType type = workSubTypeAdapter.getItems().get(position);

                        workSubTypeAdapter.setSelectedPosition(position);
                        typePicker.setSecondIndex(position);
                        workSubTypeAdapter.notifyDataSetChanged();

                        ((TextView) findViewById(R.id.tv_tab_type)).setText(type.getName());

                        typeCode = workTypeAdapter.getItems().get(workTypeAdapter.getSelectedPosition()).getCode() + "";
                        subTypeCode = workSubTypeAdapter.getItems().get(workSubTypeAdapter.getSelectedPosition()).getCode() + "";

                        // Reloads only on an actual change, then closes the picker either way.
                        if (!selectedWorkType.equals(subTypeCode)) {
                            selectedWorkType = subTypeCode;

                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        dismissPickers();
                    }

                }
            });

            typePicker.setOpen(true);
            ft.replace(R.id.fl_picker, typePicker);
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

            typePicker.setOpen(false);
            ft.remove(typePicker);
            typePicker = null;
        }

        ft.commit();
    }

    //打开/关闭 排序picker
    public void showOrderPicker() {
        // Single-column order picker in the same container. Opening preselects the index that
        // matches selectedOrder; closing follows the same delayed hide as the other pickers.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);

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

            // Index 0 (default order) is set first, and the checks below override it only when
            // selectedOrder equals one of the four keys.
            orderAdapter.setSelectedIndex(0);
            orderPicker.setFirstIndex(0);    //默认
            orderAdapter.notifyDataSetChanged();

            orderPicker.selectFirstColumn();

            orderPicker.setFirstAdapter(orderAdapter);

            // The order keys map to indices 1 to 4 in a fixed order that must match the listener's
            // position checks.
            if (selectedOrder != null) {
                if (selectedOrder.equals(ApiConfig.callTimesKey)) {
                    orderAdapter.setSelectedIndex(1);
                    orderPicker.setFirstIndex(1);
                } else if (selectedOrder.equals(ApiConfig.distanceUnitKey)) {
                    orderAdapter.setSelectedIndex(2);
                    orderPicker.setFirstIndex(2);
                } else if (selectedOrder.equals(ApiConfig.choiceFour)) {
                    orderAdapter.setSelectedIndex(3);
                    orderPicker.setFirstIndex(3);
                } else if (selectedOrder.equals(ApiConfig.choiceFive)) {
                    orderAdapter.setSelectedIndex(4);
                    orderPicker.setFirstIndex(4);
                }

            }

            orderPicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {
                @Override
                public void onItemSelect(int column, AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row becomes the selection before any branch runs, so the
                    // highlight follows the tap even when no reload is needed.
                    orderAdapter.setSelectedIndex(position);
                    orderPicker.setFirstIndex(position);
                    orderAdapter.notifyDataSetChanged();

                    // Position 0 clears the sort key and reloads only if one was set. Calling
                    // showOrderPicker here closes the picker, because orderPicker is non-null at
                    // this point.
                    if (position == 0) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_normal);

                        if (!selectedOrder.equals("")) {
                            selectedOrder = "";

                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        showOrderPicker();
                    } else if (position == 1) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_call_times);

                        // Positions 1 to 4 each store their ApiConfig key, reload only if the key
                        // changed, and close the picker.
                        if (!selectedOrder.equals(ApiConfig.callTimesKey)) {
                            selectedOrder = ApiConfig.callTimesKey;
                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        dismissPickers();
                    } else if (position == 2) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_nearest);

                        if (!selectedOrder.equals(ApiConfig.distanceUnitKey)) {
                            selectedOrder = ApiConfig.distanceUnitKey;

                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        dismissPickers();
                    } else if (position == 3) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_deposit);

                        if (!selectedOrder.equals(ApiConfig.choiceFour)) {
                            selectedOrder = ApiConfig.choiceFour;

                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        dismissPickers();
                    } else if (position == 4) {
                        ((TextView) findViewById(R.id.tv_tab_order)).setText(R.string.boss_order_by_authenticated);

                        if (!selectedOrder.equals(ApiConfig.choiceFive)) {
                            selectedOrder = ApiConfig.choiceFive;

                            pageIndex = 1;
                            loadWorks(pageIndex, 10);
                        }

                        dismissPickers();
                    }
                }
            });

            orderPicker.setOpen(true);
            ft.replace(R.id.fl_picker, orderPicker);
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

            orderPicker.setOpen(false);
            ft.remove(orderPicker);
            orderPicker = null;
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        // Polling is stopped even if no fix ever arrived, so the client does not keep delivering
        // fixes to a finished activity.
        if (locationClient != null) {
            locationClient.stop();
        }

        // Removes the share controller's listeners, because the controller was created for this
        // activity and would otherwise keep its callbacks.
        shareService.getConfig().cleanListeners();

        locationPicker = null;
        typePicker = null;
        orderPicker = null;

        super.onDestroy();
    }

    // 停止定位
    private void stopLocation() {
        // Called both from the receiver on a fix and from handleMessage, so it can run twice in a
        // row; exceptions from stop or unregister are caught and ignored.
        try {
            if (locationClient != null) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(locationReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Back closes an open overlay (picker or search panel) before it is allowed to leave the
     * screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean nRet = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During a picker animation the back key is consumed and ignored, because nRet stays
            // true.
            if (!pickerAnimating) {
                // With no shadow showing, no overlay is open, so the default back handling runs
                // and can finish the activity.
                if (findViewById(R.id.v_shadow).getVisibility() != View.VISIBLE) {
                    return super.onKeyUp(keyCode, event);
                } else {
                    dismissPickers();

                    // 取消焦点
                    searchEdit.requestFocus();
                    searchEdit.clearFocus();
                }
            }
        } else {
            nRet = super.onKeyUp(keyCode, event);
        }

        return nRet;
    }

    /**
     * Closes whichever picker is open by calling its own toggle. Since at most one picker
     * reference is non-null, at most one branch runs.
     */
    public void dismissPickers() {
        if (locationPicker != null && locationPicker.isOpen()) {
            showLocationPicker();
        } else if (typePicker != null && typePicker.isOpen()) {
            showTypePicker();
        } else if (orderPicker != null && orderPicker.isOpen()) {
            showOrderPicker();
        }
    }

    /**
     * Records the keyword in history and reloads page one when it differs from the active keyword.
     * An empty or null keyword only drops the search focus.
     */
    public void search(String keyword) {
        // Dropping focus first hides the search panel and keyboard, even when the keyword turns
        // out to be empty.
        searchEdit.requestFocus();
        searchEdit.clearFocus();

        if (keyword != null && !keyword.equals("")) {
            // A known keyword is moved to the front unless it is already first. For example, [a,
            // b, c] with "b" becomes [b, a, c] and is saved as "b;a;c".
            if (searchHistory.contains(keyword)) {
                if (!searchHistory.get(0).equals(keyword)) {
                    searchHistory.remove(keyword);

                    searchHistory.add(0, keyword);

                    // Rebuilds the stored string with ";" between entries and none after the last,
                    // which is the format initViews splits on.
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < searchHistory.size(); i++) {
                        if (i != searchHistory.size() - 1) {
                            builder.append(searchHistory.get(i) + ";");
                        } else {
                            builder.append(searchHistory.get(i));
                        }
                    }

                    ConfigStore.getInstance(this).saveConfig(8, builder.toString());

                    historyAdapter.notifyDataSetChanged();

                    historyListView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.setListHeightByChildren(historyListView);
                        }
                    });
                }
            } else {
                // New keywords are capped at 20 entries: the oldest (last) is dropped before the
                // new one goes to the front.
                if (searchHistory.size() >= 20) {
                    searchHistory.remove(searchHistory.size() - 1);
                }

                searchHistory.add(0, keyword);

                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < searchHistory.size(); i++) {
                    if (i != searchHistory.size() - 1) {
                        builder.append(searchHistory.get(i) + ";");
                    } else {
                        builder.append(searchHistory.get(i));
                    }
                }

                ConfigStore.getInstance(this).saveConfig(8, builder.toString());

                historyAdapter.notifyDataSetChanged();

                historyListView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.setListHeightByChildren(historyListView);
                    }
                });
            }

            // A reload happens only when the keyword differs from the active one, so repeating a
            // search updates history without fetching again.
            if (!searchKeyword.equals(keyword)) {
                searchKeyword = keyword;

                pageIndex = 1;
                loadWorks(pageIndex, 10);
            }
        }
    }

    /**
     * Loads a page and replaces the list with it, showing the loading overlay. Nothing is loaded
     * while no location fix is stored.
     */
    private void loadWorks(int index, final int pageSize) {
        // The null-location check is what makes every earlier load request a no-op until a fix is
        // stored.
        if (searchKeyword != null && currentLocation != null) {
            showLoading();

            // Set before the request so the scroll listener cannot request the next page while
            // this one is running.
            loading = true;

            // Pulling is disabled while the request runs and is enabled again when it ends.
            pullToRefreshView.setEnablePullTorefresh(false);
            pullToRefreshView.setEnablePullLoadMoreDataStatus(false);

            // Sends the fix's longitude and latitude with the current region, type, order,
            // keyword, page index and page size; the other arguments are passed as empty strings.
            BossApi.getInstance().fetchWorkList(this, "", "",
                    currentLocation.getLongitude(), currentLocation.getLatitude(),
                    selectedCityCode, selectedWorkType, selectedOrder, searchKeyword, "", "", "", index, pageSize,

                    new WorkListCallback() {
                        @Override
                        public void onSuccess(ArrayList<WorkItem> items, ArrayList<AdInfo> ads, ArrayList<WorkItem> recommends, ArrayList<UserProfile> shareprofiles, String errorMessage) {

                            hideLoading(0);

                            // Replaces the list rather than appending, because a filter or keyword
                            // change makes earlier pages stale.
                            workAdapter.setItems(items);
                            workAdapter.notifyDataSetChanged();

                            // Jumps to the top so the new results are seen from their first row.
                            workListView.setSelection(0);

                            pullToRefreshView.setEnablePullTorefresh(true);

                            // pageIndex is read when the response arrives, not when the request
                            // was made; the delayed nudge scroll runs only when it is not 1 at
                            // that time.
                            if (pageIndex != 1) {
                                workListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        workListView.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }

                            // A full page means more may exist. For example, with pageSize 10, ten
                            // items move pageIndex from 1 to 2 and show the footer, while seven
                            // items hide it and leave pageIndex at 1.
                            if (items.size() >= pageSize) {
                                pageIndex++;

                                // loading is cleared inside the same delayed runnable that sets
                                // the footer, so the scroll listener sees both changes together
                                // and cannot fire on a stale footer.
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.VISIBLE);

                                        loading = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);

                                        loading = false;
                                    }
                                }, 300);
                            }

                            // An empty result shows the "no content" layout and hides the "no
                            // internet" one.
                            if (workAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }

                            // Ads come with each page-one response, so the header banner follows
                            // the current filters.
                            showAd(ads);

                            stopRefreshing();
                        }

                        // Handles failures the service reports. The message is shown as is, and an
                        // empty list falls back to the "no content" layout rather than "no
                        // internet".
                        @Override
                        public void onFailure(String error) {
                            hideLoading(0);

                            ToastUtils.showText(error);

                            if (workAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }

                            pullToRefreshView.setEnablePullTorefresh(true);
                            // The footer is hidden on failure, so scrolling to the bottom does not
                            // retry automatically.
                            footerContent.setVisibility(View.GONE);

                            stopRefreshing();

                            loading = false;
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error){
                    hideLoading(0);
                    // Shows only the text after the first ":" of the error message. For example,
                    // "Timeout: retry" shows " retry", and a message with no ":" gives indexOf -1,
                    // so the whole text is shown.
                    ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));

                    // Transport errors on an empty list show the "no internet" layout instead of
                    // "no content".
                    if (workAdapter.getCount() <= 0){
                        noItemLayout.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else{
                        noItemLayout.setVisibility(View.GONE);
                    }

                    pullToRefreshView.setEnablePullTorefresh(true);
                    footerContent.setVisibility(View.GONE);

                    stopRefreshing();

                    loading = false;
                }
            });
        }
    }

    // 刷新工作列表数据
    private void refreshWorks(int index, final int pageSize) {
        // Same request and handling as loadWorks but without the loading overlay, since the pull
        // header already shows progress. It does not check currentLocation, so it relies on
        // pulling being enabled only after a first load.
        if (searchKeyword != null) {
            loading = true;

            pullToRefreshView.setEnablePullTorefresh(false);
            pullToRefreshView.setEnablePullLoadMoreDataStatus(false);

            BossApi.getInstance().fetchWorkList(this, "",
                    "", currentLocation.getLongitude(), currentLocation.getLatitude(),
                    selectedCityCode, selectedWorkType, selectedOrder, searchKeyword, "", "", "", index, pageSize,

                    new WorkListCallback() {
                        @Override
                        public void onSuccess(ArrayList<WorkItem> items, ArrayList<AdInfo> ads, ArrayList<WorkItem> recommends, ArrayList<UserProfile> shareprofiles, String errorMessage) {

                            hideLoading(0);

                            // A pull refresh also replaces the list and resets to the top, because
                            // the caller has set pageIndex back to 1.
                            workAdapter.setItems(items);
                            workAdapter.notifyDataSetChanged();

                            workListView.setSelection(0);

                            pullToRefreshView.setEnablePullTorefresh(true);

                            if (pageIndex != 1) {
                                workListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        workListView.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }

                            // Sets the footer and pageIndex from the page size in the same way as
                            // loadWorks.
                            if (items.size() >= pageSize) {
                                pageIndex++;

                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.VISIBLE);

                                        loading = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);

                                        loading = false;
                                    }
                                }, 300);
                            }

                            if (workAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }

                            showAd(ads);

                            stopRefreshing();
                        }

                        @Override
                        public void onFailure(String error) {
                            hideLoading(0);

                            ToastUtils.showText(error);

                            if (workAdapter.getCount() <= 0) {
                                noItemLayout.setVisibility(View.VISIBLE);
                                noContentLayout.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            } else {
                                noItemLayout.setVisibility(View.GONE);
                            }

                            pullToRefreshView.setEnablePullTorefresh(true);
                            footerContent.setVisibility(View.GONE);

                            stopRefreshing();

                            loading = false;
                        }
                    },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    hideLoading(0);
                    ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));

                    if (workAdapter.getCount() <= 0){
                        noItemLayout.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    } else{
                        noItemLayout.setVisibility(View.GONE);
                    }

                    pullToRefreshView.setEnablePullTorefresh(true);
                    footerContent.setVisibility(View.GONE);

                    stopRefreshing();

                    loading = false;
                }

            });
        }
    }

    // 加载更多
    private void loadMoreWorks(int index, final int pageSize) {
        // Appends the page at pageIndex to the list. It is triggered by scrolling to a visible
        // footer or by a footer pull, and pageIndex is already the next page because the last full
        // page raised it.
        if (searchKeyword != null) {
            // Unlike loadWorks, pull gestures are not disabled here, so only the loading flag
            // guards against a second overlapping request.
            loading = true;
            BossApi.getInstance().fetchWorkList(this, "",
                    "", currentLocation.getLongitude(), currentLocation.getLatitude(),
                    selectedCityCode, selectedWorkType, selectedOrder, searchKeyword, "", "", "", index, pageSize,
                    new WorkListCallback() {
                        @Override
                        public void onSuccess(ArrayList<WorkItem> items, ArrayList<AdInfo> ads, ArrayList<WorkItem> recommends, ArrayList<UserProfile> shareprofiles, String errorMessage) {
                            hideLoading(0);

                            // Items are appended, so earlier pages stay in place. For example,
                            // after page 1 filled ten rows, page 2's rows follow them.
                            workAdapter.addItems(items);
                            workAdapter.notifyDataSetChanged();

                            pullToRefreshView.setEnablePullTorefresh(true);

                            // After a load-more, pageIndex is at least 2, so the list is nudged
                            // down 600 px over 1000 ms to reveal the new rows.
                            if (pageIndex != 1) {
                                workListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        workListView.smoothScrollBy(600, 1000);
                                    }
                                }, 500);
                            }

                            // Only a full page shows the footer again; a short page ends paging by
                            // hiding it.
                            if (items.size() >= pageSize) {
                                pageIndex++;

                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.VISIBLE);

                                        loading = false;
                                    }
                                }, 300);
                            } else {
                                footerContent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        footerContent.setVisibility(View.GONE);

                                        loading = false;
                                    }
                                }, 300);
                            }

                            stopRefreshing();
                        }

                        // On failure the footer is left as it was, and loading is cleared, so
                        // scrolling to the bottom can request the same page again.
                        @Override
                        public void onFailure(String error) {
                            hideLoading(0);

                            ToastUtils.showText(error);

                            stopRefreshing();

                            loading = false;
                        }
                    },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    hideLoading(0);
                    ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));

                    stopRefreshing();

                    loading = false;
                }

            });
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down restarts paging from page one and replaces the list.
        pageIndex = 1;

        refreshWorks(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A pull-up requests the page after the last full one, the same page the scroll listener
        // would ask for.
        loadMoreWorks(pageIndex, 10);
    }

    private void stopRefreshing() {
        if (pullToRefreshView != null) {
            // Ends the pull-to-refresh animation, passing 1000 to completeRefresh; it is called on
            // success and on failure of each fetch.
            pullToRefreshView.completeRefresh(1000);
        }
    }

    /**
     * Replaces the hot keyword set with the server's list, shows or hides the whole section
     * depending on whether it is empty, and re-measures the list after layout.
     */
    public void loadHotKeywords() {
        ApiLoader.getInstance().loadHotWords(this, new OrderCallback() {
            @Override
            public void onOrdersLoaded(ArrayList<HotKeyword> items, String errorMessage) {
                // The list reference is swapped rather than copied into, so chip click handlers
                // read from the newest list.
                hotKeywords = items;
                hotKeywordAdapter.notifyDataSetChanged();

                if (hotKeywords.size() > 0) {
                    findViewById(R.id.ll_hot_keyword_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_hot_keyword_layout).setVisibility(View.GONE);
                }

                hotKeywordListView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.setListHeightByChildren(hotKeywordListView);
                    }
                });
            }

            // Reported failures are ignored, leaving the previous keywords and section visibility
            // in place.
            @Override
            public void onFailure(String error) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors only hide the loading overlay; the keyword section is left as
                // it was.
                hideLoading(0);
                //表示获取失败
            }
        });
    }

    ///友盟初始化
    private void initShare() {
        // Shares are sent without the device location attached.
        shareService.getConfig().setDefaultShareLocation(false);

        // Registers SSO handlers for Sina and Tencent Weibo before the QQ and WeChat platforms, so
        // onActivityResult can route authorization results back by request code.
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());


        addQqPlatforms();

        addWeixinPlatforms();
    }

    private void addWeixinPlatforms() {
        // 微信
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two WeChat handlers are registered: the first for chat sharing, and the second, switched
        // to circle mode, for the moments feed.
        wxHandler.addToSocialSDK();

        // 朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void addQqPlatforms() {
        // QQ
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ chat and QZone each get their own handler, both built with the same app id and key.
        qqHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Refreshes the share content, fixes the platform order, adds the SMS and copy-link entries
     * and opens the share panel. The result callback turns status codes into toasts.
     */
    public void share() {
        setShareContent();

        // The share controller's own toasts are turned off, so only the toasts from the callback
        // below are shown.
        shareService.getConfig().closeToast();

        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);

        addSmsPlatform();
        addCopyLinkPlatform();

        shareService.openShare(this, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Results for WeChat chat shares are not shown here; the callback returns before
                // any toast.
                if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
                    // 微信分享的结果不在此提示
                    return;
                }

                // Code 200 is reported as success and 40000 as a cancel; any other code is shown
                // in the failure toast. For example, code 5007 gives the failure text followed by
                // " : error code : 5007".
                if (eCode == 200) {
                    ToastUtils.showResId(R.string.toast_share_success);
                } else {
                    if (eCode != 40000) {
                        ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + eCode);
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    }
                }
            }
        });
    }

    /**
     * Adds a custom "message" entry to the share panel that opens the SMS composer with the share
     * text, the link and an app suffix, separated by two spaces.
     */
    public void addSmsPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg),
                R.drawable.boss_icon_share_msg);

        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;

        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity shareContent, SocializeListeners.SnsPostListener snsPostListener) {

                String shareText = getString(R.string.boss_share_work_list_content);

                String url = ApiConfig.rootUrl + "h";

                // A bare "smsto:" URI opens the composer with no recipient; the text goes in the
                // sms_body extra.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", shareText + "  " + url + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };

        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Adds a custom "copy link" entry that puts the share link on the clipboard and reports the
     * outcome with a toast.
     */
    public void addCopyLinkPlatform() {
        final CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link),
                R.drawable.boss_icon_share_link);

        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;

        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // Below Honeycomb only the older android.text ClipboardManager exists, so the
                    // service is cast to that type there and to android.content's type otherwise.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(ApiConfig.rootUrl + "h");
                    } else {
                        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(ApiConfig.rootUrl + "h");
                    }

                    // Any exception while copying shows the copy-error toast instead of the
                    // success toast.
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };

        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Sets the same title, text, link and logo on every platform. The Sina and Tencent Weibo texts
     * also carry the app mention and the link inline after two-space separators.
     */
    private void setShareContent() {
        String title = getString(R.string.boss_find_work);
        String content = getString(R.string.boss_share_work_list_content);
        String url = ApiConfig.rootUrl + "h";

        // The logo image opens the share link when tapped, and every platform below reuses this
        // same image object.
        UMImage logo = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        logo.setTargetUrl(url);

        // 全局分享内容
        shareService.setShareContent(content);

        if (logo != null) {
            shareService.setShareImage(logo);
        }

        // 新浪微博
        SinaShareContent sinaContent = new SinaShareContent();

        sinaContent.setTitle(title);
        // Weibo posts are plain text, so the app mention and link are appended to the body rather
        // than relying on a target URL alone.
        sinaContent.setShareContent(content + "  " + getString(R.string.boss_at_app) + "  " + url);

        sinaContent.setShareImage(logo);
        sinaContent.setTargetUrl(url);
        shareService.setShareMedia(sinaContent);

        // 微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // WeChat chat, moments, QZone and QQ all get the same title, text, image and target link.
        weixinContent.setTitle(title);
        weixinContent.setShareContent(content);
        weixinContent.setShareMedia(logo);
        weixinContent.setTargetUrl(url);
        shareService.setShareMedia(weixinContent);

        // 朋友圈
        CircleShareContent circleShareContent = new CircleShareContent();
        //设置朋友圈分享的内容
        circleShareContent.setTitle(title);
        circleShareContent.setShareContent(content);

        circleShareContent.setShareMedia(logo);
        circleShareContent.setTargetUrl(url);
        shareService.setShareMedia(circleShareContent);

        // QQ空间
        QZoneShareContent qzoneShareContent = new QZoneShareContent();
        qzoneShareContent.setTitle(title);
        qzoneShareContent.setShareContent(content);

        qzoneShareContent.setShareMedia(logo);
        qzoneShareContent.setTargetUrl(url);
        shareService.setShareMedia(qzoneShareContent);

        // QQ分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);

        qqShareContent.setShareMedia(logo);
        qqShareContent.setTargetUrl(url);
        shareService.setShareMedia(qqShareContent);

        // 腾讯微博mediaObject
        TencentWbShareContent tencentContent = new TencentWbShareContent();
        tencentContent.setTitle(title);

        // Tencent Weibo gets the same inline text and link as Sina.
        tencentContent.setShareContent(content + "  " + getString(R.string.boss_at_app) + "  " + url);
        tencentContent.setTargetUrl(url);

        tencentContent.setShareMedia(logo);
        shareService.setShareMedia(tencentContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO logins started by a share return here; the result is passed to the handler
        // registered for this request code, so the share can finish authorizing.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a drop-down menu under the overflow button with four entries: messages, home page,
     * copy link and share. The window and its rows are built on the first call and reused.
     */
    private void showMenu(View anchor) {

        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            if (menuView == null) {
                // Rows are added in order with a 1 dp divider between each pair, so the menu holds
                // four rows and three dividers.
                menuView = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);

                LinearLayout mItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                ImageView icon = (ImageView) mItem.findViewById(R.id.iv_icon);
                TextView title = (TextView) mItem.findViewById(R.id.tv_content);

                icon.setImageResource(R.drawable.boss_icon_tab_msg);
                title.setText(R.string.boss_message);

                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        // The messages entry opens the message center only when SignedUrlBuilder
                        // reports a non-null, non-empty user id, and opens the login screen
                        // otherwise.
                        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(FindWorkActivity.this, MessageCenterActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FindWorkActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                menuView.addView(mItem);

                View divideLine = new View(this);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineParams.height = AppUtils.dpToPx(this, 1);

                divideLine.setLayoutParams(lineParams);
                divideLine.setBackgroundResource(R.color.boss_black_text);

                menuView.addView(divideLine);


                // The row variables are reused for each entry; each click listener was already
                // bound to its own row when it was set.
                mItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                icon = (ImageView) mItem.findViewById(R.id.iv_icon);
                title = (TextView) mItem.findViewById(R.id.tv_content);

                icon.setImageResource(R.drawable.boss_icon_tab_home);
                title.setText(R.string.boss_homepage);

                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        AppUtils.openHomePage(FindWorkActivity.this);
                    }
                });

                menuView.addView(mItem);

                View divideLine2 = new View(this);
                LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineParams2.height = AppUtils.dpToPx(this, 1);

                divideLine2.setLayoutParams(lineParams2);
                divideLine2.setBackgroundResource(R.color.boss_black_text);

                menuView.addView(divideLine2);


                mItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                icon = (ImageView) mItem.findViewById(R.id.iv_icon);
                title = (TextView) mItem.findViewById(R.id.tv_content);

                icon.setImageResource(R.drawable.boss_icon_tab_copy);
                title.setText(R.string.boss_copy_link);

                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        // Same clipboard logic as the copy-link share entry, run directly from the
                        // menu.
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clipboardManager.setText(ApiConfig.rootUrl + "h");
                            } else {
                                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clipboardManager.setText(ApiConfig.rootUrl + "h");
                            }

                            ToastUtils.showResId(R.string.toast_copy_complete);
                        } catch (Exception e) {
                            ToastUtils.showResId(R.string.toast_copy_error);
                        }
                    }
                });

                menuView.addView(mItem);

                View divideLine3 = new View(this);
                LinearLayout.LayoutParams lineParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineParams3.height = AppUtils.dpToPx(this, 1);

                divideLine3.setLayoutParams(lineParams3);
                divideLine3.setBackgroundResource(R.color.boss_black_text);

                menuView.addView(divideLine3);

                mItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);
                icon = (ImageView) mItem.findViewById(R.id.iv_icon);
                title = (TextView) mItem.findViewById(R.id.tv_content);

                icon.setImageResource(R.drawable.boss_icon_tab_share);
                title.setText(R.string.boss_share_to_friend);

                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        // The menu is dismissed before the share panel opens, so the two windows
                        // do not overlap.
                        share();
                    }
                });

                menuView.addView(mItem);
            }

            // Fixed at 150 dp wide with a height that wraps the rows.
            popupWindow = new PopupWindow(menuView);

            getResources().getDisplayMetrics();

            popupWindow.setWidth(AppUtils.dpToPx(this, 150));
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key dismisses the menu; older platform versions need the background for this.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Shown directly below the anchor with no offset, each time the overflow button is tapped.
        popupWindow.showAsDropDown(anchor, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Receives location fixes. Null fixes are ignored and polling continues until the 10-second
     * timeout. The first non-null fix stops polling, is stored, and is handed to handleMessage
     * through the handler, so initViews runs on the handler's thread rather than inside this
     * callback.
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Polling stops on the first usable fix, so later fixes do not replace the stored
                // one.
                stopLocation();

                currentLocation = location;

                // The fix is stored before the message is sent because handleMessage checks
                // currentLocation to decide whether to build the screen.
                sendMessage(locationOkWhat);
            }
        }
    }
}
