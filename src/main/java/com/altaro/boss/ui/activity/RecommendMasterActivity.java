/*
 * Shows a paged list of recommended masters for the id passed in the launching intent, and opens a
 * detail screen when an item is tapped. Startup reads the id, builds the views, then loads page 1
 * with a loading indicator. A header pull reloads page 1 without the indicator, and scrolling onto
 * the footer row appends the next page. All three loaders send the same fetchResumeList request
 * and share two fields: pageIndex, which advances only after a full page, and loading, which
 * blocks another scroll-triggered request until the current one ends.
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
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.MasterListAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * desc: 推荐名师
 */
public class RecommendMasterActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Holds the rows. The first-page loaders replace its items and loadMoreMasters appends to
     * them, so positions below its item count are real items.
     */
    MasterListAdapter masterAdapter;

    ListView listView;
    PullToRefreshView refreshView;
    View footerView;
    /**
     * Visible only while another page may exist, and it must be visible for the scroll listener to
     * request more.
     */
    LinearLayout footerContent;
    ImageView moveToTopButton;

    //空布局占位提示
    private RelativeLayout noItemLayout;    //无产品占位提示
    private LinearLayout noContentLayout;   //无内容提示布局
    private LinearLayout noInternetLayout;  //无网络占位提示

    /**
     * Next page to request. After page 1 returns 10 items it becomes 2, and after a shorter page
     * it stays put.
     */
    int pageIndex = 1;
    /**
     * Stays -1 when the intent has no "id" extra, which makes the screen close before any view is
     * set up.
     */
    private int masterId = -1;
    /**
     * Set at the start of every request and cleared when it ends. After a successful response it
     * is cleared 300 ms later, inside the footer runnable.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before readIntentAndLoad, because initViews looks up every
        // view in it.
        setContentLayout(R.layout.activity_recommend_master);
        readIntentAndLoad();
    }

    /**
     * Runs only when a valid id was read. Listeners, the footer and the adapter are wired first,
     * because the loadMasters callbacks at the end use refreshView, footerContent and the
     * placeholder layouts.
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pulling starts disabled and the header pull is turned on after the first answer. The
        // pull-to-load-more gesture is never enabled here, so extra pages come from the scroll
        // listener.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);

        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);

        masterAdapter = new MasterListAdapter(this);
        listView = (ListView) findViewById(R.id.list_recommend_master);
        // This guard keeps the list to a single load-more footer.
        if (listView.getFooterViewsCount() == 0) {
            addFooterView();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts from 0, so the button appears once the third row or a
                // later one is at the top.
                if (firstVisibleItem > 1) {
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }
                // getCount includes the footer row. With 10 items plus the footer, the count is
                // 11, so this fires when position 10, the footer, comes into view.
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1)
                        && footerContent.getVisibility() == View.VISIBLE && !loading) {
                    loadMoreMasters(pageIndex, 10);
                }
            }
        });
        // The footer was added before setAdapter, which older Android versions require.
        listView.setAdapter(masterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position items.size(), so tapping it does nothing.
                if (position >= masterAdapter.getItems().size()) {
                    return;
                }
                ProductInfo recomment = masterAdapter.getItems().get(position);
                Intent intent = new Intent(RecommendMasterActivity.this, MasterDetailActivity.class);
                // Both the row click and the contract button open the detail screen with the
                // item's id as "personid".
                intent.putExtra("personid", recomment.getId());
                startActivity(intent);
            }
        });
        // The adapter reports the contract button's item, so no position lookup is needed here.
        masterAdapter.setOnContractClickListener(new MasterListAdapter.OnContractClickListener() {

            @Override
            public void onContractClick(ProductInfo recomment, int position) {
                Intent intent = new Intent(RecommendMasterActivity.this, MasterDetailActivity.class);
                intent.putExtra("personid", recomment.getId());
                startActivity(intent);
            }
        });
        // Resets to the first page before the initial load, with the indicator shown.
        pageIndex = 1;
        loadMasters(pageIndex, 10);
    }

    /**
     * 加载更多页脚布局
     */
    private void addFooterView() {
        // Inflated without a parent; the list attaches it in addFooterView.
        footerView = this.getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // Starts hidden, so no scroll-triggered load can start until a full first page has
        // arrived.
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    /**
     * 读取intent传递数据
     */
    private void readIntentAndLoad() {
        Bundle params = getIntent().getExtras();
        // Without extras, or when "id" is missing, this yields -1.
        masterId = (null == params) ? -1 : params.getInt("id", -1);
        if (masterId != -1) {
            initViews();
        } else {
            // Finishing here skips initViews, so no request is ever made.
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // onRefresh reloads from the first page with the loading indicator shown.
        pageIndex = 1;
        loadMasters(pageIndex, 10);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        // A fixed page name returned to BaseActivity.
        return "RecommendMasterActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            // Only the back icon and the move-to-top button are given this listener in initViews.
            startActivity(new Intent(this, FindMasterActivity.class));
        } else if (v.getId() == R.id.iv_move_to_top) {
            // Posting runs the scroll on the list's message queue, after any pending layout.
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
     * This is the first-page load with a loading indicator. Pulling is disabled until a response
     * arrives, and the header pull is re-enabled whether it succeeds or fails.
     */
    private void loadMasters(int pageIndex, int pageSize) {
        // Hides both pull gestures while the request is in flight. The callbacks below re-enable
        // only the header pull.
        showLoading();
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // masterId is sent as a string. The other fixed arguments are the same in all three
        // loaders, so only pageIndex and pageSize differ between calls.
        BossApi.getInstance().fetchResumeList(
                this,
                "",
                masterId + "",
                -1.0,
                -1.0,
                "",
                "",
                "",
                "",
                "",
                "",
                pageIndex,
                pageSize,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(ArrayList<ProductInfo> routes, ArrayList<AdInfo> adInfos, ArrayList<ProductInfo> guessRecommends, ArrayList<UserProfile> preRoutes, String routeType) {
                        hideLoading(0);
                        // Replaces the whole list, so a reload drops any pages appended before.
                        masterAdapter.setItems(routes);
                        masterAdapter.notifyDataSetChanged();
                        // Jumps back to the first row after the replace.
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        // The pageIndex parameter shadows the field, so the field is named
                        // explicitly. Through loadMasters and refreshMasters the field is 1, so
                        // this nudge never runs from them.
                        if (RecommendMasterActivity.this.pageIndex != 1) {
                            //加载更多时自动向下拉升一些，开始加载
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // This is a full-page test. Asking for 10 and getting 10 moves pageIndex
                        // from 1 to 2 and shows the footer. Getting 7 hides it, which ends further
                        // loading.
                        if (routes.size() >= pageSize) {
                            RecommendMasterActivity.this.pageIndex++;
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

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            // Only the outer placeholder is hidden here. The no-content and
                            // no-internet layouts keep whatever state they had last.
                            noItemLayout.setVisibility(View.GONE);
                        }
                        // Ends the pull animation whether this load came from a pull or not.
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoading(0);
                        // Server-side failures show the given message, and an empty list gets the
                        // no-content placeholder rather than the no-internet one.
                        ToastUtils.showText(error);

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        // With the footer hidden, scrolling cannot request more until a later
                        // success shows it again.
                        footerContent.setVisibility(View.GONE);
                        stopRefreshing();
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError exception) {
                        hideLoading(0);
                        // The toast keeps the text after the first colon. For example, "Timeout:
                        // read failed" shows " read failed". With no colon, indexOf gives -1, so
                        // the whole message is kept.
                        ToastUtils.showText(exception.getMessage().substring(exception.getMessage().indexOf(":") + 1));

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            // Network-level errors pick the no-internet placeholder when the list
                            // is empty.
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
     * Same request and handling as loadMasters but without showLoading, since the pull header
     * already shows progress. It is called from onHeaderRefresh.
     */
    private void refreshMasters(int pageIndex, int pageSize) {
        loading = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchResumeList(
                this,
                "",
                masterId + "",
                -1.0,
                -1.0,
                "",
                "",
                "",
                "",
                "",
                "",
                pageIndex,
                pageSize,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(ArrayList<ProductInfo> routes, ArrayList<AdInfo> adInfos, ArrayList<ProductInfo> guessRecommends, ArrayList<UserProfile> preRoutes, String routeType) {
                        hideLoading(0);
                        // The replace and the jump to the top match loadMasters, so a header pull
                        // discards appended pages.
                        masterAdapter.setItems(routes);
                        masterAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        if (RecommendMasterActivity.this.pageIndex != 1) {
                            //加载更多时自动向下拉升一些，开始加载
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (routes.size() >= pageSize) {
                            // The field reached by the header pull is 1 here, so a full page makes
                            // it 2, as after the first load.
                            RecommendMasterActivity.this.pageIndex++;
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

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoading(0);
                        ToastUtils.showText(error);

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError exception) {
                        hideLoading(0);
                        ToastUtils.showText(exception.getMessage().substring(exception.getMessage().indexOf(":") + 1));

                        //空白补位布局显示
                        if (masterAdapter.getCount() <= 0) {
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
     * Appends the page at pageIndex. Unlike the first-page loaders, it leaves the pull gestures
     * and placeholders alone.
     */
    private void loadMoreMasters(int pageIndex, int pageSize) {
        loading = true;
        BossApi.getInstance().fetchResumeList(
                this,
                "",
                masterId + "",
                -1.0,
                -1.0,
                "",
                "",
                "",
                "",
                "",
                "",
                pageIndex,
                pageSize,
                new RouteCallback() {
                    @Override
                    public void onRoutesLoaded(ArrayList<ProductInfo> routes, ArrayList<AdInfo> adInfos, ArrayList<ProductInfo> guessRecommends, ArrayList<UserProfile> preRoutes, String routeType) {
                        hideLoading(0);
                        // Appends rather than replaces, so earlier pages stay above the new rows.
                        masterAdapter.addItems(routes);
                        masterAdapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // When the field is 2 or more, the list scrolls down 600 pixels over 1000
                        // ms, starting 500 ms after the response, to bring the new rows into view.
                        if (RecommendMasterActivity.this.pageIndex != 1) {
                            //加载更多时自动向下拉升一些，开始加载
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (routes.size() >= pageSize) {
                            // Only a full page advances pageIndex. A short page hides the footer,
                            // and that is the end of paging.
                            RecommendMasterActivity.this.pageIndex++;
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
                    public void onFailure(String error) {
                        hideLoading(0);
                        // A failure leaves pageIndex and the footer unchanged. Once loading is
                        // cleared, scrolling back onto the footer requests the same page again.
                        ToastUtils.showText(error);
                        stopRefreshing();
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError exception) {
                        hideLoading(0);
                        // Error handling here is the same as in the failure case above: toast the
                        // message after the first colon, stop the pull animation, and allow
                        // another attempt.
                        ToastUtils.showText(exception.getMessage().substring(exception.getMessage().indexOf(":") + 1));
                        stopRefreshing();
                        loading = false;
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts paging from page 1 and replaces the list.
        pageIndex = 1;
        refreshMasters(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests whatever page pageIndex currently points at, as the scroll trigger does.
        loadMoreMasters(pageIndex, 10);
    }

    private void stopRefreshing() {
        // refreshView is assigned only in initViews, so it is null when the screen closes for a
        // missing id.
        if (null != refreshView) refreshView.completeRefresh(1000);
    }
}
