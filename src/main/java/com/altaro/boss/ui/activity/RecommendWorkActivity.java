/*
 * Shows a paged list of works fetched for the id in the "id" extra, and opens WorkDetailActivity
 * when a row or its reserve action is tapped. Without that extra the activity finishes at once;
 * otherwise initViews wires the list and asks for page 1. Three loaders share pageIndex, loading,
 * the footer's visibility and the empty-state panels: loadFirstPage and refreshWorks replace the
 * adapter's items, while loadMoreWorks appends to them. A page as long as the page size advances
 * pageIndex and shows the footer, and the scroll listener then asks for the next page once the
 * footer row comes into view.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.adapter.WorkListAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * One instance is the click listener for the back and move-to-top views and the listener for both
 * pull gestures of the refresh view.
 */
public class RecommendWorkActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    PullToRefreshView refreshView;
    ListView listView;
    ImageView moveToTopButton;

    /**
     * footerView is the load-more row added under the list; the visibility of its inner
     * footerContent tells the scroll listener whether another page may exist.
     */
    View footerView;
    LinearLayout footerContent;
    WorkListAdapter adapter;
    /**
     * Next page to request, counted from 1; every full reload resets it to 1, and it only grows
     * after a page that came back at least pageSize long.
     */
    int pageIndex = 1;
    /**
     * Stays -1 when the extra is missing, which makes the activity finish before any view is set
     * up; otherwise it is sent as text in the second argument of every list request.
     */
    private int workId = -1;
    /**
     * 是否正在加载数据，防止ListView滚到底时大量加载
     */
    boolean loading = false;

    // 提示无工作或无网络
    private RelativeLayout noItemLayout;

    /**
     * noContentLayout and noInternetLayout sit inside noItemLayout; one is shown when a request
     * answered with nothing, the other when the request itself failed.
     */
    private LinearLayout noContentLayout;

    private LinearLayout noInternetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readIntentAndInit, because initViews looks up every view
        // in it.
        setContentLayout(R.layout.activity_recommend_work);

        readIntentAndInit();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Both pull gestures stay off until the first page answers; each answer turns pull-down
        // refresh back on.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        // 提示无工作或无网络
        this.noItemLayout = (RelativeLayout)this.findViewById(R.id.rl_no_item);

        this.noContentLayout = (LinearLayout) this.findViewById(R.id.ll_no_content);

        this.noInternetLayout = (LinearLayout) this.findViewById(R.id.ll_no_internet);

        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        adapter = new WorkListAdapter(this);

        listView = (ListView) findViewById(R.id.list_recommend_work);
        // Guards against adding a second footer row; the footer also goes in before setAdapter,
        // which older ListView versions require.
        if (listView.getFooterViewsCount() == 0) {
            addFooterView();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // A first visible position above 1 means the third row or later is at the top:
                // position 2 shows the button, 0 or 1 hide it.
                if (firstVisibleItem > 1) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }

                // getCount includes the footer row, so this fires when the footer itself is on
                // screen. Example: 10 works plus the footer give a count of 11, so page pageIndex
                // is requested once position 10 is visible, the footer content is shown and no
                // request is running.
                if ((listView.getLastVisiblePosition() == listView.getCount() - 1)
                        && footerContent.getVisibility() == View.VISIBLE && !loading) {
                    loadMoreWorks(pageIndex, 10);
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or past the item count belong to the footer row (with 10 items the
                // footer is position 10), so taps on it open nothing.
                if (position >= adapter.getItems().size()) {
                    return;
                }
                WorkItem item = adapter.getItems().get(position);
                Intent intent = new Intent(RecommendWorkActivity.this, WorkDetailActivity.class);
                intent.putExtra("workid", item.getId());
                RecommendWorkActivity.this.startActivity(intent);
            }
        });

        // The adapter's reserve action leads to the same detail screen as a row tap, passing the
        // item id under "workid".
        adapter.setListener(new WorkListAdapter.OnReserveClickListener() {
            @Override
            public void onReserve(WorkItem item, int position) {
                Intent intent = new Intent(RecommendWorkActivity.this, WorkDetailActivity.class);
                intent.putExtra("workid", item.getId());
                RecommendWorkActivity.this.startActivity(intent);
            }
        });

        // Starts from page 1 so the first answer fills the list from the top.
        pageIndex = 1;
        loadFirstPage(pageIndex, 10);
    }

    private void addFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // The footer starts hidden, so scrolling requests no page until a full first page has
        // arrived.
        footerContent.setVisibility(View.GONE);

        listView.addFooterView(footerView);
    }

    private void readIntentAndInit() {
        Bundle extras = getIntent().getExtras();
        // A missing bundle or a missing key both give -1.
        workId = extras != null ? extras.getInt("id", -1) : -1;
        if (workId != -1) {
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Full reload with the loading indicator, restarting paging at page 1.
        pageIndex = 1;
        loadFirstPage(pageIndex, 10);
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "RecommendWorkActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            startActivity(new Intent(this, FindWorkActivity.class));
        } else if (v.getId() == R.id.iv_move_to_top) {
            // The smooth scroll is posted to the list's queue instead of running inside the click
            // handler.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Full reload with the loading indicator. loading is set and both gestures are disabled before
     * the request; each answer clears loading again, either directly or in the delayed footer
     * runnable, and a successful one replaces the adapter's items with this page.
     */
    private void loadFirstPage(int page, final int pageSize) {
        showLoading();
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(this, "", "" + workId, -1.0, -1.0, "", "", "", "", "", "",
                "", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> works,
                                          ArrayList<AdInfo> adList,
                                          ArrayList<WorkItem> adWorks,
                                          ArrayList<UserProfile> recWorkers, String msg) {
                        hideLoading(0);
                        adapter.setItems(works);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // The nudge of 600 pixels over 1000 ms, started after 500 ms, runs only if
                        // pageIndex is past 1 when the answer arrives.
                        if (pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // A page shorter than pageSize is taken as the last one. With pageSize 10,
                        // 10 works raise pageIndex from 1 to 2 and show the footer; 7 works hide
                        // it, so scrolling stops asking for more.
                        if (works.size() >= pageSize) {
                            pageIndex++;
                            // loading is cleared together with the footer change 300 ms later, so
                            // the scroll listener cannot start another request in that gap.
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

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            // An answered but empty list shows the no-content panel and hides the
                            // no-internet one.
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }

                        // Ends the pull indicator whichever way the request went.
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading(0);
                        ToastUtils.showText(msg);

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        stopRefreshing();
                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading(0);
                        // Shows the text after the first colon; with no colon indexOf gives -1, so
                        // the whole message shows. Example: "Error: timeout" shows " timeout".
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            // A Volley error picks the no-internet panel instead of the no-content
                            // one.
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }


                        refreshView.setEnablePullTorefresh(true);
                        stopRefreshing();
                        loading = false;
                    }
                });
    }

    /**
     * Reload started by the pull-down gesture. It matches loadFirstPage except that it calls no
     * showLoading, though each answer still calls hideLoading(0).
     */
    private void refreshWorks(int page, final int pageSize) {
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(this, "", "" + workId, -1.0, -1.0, "", "", "", "", "", "",
                "", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> works,
                                          ArrayList<AdInfo> adList,
                                          ArrayList<WorkItem> adWorks,
                                          ArrayList<UserProfile> recWorkers, String msg) {
                        hideLoading(0);
                        adapter.setItems(works);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (works.size() >= pageSize) {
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

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }

                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading(0);
                        ToastUtils.showText(msg);

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        stopRefreshing();

                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading(0);
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));

                        // 判斷如果加載完還是空的，就顯示沒有信息的提示
                        if(adapter.getCount() <= 0){
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        stopRefreshing();

                        loading = false;
                    }
                });
    }

    /**
     * Appends the next page to the adapter. Unlike the reloads it leaves the gestures and the
     * empty-state panels alone; on failure pageIndex and the footer stay as they were, so the next
     * scroll that shows the footer asks for the same page again.
     */
    private void loadMoreWorks(int page, final int pageSize) {
        loading = true;
        BossApi.getInstance().fetchWorkList(this, "", "" + workId, -1.0, -1.0, "", "", "", "", "", "",
                "", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> works,
                                          ArrayList<AdInfo> adList,
                                          ArrayList<WorkItem> adWorks,
                                          ArrayList<UserProfile> recWorkers, String msg) {
                        hideLoading(0);
                        // addItems keeps the rows already loaded, unlike setItems in the reloads.
                        adapter.addItems(works);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (works.size() >= pageSize) {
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

                    @Override
                    public void onFailure(String msg) {
                        hideLoading(0);
                        ToastUtils.showText(msg);
                        stopRefreshing();
                        loading = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading(0);
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        stopRefreshing();
                        loading = false;
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to page 1 before refreshWorks, so the replaced list starts again from the first
        // page.
        pageIndex = 1;
        refreshWorks(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for pageIndex, the page after the last full one loaded.
        loadMoreWorks(pageIndex, 10);
    }

    private void stopRefreshing() {
        // refreshView is only assigned in initViews, hence the null check.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }
}
