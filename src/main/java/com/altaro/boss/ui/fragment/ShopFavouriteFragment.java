/*
 * Shows the signed-in user's favourited shops as a list, loaded in pages of 10 through
 * BossApi.loadCollectList, with pull-down to reload and pull-up to load more. Three loaders share
 * the page field and the adapter: loadFavourites and refreshFavourites replace the items,
 * loadMoreFavourites appends them, and each success advances page only when a full page came back.
 * The first load can start from onCreateView, setUserVisibleHint or lazyLoad, depending on which
 * runs while the view and adapter exist. The visible, dataRequested and needsReload flags
 * coordinate those three entry points. After each response, one of three empty-state panels is
 * shown or the list is shown.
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
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.adapter.ShopFavAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * 收藏夹店铺列表
 */

public class ShopFavouriteFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    ListView listView;
    ShopFavAdapter adapter;
    PullToRefreshView refreshView;
    /**
     * Page number the next footer pull asks for. Full reloads reset it to 1, and a success that
     * returns at least count rows moves it forward by one.
     */
    int page = 1;
    /**
     * Set by lazyLoad when the view does not exist yet. setUserVisibleHint clears it when it
     * reloads a list that already has items.
     */
    boolean needsReload = false;
    /**
     * Makes sure onCreateView starts its first load at most once. The shown code never resets it.
     */
    boolean dataRequested = false;
    /**
     * Last value passed to setUserVisibleHint. onCreateView reads it to decide whether to load at
     * once.
     */
    boolean visible = false;

    /**
     * Empty-state container. noContentLayout is shown inside it for an empty result or a server
     * failure, and noInternetLayout for a Volley network error.
     */
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    private RelativeLayout loadingLayout;
    private MaterialishProgressBar loadingProgressBar;
    private TextView loadingText;

    public static ShopFavouriteFragment newInstance() {
        ShopFavouriteFragment instance = new ShopFavouriteFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout)view.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout)view.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        loadingProgressBar = (MaterialishProgressBar) view.findViewById(R.id.pb_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);

        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Both pull directions stay off until a load finishes. The callbacks turn the header back
        // on, and turn the footer on only when more pages may exist.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        adapter = new ShopFavAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.list_favourite);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's item list directly. No header views are
                // added to this ListView, so positions line up with items.
                FavoriteItem favIten = adapter.getItems().get(position);

                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("shopid", favIten.getShopId());
                startActivity(intent);
            }
        });
        adapter.setListener(new ShopFavAdapter.OnFavClickListener() {
            @Override
            public void onFavClick(FavoriteItem item, int position) {
                // A null or empty user id counts as not signed in and opens the login screen.
                // Otherwise the flag is flipped on the item in memory and the list is redrawn. No
                // request is made here.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    item.setFavourite(!item.isFavourite());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Covers the case where the fragment was already visible before its view was built. The
        // adapter was just created, so the count check passes on this first pass.
        if (!dataRequested && visible) {
            dataRequested = true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadFavourites(page, 10);
            }
        }

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        if (isVisibleToUser && adapter != null) {// 对用户可见时，数据未加载或需要重新加载才进行加载
            if (adapter.getCount() == 0) {
                page = 1;
                loadFavourites(page, 10);
            } else if (needsReload) {
                needsReload = false;
                page = 1;
                loadFavourites(page, 10);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Full reload used on first display. It shows the loading overlay, replaces all items with
     * page 1, and turns off both pull directions until the response arrives.
     */
    public void loadFavourites(int page, int count) {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateDone, page, count, new RoleCallback() {
            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> roles, String summary) {
                hideLoading();
                // setItems replaces the list, so a reload never keeps rows from earlier pages.
                adapter.setItems(roles);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // Reads the field, not the parameter, and before the increment below. A page-1
                // reload therefore skips the delayed scroll, which moves the list 600 px over 1000
                // ms, starting 1300 ms after the data lands.
                if (ShopFavouriteFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);

                }
                // For example, with count 10, a result of 10 rows sets page to 2 and enables the
                // footer. A result of 7 rows leaves page unchanged and disables the footer.
                if (roles.size() >= count) {
                    ShopFavouriteFragment.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                // Checks the adapter's count after the swap, not the size of roles. An empty
                // result shows the no-content panel and hides the no-internet one.
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                hideRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Shows only the text after the first colon, so "x: timeout" becomes " timeout".
                // When there is no colon, indexOf returns -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    // A network error swaps in the no-internet panel, unlike the server failure
                    // above. Existing rows stay visible if there are any.
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                // Only the header is turned back on. The footer stays disabled after a failed
                // load.
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
            }
        });
    }

    /**
     * Runs when the user pulls the header. It does the same as loadFavourites but never shows the
     * loading overlay, since the pull gesture gives the feedback. hideLoading is still called in
     * the callbacks.
     */
    public void refreshFavourites(int page, int count) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateDone, page, count, new RoleCallback() {
            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> roles, String summary) {
                hideLoading();
                adapter.setItems(roles);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                if (ShopFavouriteFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);

                }
                if (roles.size() >= count) {
                    ShopFavouriteFragment.this.page++;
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
                hideRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
            }
        });
    }

    /**
     * Runs when the user pulls the footer. It appends the next page without the overlay and
     * without disabling the pulls first. On failure, page, items and panels are left as they were,
     * so the next pull asks for the same page again.
     */
    public void loadMoreFavourites(int page, int count){
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateDone, page, count, new RoleCallback() {
            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> roles, String summary) {
                hideLoading();
                // addItems appends, and the delayed scroll below then brings the new rows into
                // view, because page is above 1 here.
                adapter.addItems(roles);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                if (ShopFavouriteFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);

                }
                if (roles.size() >= count) {
                    ShopFavouriteFragment.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                hideRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
                hideRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                hideRefreshing();
            }
        });
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to page 1 so that a successful full page moves page to 2 for the next footer
        // pull.
        page = 1;
        refreshFavourites(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Passes the page that the previous success already advanced.
        loadMoreFavourites(page, 10);
    }

    private void hideRefreshing() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Hides the overlay one second after the response, not at once.
        loadingLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 1000);

    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Reloads now if the view and activity exist. Otherwise the reload is deferred through
        // needsReload to setUserVisibleHint.
        if (adapter != null && getActivity() != null) {
            page = 1;
            loadFavourites(page, 10);
        } else {
            needsReload = true;
        }
    }

    @Override
    protected String getPageName() {
        return "ShopFavouriteFragment";
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ShopFavAdapter getAdapter() {
        return adapter;
    }
}
