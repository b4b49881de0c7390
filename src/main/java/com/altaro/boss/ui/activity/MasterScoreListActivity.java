/*
 * Shows a paged list of score entries for the person whose id arrives in the "personid" intent
 * extra, and closes with a toast when that id is missing. Three loaders call the same
 * evaluation-list endpoint with a page size of 10: loadPage shows the loading overlay, refreshPage
 * skips it for a header pull, and loadNextPage appends. They share pageIndex, which holds the next
 * page to fetch, and the loading flag, which keeps the scroll listener and the header pull from
 * starting a second request. The footer's visibility records whether more pages may exist, and it
 * arms automatic loading when the list is scrolled to its end.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.TenantCallback;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.ui.adapter.MasterScoreAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MasterScoreListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Empty-state views: noItemLayout is the container, and whenever it is shown, one of the two
     * inner layouts is made visible and the other hidden, depending on whether the request got an
     * answer or failed at the network level.
     */
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;

    ImageView moveToTopView;
    PullToRefreshView refreshView;
    ListView listScore;
    View footerView;
    LinearLayout footerContent;
    MasterScoreAdapter adapter;

    /**
     * Next page number to request; it is reset to 1 before a full reload and advanced only when a
     * response fills the whole page, so a short page leaves it unchanged.
     */
    int pageIndex = 1;
    int personId;
    /**
     * Set when a request starts; on failure it is cleared at once, but on success only 300 ms
     * later together with the footer update, so the scroll listener cannot fire another load
     * during that gap.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_master_score_list);
        checkArguments();
    }

    /**
     * 检查界面参数满足要求
     */
    private void checkArguments() {
        Bundle args = getIntent().getExtras();
        // A missing bundle and a missing key both yield -1, which counts as invalid, so an id of
        // -1 passed on purpose is rejected too.
        personId = args != null ? args.getInt("personid", -1) : -1;
        if (personId != -1) {
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        moveToTopView = (ImageView) findViewById(R.id.iv_move_to_top);

        moveToTopView.setOnClickListener(this);
        this.noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        this.noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        this.noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull gestures stay off until the first response arrives; every outcome of loadPage and
        // refreshPage turns header pulling back on.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        adapter = new MasterScoreAdapter(this);
        listScore = (ListView) findViewById(R.id.list_score);
        // The footer is added before setAdapter is called below, and the count check keeps a
        // second footer from being stacked.
        if (listScore.getFooterViewsCount() == 0) {
            addFooter();
        }
        listScore.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The jump-to-top button shows once the first visible row index passes 1, that is,
                // from the third row on.
                if (firstVisibleItem > 1) {
                    moveToTopView.setVisibility(View.VISIBLE);
                } else {
                    moveToTopView.setVisibility(View.GONE);
                }

                // 最后一个item显示的时候加载
                if (listScore.getLastVisiblePosition() == listScore.getCount() - 1
                        && footerContent.getVisibility() == View.VISIBLE) {
                    // getCount includes the footer row, so the test above holds when the footer
                    // itself is on screen. The visible footer content means the last response was
                    // a full page, and the loading check stops repeated scroll callbacks from
                    // queuing duplicate requests. Example: after a first page of 10 rows the count
                    // is 11, and reaching position 10 triggers loadNextPage(2, 10).
                    if (!loading) {
                        loadNextPage(pageIndex, 10);
                    }
                }

            }
        });
        listScore.setAdapter(adapter);

        // The first load always starts from page 1 with the overlay shown.
        pageIndex = 1;
        loadPage(pageIndex, 10);
    }

    /**
     * 添加列表页脚
     */
    private void addFooter() {
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // Starting hidden also keeps the scroll listener from loading more until a full page has
        // arrived.
        footerContent.setVisibility(View.GONE);
        listScore.addFooterView(footerView);
    }

    @Override
    public void onRefresh() {
        // A full reload from page 1 with the overlay, replacing the current items.
        pageIndex = 1;
        loadPage(pageIndex, 10);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MasterScoreListActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.iv_move_to_top) {
            // The scroll is posted to the list's queue, so it runs after the click handler returns
            // rather than inside it.
            listScore.post(new Runnable() {
                @Override
                public void run() {
                    listScore.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * 加载第一页
     *
     * @param page     页码
     * @param pagesize 页大小
     */
    private void loadPage(int page, final int pagesize) {
        showLoading();
        // Both pull gestures are switched off while the request runs; this class never turns
        // load-more pulling back on, so later pages come from the scroll listener.
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadEvaluationList(this, personId, page, pagesize, new TenantCallback() {
            @Override
            public void onTenantsLoaded(ArrayList<LocationInfo> tenants, String condition) {
                hideLoading(0);
                // setItems replaces the list and setSelection(0) jumps back to the top, so a
                // reload discards every row appended by loadNextPage.
                adapter.setItems(tenants);
                adapter.notifyDataSetChanged();
                listScore.setSelection(0);
                refreshView.setEnablePullTorefresh(true);
                // The scroll of 600 px over 1000 ms, delayed 500 ms, depends on pageIndex as it is
                // when the response arrives, not when the request was made.
                if (pageIndex != 1) {
                    listScore.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listScore.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                // A full page (10 or more rows for pagesize 10) means more may follow, so
                // pageIndex advances and the footer is shown; fewer rows hide it. Example: 10 rows
                // on page 1 set pageIndex to 2, while 6 rows leave it at 1 and end paging. The 300
                // ms delay also keeps loading true until the footer change is applied.
                if (tenants.size() >= pagesize) {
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
                // Checked after setItems, so an empty response shows the no-content state instead
                // of keeping old rows.
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading(0);
                ToastUtils.showText(errorMsg);
                // When the server reports a failure, existing rows stay; only an empty list shows
                // the no-content state.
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
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Only the text after the first colon of the error message is shown; with no
                // colon, indexOf gives -1 and the whole message is kept. Example: "Timeout: no
                // reply" is shown as " no reply".
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                // A network-level error shows the no-internet variant instead of no-content when
                // the list is empty.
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
     * 加载第一页，不添加等待动画
     *
     * @param page
     * @param pagesize
     */
    private void refreshPage(int page, final int pagesize) {
        // Same flow and outcomes as loadPage, except that no loading overlay is shown; it is the
        // loader used by a header pull.
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadEvaluationList(this, personId, page, pagesize, new TenantCallback() {
            @Override
            public void onTenantsLoaded(ArrayList<LocationInfo> tenants, String condition) {
                hideLoading(0);
                adapter.setItems(tenants);
                adapter.notifyDataSetChanged();
                listScore.setSelection(0);
                refreshView.setEnablePullTorefresh(true);
                if (pageIndex != 1) {
                    listScore.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listScore.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                if (tenants.size() >= pagesize) {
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
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideLoading(0);
                ToastUtils.showText(errorMsg);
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
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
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
     * 加载后一页
     *
     * @param page     页码
     * @param pagesize 页大小
     */
    private void loadNextPage(int page, final int pagesize) {
        loading = true;
        // Unlike the two full loaders, this one leaves the pull gestures as they are and never
        // touches the empty-state views.
        BossApi.getInstance().loadEvaluationList(this, personId, page, pagesize, new TenantCallback() {
            @Override
            public void onTenantsLoaded(ArrayList<LocationInfo> tenants, String condition) {
                hideLoading(0);
                // The rows are appended rather than replaced, and the position is not reset, so
                // new rows appear below the existing ones.
                adapter.appendItems(tenants);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                if (pageIndex != 1) {
                    listScore.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listScore.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                if (tenants.size() >= pagesize) {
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
            public void onFailure(String errorMsg) {
                hideLoading(0);
                // A failure leaves pageIndex and the footer unchanged, so if the footer was
                // visible, the next scroll to the end requests the same page again.
                ToastUtils.showText(errorMsg);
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
        // A header pull restarts from the first page unless a load is still pending.
        if (loading) {
            stopRefreshing();
            return;
        }
        pageIndex = 1;
        refreshPage(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Uses pageIndex as the next page number and, unlike the scroll path, does not check the
        // loading flag.
        loadNextPage(pageIndex, 10);
    }

    /**
     * 结束刷新状态
     */
    private void stopRefreshing() {
        // refreshView is assigned only in initViews, which is skipped when the person id is
        // missing; the null check covers that case.
        if (refreshView != null)
            refreshView.completeRefresh(1000);
    }

}
