/*
 * Shows a paged list of activity records of one record type, fetched through BossApi ten at a
 * time, and opens a detail screen when a record is tapped. Page 1 loads when the fragment becomes
 * visible, on lazyLoad, or on a header pull. Later pages load when the list is scrolled down to a
 * visible footer. All three loaders share pageIndex, which a full page advances, and loadingMore,
 * which blocks scroll-triggered requests while one is in flight. Every response updates the
 * footer, the header pull and the empty layouts in the same way; the loaders differ only in how
 * they change the list.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ReportCallback;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.ui.activity.ActivityRecordDetailActivity;
import com.altaro.boss.ui.adapter.MyActivityAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * 我的活动Fragment
 *
 */
public class MyActivityRecordsFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    
    /**
     * Backs the list. Its item count decides whether a load starts when the fragment becomes
     * visible, and which empty layout a response shows.
     */
    MyActivityAdapter adapter;
    
    PullToRefreshView refreshView;
    
    ListView listView;
    
    View footerView;
    
    /**
     * Part of the footer whose visibility does two jobs: it signals that another page may exist,
     * and it gates the scroll listener. A full page shows it; a short page, a failure or an error
     * on the first-page loaders hides it.
     */
    LinearLayout footerContent;
    
    /**
     * Next page to request, starting at 1. A response with at least pageSize records adds 1, so a
     * full 10-record page 1 makes it 2. A short page, a failure or an error leaves it unchanged,
     * and every first-page load resets it to 1.
     */
    int pageIndex = 1;
    
    /**
     * Passed unchanged to loadMyActivityRecords with every request. It is -1 when the arguments lack
     * "recordtype".
     */
    int recordType;
    
    /**
     * Set by lazyLoad when the adapter or activity is not yet available. Only setUserVisibleHint
     * clears it, and only when it finds the adapter already holding items, in which case page 1 is
     * reloaded.
     */
    boolean pendingRefresh = false;
    
    /**
     * Makes the load in onCreateView happen at most once per fragment instance, even if the view
     * is created again.
     */
    boolean loaded = false;
    
    /**
     * Copied from setUserVisibleHint so that onCreateView can start the first load when the hint
     * arrived before the views existed.
     */
    boolean userVisible = false;// 是否对用户可见
    
    /** 是否正在加载 */
    boolean loadingMore = false;
    
    /**
     * Made visible when the adapter is empty after a response. noContentLayout is shown for an
     * empty result or onFailure; noInternetLayout is shown for a Volley error.
     */
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    /**
     * Shown only by loadPage; every callback hides it after a one-second delay.
     */
    private RelativeLayout loadingLayout;
    
    /**
     * onCreate calls getInt on getArguments(), so an arguments Bundle must be attached to the
     * returned fragment before onCreate runs.
     */
    public static MyActivityRecordsFragment newInstance() {
        MyActivityRecordsFragment fragment = new MyActivityRecordsFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordType = getArguments().getInt("recordtype", -1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_activity_records, container, false);
        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.ptrv_refresh);
        // Both pull gestures stay off until a first response arrives. Every response turns only
        // the header pull back on. Paging is driven by the scroll listener and footer, not by the
        // load-more pull.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        adapter = new MyActivityAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.list_my_activity_records);
        /** 添加footerView */
        if (listView.getFooterViewsCount() == 0) {
            initFooter();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // addFooterView counts the footer in getCount, so getCount() - 1 is the footer's
                // position: with 10 records the count is 11, and a request fires once position 10
                // is the last visible row. The visible-footer and !loadingMore checks stop repeat
                // requests from the many onScroll calls of one gesture, and after the last page.
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1) && footerContent.getVisibility() == View.VISIBLE && !loadingMore) {
                    loadMorePage(pageIndex, 10);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the item count belong to the footer row, so tapping it
                // does nothing.
                if (position >= adapter.getItems().size()) {
                    return;
                }
                ActivityRecord2 record = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), ActivityRecordDetailActivity.class);
                intent.putExtra("stageId", record.getStageId());
                startActivity(intent);
            }
        });
        // Covers a visibility hint that arrived before the views existed: setUserVisibleHint found
        // adapter null then and could not load.
        if (!loaded && userVisible) {
            loaded = true;
            if (adapter != null) {
                if (adapter.getCount() == 0) {
                    pageIndex = 1;
                    loadPage(pageIndex, 10);
                }
            }
        }
        return rootView;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Runs each time the fragment is shown. The adapter is null before onCreateView, so an
        // early hint only records userVisible. An empty list always reloads page 1; a filled one
        // reloads only if lazyLoad asked for it earlier.
        if (isVisibleToUser) {
            if (adapter != null) {
                if (adapter.getCount() == 0) {
                    pageIndex = 1;
                    loadPage(pageIndex, 10);
                }
                else {
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        pageIndex = 1;
                        loadPage(pageIndex, 10);
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    private void initFooter() {
        // Inflated without a parent and attached as a list footer; footerContent starts GONE so
        // the scroll listener's footer check fails until a full page arrives.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }
    
    /**
     * 加载一次
     * @param pageIndex
     * @param pageSize
     */
    public void loadPage(int pageIndex, final int pageSize) {
        // Replaces the list with the requested page; every caller passes pageIndex 1. loadingMore
        // is raised and both pulls are disabled before the request, so neither the scroll listener
        // nor a pull can start a second request meanwhile.
        showLoadingLayout();
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadMyActivityRecords(getActivity(), recordType, pageIndex, pageSize,
                new ReportCallback() {
                    
                    @Override
                    public void onReportLoaded(ArrayList<ActivityRecord2> records, String message) {
                        hideLoadingLayout();
                        // setItems replaces the contents, so any earlier pages are dropped rather
                        // than appended to.
                        adapter.setItems(records);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // Checks the field, which the pageIndex parameter shadows. When it is past
                        // 1, the list scrolls 600 pixels over 1000 ms, starting 500 ms later.
                        if (MyActivityRecordsFragment.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // A page as long as pageSize means more may follow: 10 of 10 advances
                        // pageIndex and shows the footer, while 7 of 10 hides it. loadingMore is
                        // cleared in the same step 300 ms later, so the scroll listener only ever
                        // sees the new footer state.
                        if (records.size() >= pageSize) {
                            MyActivityRecordsFragment.this.pageIndex++;
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.VISIBLE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        else {
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.GONE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        // An empty list after a success shows the no-content variant;
                        // onErrorResponse shows the no-internet variant instead.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }
                    
                    @Override
                    public void onFailure(String result) {
                        // Keeps the current items, hides the footer so scroll paging stops until
                        // the next success, and clears loadingMore immediately rather than after a
                        // delay.
                        hideLoadingLayout();
                        ToastUtils.showText(result);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        finishRefresh();
                        loadingMore = false;
                    }
                },
                new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingLayout();
                        // Shows the message text after its first colon. With no colon, indexOf
                        // returns -1 and the whole message is shown. For "Error: timeout" the
                        // toast reads " timeout".
                        ToastUtils
                                .showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        finishRefresh();
                        loadingMore = false;
                    }
                });
    }
    
    /**
     * 刷新情况下，重新加载第一页
     * @param pageIndex
     * @param pageSize
     */
    public void reloadFirstPage(int pageIndex, final int pageSize) {
        // Header-pull version of loadPage. It does not show the loading overlay, and on success it
        // jumps to row 0 after replacing the items. Its pageIndex parameter shadows the field, so
        // the callbacks update MyActivityRecordsFragment.this.pageIndex.
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadMyActivityRecords(getActivity(), recordType, pageIndex, pageSize,
                new ReportCallback() {
                    
                    @Override
                    public void onReportLoaded(ArrayList<ActivityRecord2> records, String message) {
                        hideLoadingLayout();
                        adapter.setItems(records);
                        adapter.notifyDataSetChanged();
                        // Puts the replaced first page at the top instead of keeping the old
                        // scroll position.
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        if (MyActivityRecordsFragment.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (records.size() >= pageSize) {
                            MyActivityRecordsFragment.this.pageIndex++;
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.VISIBLE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        else {
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.GONE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }
                    
                    @Override
                    public void onFailure(String result) {
                        hideLoadingLayout();
                        ToastUtils.showText(result);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        finishRefresh();
                        loadingMore = false;
                    }
                },
                new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingLayout();
                        ToastUtils
                                .showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        finishRefresh();
                        loadingMore = false;
                    }
                });
    }
    
    /**
     * 加载下一页
     * @param pageIndex
     * @param pageSize
     */
    public void loadMorePage(int pageIndex, final int pageSize) {
        // Appends the page the caller names, which is the field pageIndex for both the scroll
        // listener and onFooterRefresh. No loading overlay is shown.
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadMyActivityRecords(getActivity(), recordType, pageIndex, pageSize,
                new ReportCallback() {
                    
                    @Override
                    public void onReportLoaded(ArrayList<ActivityRecord2> records, String message) {
                        hideLoadingLayout();
                        // addItems keeps earlier pages and adds this one after them.
                        adapter.addItems(records);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // The field is 2 or more here unless a first-page load reset it meanwhile,
                        // because the footer that starts this path appears only after a full page
                        // has advanced it.
                        if (MyActivityRecordsFragment.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        /** 满一页显示footer区，否则隐藏footer区 */
                        if (records.size() >= pageSize) {
                            MyActivityRecordsFragment.this.pageIndex++;
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.VISIBLE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        else {
                            footerContent.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.GONE);
                                    loadingMore = false;
                                }
                            }, 300);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }
                    
                    @Override
                    public void onFailure(String result) {
                        // Unlike the first-page loaders, both failure paths leave footerContent
                        // visible and pageIndex unchanged, so the next scroll that reaches the
                        // footer asks for the same page again.
                        hideLoadingLayout();
                        ToastUtils.showText(result);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                        loadingMore = false;
                    }
                },
                new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingLayout();
                        ToastUtils
                                .showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                        loadingMore = false;
                    }
                });
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging before reloading, so a full first page sets pageIndex to 2 again.
        pageIndex = 1;
        reloadFirstPage(pageIndex, 10);
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Load-more pull handler. Every setEnablePullLoadMoreDataStatus call in this class passes
        // false, so paging normally goes through the scroll listener.
        loadMorePage(pageIndex, 10);
    }
    
    private void finishRefresh() {
        // refreshView is null until onCreateView runs.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }
    
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
    }
    
    private void hideLoadingLayout() {
        // The overlay stays up for one second after a response. A loadPage started within that
        // second is still hidden by the earlier pending call.
        loadingLayout.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }
    
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Loads page 1 at once when the views and the activity exist. Otherwise it sets
        // pendingRefresh for setUserVisibleHint to act on.
        if (adapter != null && getActivity() != null) {
            pageIndex = 1;
            loadPage(pageIndex, 10);
        }
        else {
            pendingRefresh = true;
        }
    }
    
    @Override
    protected String getPageName() {
        return "MyActivityRecordsFragment";
    }
}
