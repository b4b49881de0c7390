/*
 * Shows the user's favourited works as a paged list with pull-down refresh and pull-up load-more,
 * requesting pages of 10 through BossApi.loadCollectList. The first page is fetched from
 * onCreateView, setUserVisibleHint or lazyLoad, whichever finds both the view and visibility
 * ready; the flags loaded, visibleToUser and needsReload carry that state between those calls.
 * loadPage, refreshData and loadMore share one response pattern: fill the adapter, advance page
 * only after a full page, switch the pull gestures back on and choose the empty-state panel.
 * Tapping a row opens the work's detail screen, and tapping its favourite control requires a
 * logged-in user.
 */
package com.altaro.boss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.RoleCallback;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.ui.adapter.WorkFavAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * desc: 我的收藏
 */
public class FavouriteFragment extends BaseFragment implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Its item list serves two purposes: it is the lookup for row clicks, and its count decides
     * whether a first load or an empty-state panel is needed.
     */
    WorkFavAdapter adapter;
    ListView listView;

    private RelativeLayout noItemLayout;// 待填充区域
    private LinearLayout noContentLayout;// 未添加内容
    private LinearLayout noInternetLayout;// 未联网

    PullToRefreshView refreshView;

    private RelativeLayout loadingLayout;
    private MaterialishProgressBar loadingBar;
    private TextView loadingText;


    /**
     * Holds the next page number to request. It is reset to 1 before every first-page or header
     * load and advanced only after a response returns at least a full page.
     */
    int page = 1;//默认第一页

    public static FavouriteFragment newInstance() {
        FavouriteFragment fragment = new FavouriteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        loadingBar = (MaterialishProgressBar) view.findViewById(R.id.pb_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);

        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Both pulls stay disabled until a response arrives. Any response turns pull-down back on;
        // only a successful full page turns load-more on.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        adapter = new WorkFavAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.list_favourite);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Opens the detail page of the clicked work.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked.
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto adapter.getItems() because no header view is added
                // to listView here; the work id travels under the "workid" extra.
                FavoriteItem item = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
                intent.putExtra("workid", item.getWorkId());
                startActivity(intent);
            }
        });

        adapter.setOnFavClickListener(new WorkFavAdapter.OnFavClickListener() {
            @Override
            public void onFavClick(FavoriteItem item, int position) {

                // A null or empty user id counts as logged out and sends the user to
                // LoginActivity. Otherwise the item's favourite flag is only flipped in memory and
                // the list redrawn; no request is made here.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    item.setFavourite(!item.isFavourite());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // This catches the case where the visibility hint arrived before the view existed. Setting
        // loaded keeps this block to the first view creation.
        if (!loaded && visibleToUser) {
            loaded = true;

            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            }
        }

        return view;
    }

    /**
     * Set by lazyLoad when it runs before the view exists. setUserVisibleHint consumes it to force
     * a page-1 reload even when the list already has items.
     */
    boolean needsReload = false;
    boolean loaded = false;
    /**
     * Mirrors the last visibility hint so that onCreateView can tell whether the fragment is
     * already on screen.
     */
    boolean visibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.visibleToUser = isVisibleToUser;
        // adapter is null until onCreateView, so hints that arrive earlier only record visibility.
        // An empty list always reloads page 1; a filled one reloads only when needsReload was set.
        if (isVisibleToUser && adapter != null) {
            if (adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            } else if (needsReload) {
                needsReload = false;
                page = 1;
                loadPage(page, 10);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 加载分页数据
     *
     * @param p    页码
     * @param size 页面大小
     */
    public void loadPage(int p, final int size) {
        // Shows the loading overlay and disables both pulls, so no second request can start until
        // one of the callbacks below re-enables them.
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // RoleCallback receives a parsed answer, either items or a failure message, while the
        // Volley ErrorListener receives transport errors.
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateWaiting, p, size,
                new RoleCallback() {
                    @Override
                    public void onRolesLoaded(ArrayList<FavoriteItem> items, String msg) {
                        hideLoadingDelayed();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // page is read before it is advanced below, so the response to a page-1
                        // request skips this. Otherwise, after 1300 ms the list scrolls 600 pixels
                        // over 1000 ms toward the rows below.
                        if (page != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        // Worked example with size 10: 10 items move page from 1 to 2 and enable
                        // load-more, while 7 items leave page unchanged and load-more off, which
                        // marks the end of the list.
                        if (items.size() >= size) {
                            page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // An empty list after a successful response shows the no-content panel and
                        // hides no-internet; any items hide the whole placeholder area.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoadingDelayed();
                        ToastUtils.showText(error);
                        // A failure message from the server is still shown as no content, not no
                        // internet, when nothing is listed.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDelayed();
                        // The toast shows the text after the first colon:
                        // "java.net.UnknownHostException: host" gives " host", with the leading
                        // space kept. With no colon, indexOf returns -1, so the whole message is
                        // shown.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        // Only transport errors switch an empty list to the no-internet panel.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                });
    }

    /**
     * Runs the same request and callbacks as loadPage for the header pull, but without calling
     * showLoading, so only the pull header signals progress.
     */
    public void refreshData(int p, final int size) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateWaiting, p, size,
                new RoleCallback() {
                    @Override
                    public void onRolesLoaded(ArrayList<FavoriteItem> items, String msg) {
                        hideLoadingDelayed();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (page != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        if (items.size() >= size) {
                            page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoadingDelayed();
                        ToastUtils.showText(error);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDelayed();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                });
    }

    /**
     * 加载更多
     *
     * @param p    页码
     * @param size 页面大小
     */
    public void loadMore(int p, final int size) {
        // Pulls are not disabled here and the empty-state panels are never touched. Results go to
        // addItems on the current list. On either kind of failure only a toast and stopRefresh
        // run, and page is unchanged, so the next pull asks for the same page again.
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateWaiting, p, size,
                new RoleCallback() {
                    @Override
                    public void onRolesLoaded(ArrayList<FavoriteItem> items, String msg) {
                        hideLoadingDelayed();
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (page != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        if (items.size() >= size) {
                            page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String error) {
                        hideLoadingDelayed();
                        ToastUtils.showText(error);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDelayed();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        stopRefresh();
                    }
                });

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 1 makes refreshData request the first page, so a later load-more continues
        // from page 2 once that page comes back full.
        page = 1;
        refreshData(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page already points at the next unrequested page, because it is advanced only after a
        // full page arrives.
        loadMore(page, 10);
    }


    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // refreshView is null until onCreateView; completeRefresh(1000) ends the header or footer
        // pull state.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay 1000 ms later instead of at once. This runs from every callback, including
     * those of refreshData and loadMore, which never showed the overlay.
     */
    private void hideLoadingDelayed() {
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
        // With the view built and an activity attached, page 1 is reloaded now; otherwise
        // needsReload defers the reload to setUserVisibleHint.
        if (adapter != null && getActivity() != null) {
            page = 1;
            loadPage(page, 10);
        } else {
            needsReload = true;
        }
    }

    @Override
    protected String getPageName() {
        return "WorkFavouriteFragment";
    }

    /**
     * Returns null before onCreateView has run.
     */
    public WorkFavAdapter getAdapter() {
        return adapter;
    }
}
