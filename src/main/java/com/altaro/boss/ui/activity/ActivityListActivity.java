/*
 * Shows a paged list of activities from the server, with an ad header, two status tabs, a type
 * filter picker and a social share sheet. onCreate sets up sharing and then the views, and
 * initViews starts the first load. Three loaders share the filter fields typeId and tabStatus, the
 * paging field pageIndex and the in-flight flag loading. loadActivities replaces the list behind a
 * spinner, loadActivitiesWithRefresh does the same for pull-down, and loadMoreActivities appends
 * the next page when the list is scrolled to the footer. Sharing uses a cached invite URL for
 * logged-in users and falls back to ApiConfig.activityListUrl when none is cached.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ColorCallback;
import com.altaro.boss.api.callback.ContractCallback;
import com.altaro.boss.api.callback.VehicleCallback;
import com.altaro.boss.database.activitytype.ActivityTypeDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.ActivityType;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.ui.adapter.ActivityListAdapter;
import com.altaro.boss.ui.adapter.ChooseListAdapter2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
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

public class ActivityListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    ListView listView;
    ActivityListAdapter adapter;
    ChooseListAdapter2 typeAdapter;
    PullToRefreshView refreshView;
    View headerView;
    View footerView;
    LinearLayout footerContent;
    LinearLayout adLayout;
    ImageView adImage;
    ImageView moveToTopButton;
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    /**
     * Next page number to request. Every tab, filter, user or refresh change resets it to 1. It
     * goes up by one after any response that fills a whole page, so after a first page of 10 items
     * it is 2, and the scroll trigger asks for that page.
     */
    int pageIndex = 1;
    /**
     * Non-null only while the picker fragment is added. toggleTypePicker uses the null check to
     * choose between showing and removing it.
     */
    private PickerFragment typePicker = null;
    /**
     * Empty means all types. Otherwise it holds the decimal id of the chosen ActivityType and is
     * sent as the type filter on every list request.
     */
    String typeId = "";
    /**
     * "1" when the first tab is active and "" when the second tab is active (the default). It is
     * sent as the status filter.
     */
    String tabStatus = "";
    /**
     * Set for 500 ms after each picker toggle. Tap and back-key handlers skip hiding or toggling
     * while it is set, so a new fragment transaction never starts during the slide animation.
     */
    boolean pickerAnimating = false;
    /**
     * Set when a request starts and cleared once its response is handled. On success it clears
     * only after the 300 ms footer delay. While set, the scroll listener will not start another
     * page load.
     */
    boolean loading = false;
    /**
     * Holds the share configuration and content that share() builds each time. Its listeners are
     * cleaned in onDestroy.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");
    /**
     * Invite link fetched by fetchShareUrlThenShare. Empty means not fetched yet, and every share
     * path then uses ApiConfig.activityListUrl instead. onUserChanged clears it so the next share
     * fetches the new user's link.
     */
    String shareUrl = "";
    /**
     * Empty, so no message delivered to this activity's handler has any effect.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_list_of_activity);
        AppUtils.setupActivity(this);
        initShareConfig();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        findViewById(R.id.v_shadow).setOnClickListener(this);
        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);
        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull-down stays off until the first load ends. Pull-up load is never enabled; more
        // pages come from the scroll listener.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        findViewById(R.id.rl_tab_first).setOnClickListener(this);
        findViewById(R.id.rl_tab_second).setOnClickListener(this);
        findViewById(R.id.rl_tab_third).setOnClickListener(this);
        findViewById(R.id.rl_tab_fourth).setOnClickListener(this);
        adapter = new ActivityListAdapter(this);
        listView = (ListView) findViewById(R.id.list_of_activity);
        // Guards against adding the header and footer twice. It also runs before the scroll
        // listener and adapter are set, because the listener reads footerContent, which is created
        // here.
        if (listView.getHeaderViewsCount() == 0) {
            addHeaderAndFooter();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the ad header, so the button appears only once the header and the
                // first item have scrolled past.
                if (firstVisibleItem > 1) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }
                // Fires when the last visible row is the footer, the footer content is showing
                // (the previous page was full) and nothing is loading. Example: after a full first
                // page the count is 1 header + 10 items + 1 footer = 12, so reaching position 11
                // requests page 2.
                if (listView.getLastVisiblePosition() == listView.getCount()-1 &&
                        footerContent.getVisibility() == View.VISIBLE && !loading) {
                    loadMoreActivities(pageIndex, 10);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions include the header. The offset removes it, and the range check
                // ignores taps on the header or footer. Example: position 1 becomes item 0.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getItems().size()) {
                    return;
                }
                ItemInfo info = adapter.getItems().get(index);
                Intent intent = new Intent(ActivityListActivity.this, ActivityDetailActivity.class);
                intent.putExtra("id", info.getId());
                intent.putExtra("stage", info.getNum());
                startActivity(intent);
            }
        });
        adapter.setListener(new ActivityListAdapter.OnActionListener() {
            @Override
            public void onActionClick(ItemInfo info, int index) {
                // The item's action button adds one unit of that item's id to the cart.
                addToCart(info.getId(), 1);
            }
        });
        typeAdapter = new ChooseListAdapter2(this);
        final TextView firstTab = (TextView)findViewById(R.id.tv_tab_first);
        final TextView secondTab = (TextView)findViewById(R.id.tv_tab_second);
        // Colours the tabs to match the initial tabStatus of "", which has the second tab
        // highlighted. Page 1 is then loaded with those settings.
        firstTab.setTextColor(getResources().getColor(R.color.boss_gray_text));
        secondTab.setTextColor(getResources().getColor(R.color.boss_blue_text));
        tabStatus = "";
        pageIndex = 1;
        loadActivities(1, 10);
    }

    private void addHeaderAndFooter() {
        headerView = getLayoutInflater().inflate(R.layout.header_find_top_ad, null);
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        adLayout = (LinearLayout) headerView.findViewById(R.id.ll_ad);
        adImage = (ImageView) headerView.findViewById(R.id.iv_ad);
        // Makes the ad box full screen width with a 16:5 image area plus 10 dp. Example: width
        // 1080 gives 1080*5/16 = 337 in integer division, plus 10 dp.
        int width = AppUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout
                .getLayoutParams();
        params.width = width;
        params.height = params.width * 5 / 16 + AppUtils.dip2px(
                this, 10.0F);
        adLayout.setLayoutParams(params);
        // The header and footer are added before setAdapter runs later in initViews, which older
        // Android versions require for list header views.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
    }

    private void bindAd(final AdInfo info) {
        // A null ad hides only the ad layout. The header view itself stays in the list, so
        // position offsets do not change.
        if (info != null) {
            adLayout.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage(adImage, FrescoHelper.resolvePath(info.getImageUrl()));
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(ActivityListActivity.this, info.getLinkUrl());
                }
            });
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserChanged() {
        // Clears the cached invite link so it is fetched again for the new user, then reloads page
        // 1 with the current filters.
        shareUrl = "";
        pageIndex = 1;
        loadActivities(pageIndex, 10);
    }

    @Override
    protected String getPageName() {
        return "ActivityListActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon){
            if (pickerAnimating == false) {
                hideTypePicker();
            }
            // Users without a user id share the fallback list URL. Logged-in users fetch their
            // invite link once, and later taps reuse the cached shareUrl.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                share();
            } else {
                if (shareUrl == null || shareUrl.equals("")) {
                    fetchShareUrlThenShare();
                } else {
                    share();
                }
            }
        } else if (v.getId() == R.id.iv_move_to_top) {
            // Posted so the scroll runs after any pending layout pass.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            });
        } else if (v.getId() == R.id.v_shadow) {
            if (pickerAnimating == false) {
                hideTypePicker();
            }
        } else if (v.getId() == R.id.rl_tab_first) {
            if (pickerAnimating == false) {
                hideTypePicker();
            }
            // Reloads only when switching tabs, so tapping the tab that is already active does
            // nothing beyond closing the picker.
            if (!tabStatus.equals("1")) {
                final TextView firstTab = (TextView)findViewById(R.id.tv_tab_first);
                final TextView secondTab = (TextView)findViewById(R.id.tv_tab_second);
                firstTab.setTextColor(getResources().getColor(R.color.boss_blue_text));
                secondTab.setTextColor(getResources().getColor(R.color.boss_gray_text));
                tabStatus = "1";
                pageIndex = 1;
                loadActivities(pageIndex, 10);
            }
        } else if (v.getId() == R.id.rl_tab_second) {
            if (pickerAnimating == false) {
                hideTypePicker();
            }
            // The second tab maps to the empty status, the same state set up in initViews.
            if (!tabStatus.equals("")) {
                final TextView firstTab = (TextView)findViewById(R.id.tv_tab_first);
                final TextView secondTab = (TextView)findViewById(R.id.tv_tab_second);
                firstTab.setTextColor(getResources().getColor(R.color.boss_gray_text));
                secondTab.setTextColor(getResources().getColor(R.color.boss_blue_text));
                tabStatus = "";
                pageIndex = 1;
                loadActivities(pageIndex, 10);
            }
        } else if (v.getId() == R.id.rl_tab_third) {
            if (pickerAnimating == false) {
                // The third tab toggles the picker, unlike the other tabs, which only close it.
                toggleTypePicker();
            }
        }else if (v.getId() == R.id.rl_tab_fourth) {
            if (pickerAnimating == false) {
                hideTypePicker();
            }
            // Opening the records screen needs a user id. Without one the login screen opens
            // instead.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MyActivityRecordsActivity.class));
            }
        }
    }

    /**
     * Shows the picker if typePicker is null and removes it otherwise; the single commit at the
     * end applies either path. The show path fills the list from ActivityTypeDao with an "all
     * types" entry first and preselects the current typeId. The hide path keeps the container and
     * shadow visible for 500 ms so the slide-out animation can play.
     */
    public void toggleTypePicker() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
        pickerAnimating = true;
        findViewById(R.id.fl_picker).postDelayed(new Runnable() {
            @Override
            public void run() {
                pickerAnimating = false;
            }
        }, 500);
        if (typePicker == null) {
            typePicker = null;
            findViewById(R.id.fl_picker).setVisibility(View.VISIBLE);
            findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);
            typePicker = PickerFragment.newInstance();
            // Prepending the "all" entry (id -1) shifts the stored types down by one, so picker
            // row i is stored type i-1.
            ArrayList<ActivityType> values = ActivityTypeDao.getInstance(this).getAll();
            ActivityType allAcType = new ActivityType();
            allAcType.setId(-1);
            allAcType.setName(getString(R.string.boss_all_type));
            allAcType.setStatus(1);
            values.add(0, allAcType);
            typeAdapter.setItems(values);
            typeAdapter.setSelectedIndex(0);
            typePicker.setFirstSelection(0);
            typeAdapter.notifyDataSetChanged();
            typePicker.setFirstAdapter(typeAdapter);
            typePicker.selectFirstColumn();
            // Preselects the row whose id equals the parsed typeId. Example: typeId "7" selects
            // the type with id 7. The loop has no break, so if ids repeat, the last match wins.
            if (typeId != null && !typeId.equals("")) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).getId() == AppUtils.parseInt(typeId)) {
                        typeAdapter.setSelectedIndex(i);
                        typePicker.setFirstSelection(i);
                        typeAdapter.notifyDataSetChanged();
                    }
                }
            }
            typePicker.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {
                @Override
                public void onItemSelect(int id,
                              AdapterView<?> parent, View view, int position, long rowId) {
                    // Row 0 clears the filter and restores the tab label. Any other row puts the
                    // type's name on the label and its id into typeId. Both reload page 1 only
                    // when typeId actually changes, then close the picker.
                    ActivityType at = typeAdapter.getItems().get(position);
                    typeAdapter.setSelectedIndex(position);
                    typePicker.setFirstSelection(position);
                    typeAdapter.notifyDataSetChanged();
                    if (position == 0) {
                        TextView tv = (TextView)findViewById(R.id.tv_tab_third);
                        tv.setText(R.string.boss_activity_type);
                        typePicker.selectFirstColumn();
                        if (!typeId.equals("")) {
                            typeId = "";
                            pageIndex = 1;
                            loadActivities(pageIndex, 10);
                        }
                        hideTypePicker();
                    } else {
                        TextView tv = (TextView)findViewById(R.id.tv_tab_third);
                        tv.setText(at.getName());
                        typePicker.selectFirstColumn();
                        if (!typeId.equals(""+at.getId())) {
                            typeId = ""+at.getId();
                            pageIndex = 1;
                            loadActivities(pageIndex, 10);
                        }
                        hideTypePicker();
                    }

                }
            });
            // This flag is what hideTypePicker later reads through isShown.
            typePicker.setShown(true);
            ft.replace(R.id.fl_picker, typePicker);
        } else {
            findViewById(R.id.fl_picker).postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.fl_picker).setVisibility(View.GONE);
                    findViewById(R.id.v_shadow).setVisibility(View.GONE);
                }
            }, 500);
            typePicker.setShown(false);
            ft.remove(typePicker);
            typePicker = null;
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        typePicker = null;
        shareService.getConfig().cleanListeners();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // While the picker's shadow is visible, back closes the picker instead of leaving the
        // screen. While it is animating, back is consumed and ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pickerAnimating == false) {
                if (findViewById(R.id.v_shadow).getVisibility() == View.VISIBLE) {
                    hideTypePicker();
                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Toggles only a picker that exists and is shown, so calling this while the picker is hidden
     * does nothing.
     */
    public void hideTypePicker() {
        if (typePicker != null) {
            if (typePicker.isShown()) {
                toggleTypePicker();
            }
        }
    }

    /**
     * Full reload behind the loading spinner. Pull gestures stay disabled until a response
     * arrives. On success the items are replaced and the list jumps to the top. Failure and
     * network errors keep the current items and show an empty-state panel only if the list is
     * empty.
     */
    private void loadActivities(int pageIndex, int pageSize) {
        showLoading();
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadActivityList(this, typeId,
                tabStatus, pageIndex, pageSize, new ContractCallback() {
                    @Override
                    public void onContractLoaded(ArrayList<ItemInfo> infos, AdInfo ad, String message) {
                        hideLoading(0);
                        adapter.setItems(infos);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        // This reads the field, which the parameter of the same name hides. The
                        // field is incremented only further down, so the smooth scroll runs only
                        // if the field is already past 1 when the response arrives.
                        if (ActivityListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        // A full page means more may exist. Example: pageSize 10 with 10 results
                        // sets pageIndex to 2 and shows the footer; 7 results hide the footer and
                        // paging stops.
                        if (infos.size() >= pageSize) {
                            ActivityListActivity.this.pageIndex++;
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
                        bindAd(ad);
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading(0);
                        ToastUtils.showText(message);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        // Shows the text after the first colon of the error message. With no
                        // colon, indexOf returns -1 and the whole message is shown.
                        ToastUtils.showText(volleyError.getMessage().
                                substring(volleyError.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            // A network error on an empty list shows the no-internet panel instead
                            // of the no-content one.
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        loading = false;
                    }
                });
    }

    /**
     * Same flow as loadActivities, but without the spinner, because the pull header shows
     * progress. Each outcome calls stopRefreshing to close that header.
     */
    private void loadActivitiesWithRefresh(int pageIndex, int pageSize) {
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadActivityList(this, typeId,
                tabStatus, pageIndex, pageSize, new ContractCallback() {
                    @Override
                    public void onContractLoaded(ArrayList<ItemInfo> infos, AdInfo ad, String message) {
                        hideLoading(0);
                        adapter.setItems(infos);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        if (ActivityListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        if (infos.size() >= pageSize) {
                            ActivityListActivity.this.pageIndex++;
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
                        bindAd(ad);
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading(0);
                        ToastUtils.showText(message);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        stopRefreshing();
                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        ToastUtils.showText(volleyError.getMessage().
                                substring(volleyError.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        stopRefreshing();
                        loading = false;
                    }
                });
    }

    /**
     * Appends the next page without touching pull-down state. The filters are captured at request
     * time so a late response can be recognised.
     */
    private void loadMoreActivities(int pageIndex, int pageSize) {
        loading = true;
        final String requestTypeId = typeId;
        final String requestTabStatus = tabStatus;
        BossApi.getInstance().loadActivityList(this, typeId,
                tabStatus, pageIndex, pageSize, new ContractCallback() {
                    @Override
                    public void onContractLoaded(ArrayList<ItemInfo> infos, AdInfo ad, String message) {
                        // Drops a page that arrives after the tab or type changed, so items from
                        // the old filter never join the new list.
                        if (!requestTypeId.equals(typeId) || !requestTabStatus.equals(tabStatus)) {
                            return;
                        }
                        hideLoading(0);
                        // addItems appends instead of replacing, and no setSelection is made, so
                        // the scroll position is kept.
                        adapter.addItems(infos);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (ActivityListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        if (infos.size() >= pageSize) {
                            ActivityListActivity.this.pageIndex++;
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

                    @Override
                    public void onFailure(String message) {
                        hideLoading(0);
                        ToastUtils.showText(message);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        // A failure leaves pageIndex and the footer unchanged, so once loading
                        // clears, reaching the bottom again asks for the same page.
                        stopRefreshing();
                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        ToastUtils.showText(volleyError.getMessage().
                                substring(volleyError.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        stopRefreshing();
                        loading = false;
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always restarts from page 1.
        pageIndex = 1;
        loadActivitiesWithRefresh(pageIndex, 10);
    }

    /**
     * Empty because pull-up is never enabled; the scroll listener loads more pages instead.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onRefresh() {
        // Reloads page 1 with the current filters behind the spinner.
        pageIndex = 1;
        loadActivities(pageIndex, 10);
    }

    private void stopRefreshing() {
        if (refreshView != null) {
            // Ends the pull view's refresh state, passing 1000 to completeRefresh.
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * The first argument receives the item id from the adapter's action listener. Success shows
     * the server's message. onFailure hides the spinner and opens CartListActivity without showing
     * the message. Network errors go to the listener from createErrorListener.
     */
    public void addToCart(int type, int num) {
        showLoading();
        BossApi.getInstance().addToCart(this, type, num, new VehicleCallback() {
            @Override
            public void onFailure(String message) {
                hideLoading(0);
                Intent intent = new Intent(ActivityListActivity.this, CartListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSuccess(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
            }
        }, createErrorListener());
    }

    private void initShareConfig() {
        // Registers SSO handlers for Sina Weibo and Tencent Weibo, then for QQ, QZone and WeChat.
        // onActivityResult forwards login results back to these handlers.
        shareService.getConfig().setDefaultShareLocation(false);
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        initQQShare();
        initWeChatShare();
    }

    /**
     * Config WeChat share list.
     */
    private void initWeChatShare() {
        // Two handlers are built with the same credentials. The second is flagged for Moments, so
        // both WeChat chat and Moments appear in the share sheet.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     *  Config QQ share list.
     */
    private void initQQShare() {
        // QQ and QZone each get their own handler with the same app id and key.
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    public void share() {
        // Content is rebuilt on every share so the current shareUrl or the fallback URL is used.
        // The SMS and copy-link entries are then added to the config.
        setShareContent();
        shareService.getConfig().closeToast();
        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        addSmsPlatform();
        addCopyLinkPlatform();
        shareService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Results for WeChat chat produce no toast. For other platforms, 200 shows
                // success, 40000 shows the canceled message, and any other code shows failure with
                // that code.
                if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (stCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (stCode != 40000) {
                        ToastUtils.showText(getString(
                                R.string.toast_share_failed) + " : error code : " + stCode);
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    }
                }
            }
        });
    }

    /**
     * 自定义分享列表-短信
     */
    public void addSmsPlatform() {
        // The SMS body is the title, the link and the app tag separated by two spaces.
        // ACTION_SENDTO with a bare "smsto:" opens the SMS app without a recipient, so the user
        // picks one.
        CustomPlatform customSmsPlatform = new CustomPlatform("SHARE_MSG",
                getString(R.string.boss_invite_share_msg),
                R.drawable.boss_icon_share_msg);
        customSmsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        customSmsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(final Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                String title = getString(R.string.boss_invite_reg_share_title);
                String url = shareUrl;
                if (shareUrl == null || shareUrl.equals("")) {
                    url = ApiConfig.activityListUrl;
                }
                Intent it = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:"));
                it.putExtra("sms_body",title+"  "+url+"  "+getString(R.string.boss_from_app));
                startActivity(it);
            }
        };
        shareService.getConfig().addCustomPlatform(customSmsPlatform);
    }

    /**
     * 自定义分享列表-复制链接
     */
    public void addCopyLinkPlatform() {
        final CustomPlatform customCopyLinkPlatform = new CustomPlatform(
                "SHARE_LINK", getString(R.string.boss_copy_link),
                R.drawable.boss_icon_share_link);
        customCopyLinkPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        customCopyLinkPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(final Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                // Copies shareUrl, with the same activityListUrl fallback that the SMS entry and
                // share content use.
                String url = shareUrl;
                if (shareUrl == null || shareUrl.equals("")) {
                    url = ApiConfig.activityListUrl;
                }
                try {
                    // Below API 11 only android.text.ClipboardManager exists; newer versions use
                    // the android.content class. Any exception shows the copy-error toast instead
                    // of crashing.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(url);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(url);
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareService.getConfig().addCustomPlatform(customCopyLinkPlatform);
    }

    private void setShareContent() {
        // Every platform gets its own content object with the same title, image and target URL.
        String title = getString(R.string.boss_invite_reg_share_title);
        String content = getString(R.string.boss_invite_reg_share_content);
        String url = shareUrl;
        if (shareUrl == null || shareUrl.equals("")) {
            url = ApiConfig.activityListUrl;
        }

        // The share image is loaded from ApiConfig.shareImagePngUrl and carries the same target
        // URL as the text.
        UMImage bossImage = new UMImage(this, ApiConfig.shareImagePngUrl);
        bossImage.setTargetUrl(url);
        shareService.setShareContent(content);
        if (bossImage != null) {
            shareService.setShareImage(bossImage);
        }

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        // Sina and Tencent Weibo put title, content and link together in the post text, while the
        // other platforms carry the link only as the target URL.
        sinaShareContent.setShareContent(title+"  "+content+"  "+url);
        sinaShareContent.setShareImage(bossImage);
        sinaShareContent.setTargetUrl(url);
        shareService.setShareMedia(sinaShareContent);

        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setTitle(title);
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setShareMedia(bossImage);
        weiXinShareContent.setTargetUrl(url);
        shareService.setShareMedia(weiXinShareContent);

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setShareMedia(bossImage);
        circleMedia.setTargetUrl(url);
        shareService.setShareMedia(circleMedia);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(content);
        qzone.setShareMedia(bossImage);
        qzone.setTargetUrl(url);
        shareService.setShareMedia(qzone);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(bossImage);
        qqShareContent.setTargetUrl(url);
        shareService.setShareMedia(qqShareContent);

        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setTitle(title);
        tencent.setShareContent(title+"  "+content+"  "+url);
        tencent.setTargetUrl(url);
        tencent.setShareMedia(bossImage);
        shareService.setShareMedia(tencent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO logins started from the share sheet return here. The handler is looked up by request
        // code and is null for results that are not share logins.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Only inviteUrl is used from the invite info. It is cached in shareUrl before share() runs,
     * so later taps skip this request. A failure or network error shows a toast and closes the
     * whole screen.
     */
    public void fetchShareUrlThenShare() {
        showLoading();
        BossApi2.getInstance().getInviteInfo(this, new ColorCallback() {
            @Override
            public void onColorsLoaded(ArrayList<GoldTransfer> transfers,
                                       int transferNum, int passedGoldExchange, int inviteIn,
                                       String inviteUrl, String type) {
                hideLoading(0);
                shareUrl = inviteUrl;
                share();
            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading(0);
                ToastUtils.showText(volleyError.getMessage().
                        substring(volleyError.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }
}
