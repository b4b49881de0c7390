package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.MasterListAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * desc: 找师傅. Lists the workers' cards of the region given by the extras "first", "second" and
 * "third" (as FindWorkActivity), nearest to the device fix, filtered by a keyword.
 */
public class FindMasterActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    private static final int LOCATION_TIMEOUT = 1;

    PullToRefreshView pullToRefreshView;
    ListView masterListView;
    MasterListAdapter masterAdapter;
    LinearLayout footerContent;
    EditText searchEdit;

    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;

    LocationClient locationClient;
    BDLocation currentLocation = null;

    String selectedCityCode = "350200";
    String searchKeyword = "";
    int pageIndex = 1;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_find_master);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String second = bundle.getString("second") != null ? bundle.getString("second") : "350200";
            String third = bundle.getString("third") != null ? bundle.getString("third") : "350200";
            selectedCityCode = "".equals(third) ? second : third;
        }

        initViews();
        startLocation();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_confirm_search).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        pullToRefreshView.setEnablePullTorefresh(false);
        pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);

        masterAdapter = new MasterListAdapter(this);
        masterListView = (ListView) findViewById(R.id.list_find_master);
        View footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        masterListView.addFooterView(footerView);
        masterListView.setAdapter(masterAdapter);
        masterListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer shows only after a full page, so reaching it loads the next one.
                if (masterListView.getLastVisiblePosition() == masterListView.getCount() - 1
                        && footerContent.getVisibility() == View.VISIBLE && !loading) {
                    loadMasters(pageIndex, 10);
                }
            }
        });
        masterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < masterAdapter.getCount()) {
                    openMaster(masterAdapter.getItems().get(position));
                }
            }
        });
        masterAdapter.setOnContractClickListener(new MasterListAdapter.OnContractClickListener() {
            @Override
            public void onContractClick(ProductInfo item, int position) {
                openMaster(item);
            }
        });
    }

    private void openMaster(ProductInfo item) {
        Intent intent = new Intent(this, MasterDetailActivity.class);
        intent.putExtra("personid", item.getSales());
        startActivity(intent);
    }

    /**
     * The list loads on the first fix, or without a position after 10 s.
     */
    private void startLocation() {
        showLoading();
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setCoorType("bd09ll");
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && currentLocation == null) {
                    currentLocation = location;
                    removeMessage(LOCATION_TIMEOUT);
                    locationClient.stop();
                    loadMasters(1, 10);
                }
            }
        });
        locationClient.start();
        sendEmptyMessageDelayed(LOCATION_TIMEOUT, 10000);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == LOCATION_TIMEOUT) {
            locationClient.stop();
            loadMasters(1, 10);
        }
    }

    @Override
    protected String getPageName() {
        return "FindMasterActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_confirm_search) {
            searchKeyword = searchEdit.getText().toString().trim();
            showLoading();
            loadMasters(1, 10);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadMasters(1, 10);
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Page 1 replaces the list, later pages are appended.
     */
    private void loadMasters(final int index, final int pageSize) {
        loading = true;
        pullToRefreshView.setEnablePullTorefresh(false);
        double lng = currentLocation != null ? currentLocation.getLongitude() : -1.0;
        double lat = currentLocation != null ? currentLocation.getLatitude() : -1.0;

        BossApi.getInstance().fetchHomeData(this, "", "", lng, lat, selectedCityCode, "", "",
                searchKeyword, "", "", index, pageSize,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(ArrayList<ProductInfo> items, ArrayList<AdInfo> ads, ArrayList<ProductInfo> others, ArrayList<UserProfile> profiles, String message) {
                        if (index == 1) {
                            masterAdapter.setItems(items);
                            masterListView.setSelection(0);
                        } else {
                            masterAdapter.addItems(items);
                        }
                        masterAdapter.notifyDataSetChanged();
                        // A full page means more may follow.
                        pageIndex = items.size() >= pageSize ? index + 1 : index;
                        footerContent.setVisibility(items.size() >= pageSize ? View.VISIBLE : View.GONE);
                        showEmpty(false);
                        loadFinished();
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.showText(error);
                        showEmpty(false);
                        loadFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = error.getMessage();
                        ToastUtils.showText(message != null ? message.substring(message.indexOf(":") + 1) : getString(R.string.toast_loading_failed));
                        showEmpty(true);
                        loadFinished();
                    }
                });
    }

    private void showEmpty(boolean networkError) {
        if (masterAdapter.getCount() <= 0) {
            noItemLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(networkError ? View.GONE : View.VISIBLE);
            noInternetLayout.setVisibility(networkError ? View.VISIBLE : View.GONE);
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
    }

    private void loadFinished() {
        hideLoading(0);
        pullToRefreshView.setEnablePullTorefresh(true);
        pullToRefreshView.completeRefresh(1000);
        loading = false;
    }
}
