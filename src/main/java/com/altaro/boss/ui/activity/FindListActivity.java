/*
 * onCreate reads the region, builds the list and starts the Baidu location client. The first fix,
 * or the 10-second timeout, triggers loadPage(1). loadPage passes the position to the subclass's
 * requestPage, or -1 for both coordinates when there is no fix. The subclass reports back through
 * pageLoaded or loadFailed, and transport errors come through the ErrorListener created here; all
 * three paths end in loadFinished. While a load runs, the loading flag and the disabled
 * pull-to-refresh stop a second load from starting.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * desc: the part FindMasterActivity and FindOrderActivity share: a list of the region given by the
 * extras "first", "second" and "third" (as FindWorkActivity), nearest to the device fix, filtered
 * by a keyword, loaded a page at a time. Each screen gives its layout, list, adapter, request and
 * detail screen.
 */
public abstract class FindListActivity<T> extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * The what code of the delayed message that ends the wait for a location fix.
     */
    private static final int LOCATION_TIMEOUT = 1;

    private final int layoutId;
    private final int listId;

    PullToRefreshView pullToRefreshView;
    ListView listView;
    BaseAdapter adapter;
    LinearLayout footerContent;
    EditText searchEdit;

    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;

    LocationClient locationClient;
    BDLocation currentLocation = null;

    /**
     * The region used for the request. It keeps this default when the intent has no extras.
     */
    String selectedCityCode = "350200";
    String searchKeyword = "";
    /**
     * The page the next scroll-triggered load asks for; pageLoaded advances it.
     */
    int pageIndex = 1;
    /**
     * Set by loadPage and cleared only by loadFinished; the scroll listener checks it so one page
     * is not requested twice.
     */
    boolean loading = false;

    protected FindListActivity(int layoutId, int listId) {
        this.layoutId = layoutId;
        this.listId = listId;
    }

    /** The screen's adapter, its row button opening the item. */
    protected abstract BaseAdapter createAdapter();

    protected abstract ArrayList<T> getItems();

    protected abstract void openItem(T item);

    /**
     * Requests one page; its reply goes to {@link #pageLoaded} (after the adapter took the items:
     * page 1 replaces the list, later pages are appended) or {@link #loadFailed}.
     */
    protected abstract void requestPage(int index, int pageSize, double lng, double lat, Response.ErrorListener errorListener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(layoutId);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "second" or "third" falls back to the default. An empty "third" means the
            // second-level region is used, and a non-empty one wins.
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
        // Pull-to-refresh stays off until the first load finishes, because loadFinished turns it
        // on.
        pullToRefreshView.setEnablePullTorefresh(false);
        pullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);

        adapter = createAdapter();
        listView = (ListView) findViewById(listId);
        View footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        // The footer is added before setAdapter.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer shows only after a full page, so reaching it loads the next one.
                if (listView.getLastVisiblePosition() == listView.getCount() - 1
                        && footerContent.getVisibility() == View.VISIBLE && !loading) {
                    loadPage(pageIndex, 10);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits past the adapter's items, so tapping it opens nothing.
                if (position < adapter.getCount()) {
                    openItem(getItems().get(position));
                }
            }
        });
    }

    /**
     * The list loads on the first fix, or without a position after 10 s.
     */
    private void startLocation() {
        showLoading();
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption locationOption = new LocationClientOption();
        // The coordinates passed to requestPage are in the Baidu SDK's bd09ll system.
        locationOption.setCoorType("bd09ll");
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only the first fix counts: it cancels the timeout, stops the client and loads
                // page 1; later fixes are ignored.
                if (location != null && currentLocation == null) {
                    currentLocation = location;
                    removeMessage(LOCATION_TIMEOUT);
                    locationClient.stop();
                    loadPage(1, 10);
                }
            }
        });
        locationClient.start();
        // The timeout is 10000 ms. If no fix arrives by then, handleMessage loads without a
        // position.
        sendEmptyMessageDelayed(LOCATION_TIMEOUT, 10000);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == LOCATION_TIMEOUT) {
            locationClient.stop();
            // currentLocation is still null here, so the request carries -1 for both coordinates.
            loadPage(1, 10);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_confirm_search) {
            // A new keyword restarts from page 1 with the loading view shown.
            searchKeyword = searchEdit.getText().toString().trim();
            showLoading();
            loadPage(1, 10);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadPage(1, 10);
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped here as well, in case the screen closes before a fix or
        // the timeout.
        locationClient.stop();
        super.onDestroy();
    }

    private void loadPage(final int index, final int pageSize) {
        loading = true;
        pullToRefreshView.setEnablePullTorefresh(false);
        // -1 stands for "no position" in both coordinates.
        double lng = currentLocation != null ? currentLocation.getLongitude() : -1.0;
        double lat = currentLocation != null ? currentLocation.getLatitude() : -1.0;

        requestPage(index, pageSize, lng, lat, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = error.getMessage();
                // Only the text after the first colon is shown; for example, "SomeError: timed
                // out" shows " timed out". With no colon, indexOf gives -1, so the whole message
                // is shown.
                ToastUtils.showText(message != null ? message.substring(message.indexOf(":") + 1) : getString(R.string.toast_loading_failed));
                // On a transport error, an empty list shows the no-internet view instead of the
                // no-content one.
                showEmpty(true);
                loadFinished();
            }
        });
    }

    protected void pageLoaded(int index, int pageSize, int count) {
        // A first page jumps back to the top of the list.
        if (index == 1) {
            listView.setSelection(0);
        }
        adapter.notifyDataSetChanged();
        // A full page means more may follow.
        pageIndex = count >= pageSize ? index + 1 : index;
        footerContent.setVisibility(count >= pageSize ? View.VISIBLE : View.GONE);
        showEmpty(false);
        loadFinished();
    }

    protected void loadFailed(String error) {
        ToastUtils.showText(error);
        // A failure reported by the subclass shows the no-content view, not the no-internet one,
        // when the list is empty.
        showEmpty(false);
        loadFinished();
    }

    private void showEmpty(boolean networkError) {
        // The empty views appear only when the adapter has no rows; otherwise the list stays as it
        // was.
        if (adapter.getCount() <= 0) {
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
        // Cleared last, after refresh is re-enabled, so the next scroll or refresh may start a
        // load.
        loading = false;
    }
}
