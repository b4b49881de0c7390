/*
 * Shows the signed-in user's favourite persons as a paged list with pull-to-refresh and load-more,
 * opening the person detail screen on tap. loadPersons reloads page 1 behind the loading overlay,
 * refreshPersons reloads it for the header pull without the overlay, and loadMorePersons appends
 * the next page for the footer pull. All three read and advance the shared page counter, which
 * moves forward only when a response fills a whole page. The first load comes from view creation,
 * the visible hint or lazyLoad, and the loaded, userVisible and pendingReload flags keep these
 * paths in step.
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
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.ui.adapter.PersonFavoriteAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class PersonFavouriteFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    PersonFavoriteAdapter adapter;
    ListView listView;
    PullToRefreshView refreshView;
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    private RelativeLayout loadingLayout;
    private MaterialishProgressBar loadingProgressBar;
    private TextView loadingText;
    /**
     * Page number the next request sends. It goes back to 1 on each full reload and header pull
     * and goes up by one only after a full-page response.
     */
    int page = 1;
    /**
     * Raised by lazyLoad when the adapter or activity is missing; cleared and acted on by the next
     * visible hint that finds rows already loaded.
     */
    boolean pendingReload = false;

    public static PersonFavouriteFragment newInstance() {
        PersonFavouriteFragment fragment = new PersonFavouriteFragment();
        return fragment;
    }

    public PersonFavouriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        loadingProgressBar = (MaterialishProgressBar) view.findViewById(R.id.pb_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Pulls remain off until a response callback enables them, so nothing can be pulled before
        // the first request.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        adapter = new PersonFavoriteAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.list_favourite);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is taken straight from the click position; the list has no
                // header rows that would shift it.
                FavoriteItem personItem = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), MasterDetailActivity.class);
                // The target id is passed under the "personid" key to the master detail screen.
                intent.putExtra("personid", personItem.getTargetId());
                startActivity(intent);
            }
        });
        adapter.setListener(new PersonFavoriteAdapter.PersonFavoriteClickListener() {
            @Override
            public void onItemClick(FavoriteItem item, int position) {
                // A missing or empty user id means no session; the user is sent to login and the
                // favourite flag is not touched.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The collected flag changes only in memory and the row is redrawn; this
                    // listener sends nothing to the server.
                    item.setCollected(!item.isCollected());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Handles the case where the fragment became visible before its view was built:
        // userVisible kept the hint, and the first creation loads page 1. loaded makes sure a
        // recreated view does not load again.
        if (!loaded && userVisible) {
            loaded = true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadPersons(page, 10);
            }
        }

        return view;
    }

    /**
     * userVisible is written by setUserVisibleHint and loaded by the first onCreateView;
     * onCreateView reads both.
     */
    boolean loaded = false;
    boolean userVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // With no adapter yet nothing happens here, and onCreateView takes over. An empty list
        // reloads on every show; a filled one only when pendingReload is set.
        if (isVisibleToUser && adapter != null) {
            if (adapter.getCount() == 0) {
                page = 1;
                loadPersons(page, 10);
            } else if (pendingReload) {
                pendingReload = false;
                page = 1;
                loadPersons(page, 10);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Full reload behind the overlay: requests pageIndex with size rows and replaces the list.
     * Every caller passes page 1 and 10 rows.
     */
    public void loadPersons(int pageIndex, final int size) {
        showLoading();
        // Turning both pulls off for the duration of the request keeps a pull from firing an
        // overlapping request.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // ApiConfig.stateNormal is passed as the list-type argument; the order favourites fragment
        // passes stateFailed in this position.
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateNormal, pageIndex, size, new RoleCallback() {

            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> items, String tag) {
                hideLoading();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // This compares page before the increment further down, so page 1 never triggers
                // the delayed scroll. It runs only once an earlier full page has raised page above
                // 1.
                if (page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // Example with size 10: 10 rows raise page to 2 and allow load-more; 4 rows keep
                // page unchanged and turn load-more off.
                if (items.size() >= size) {
                    page += 1;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                // No rows after success: the empty panel appears with no-content shown and
                // no-internet hidden.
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
            public void onFailure(String errorCode) {
                hideLoading();
                ToastUtils.showText(errorCode);
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }

                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Text up to and including the first colon is dropped: "Error: timeout" becomes "
                // timeout". Without a colon the start index is 0 and the full message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                // For a transport error on an empty list, the panel shows the no-internet view
                // rather than no-content.
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    /**
     * Reload for the header pull. It sends the same request as loadPersons but skips the overlay;
     * hideLoading in the callbacks is then a delayed no-op hide.
     */
    public void refreshPersons(int pageIndex, final int size) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateNormal, pageIndex, size, new RoleCallback() {
            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> items, String tag) {
                hideLoading();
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
                    page += 1;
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
                stopRefreshing();
            }

            @Override
            public void onFailure(String errorCode) {
                hideLoading();
                ToastUtils.showText(errorCode);
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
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
                stopRefreshing();
            }
        });
    }

    /**
     * Footer pull: fetches the page named by page and appends it. The empty-state panels are not
     * updated and the pulls are not disabled first.
     */
    public void loadMorePersons(int pageIndex, final int size) {
        BossApi.getInstance().loadCollectList(getActivity(), ApiConfig.stateNormal, pageIndex, size, new RoleCallback() {
            @Override
            public void onRolesLoaded(ArrayList<FavoriteItem> items, String tag) {
                hideLoading();
                // Rows are appended with addItems; the reload paths replace them with setItems
                // instead.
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
                    page += 1;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                stopRefreshing();
            }

            @Override
            public void onFailure(String errorCode) {
                hideLoading();
                ToastUtils.showText(errorCode);
                // page is left as it was, so another footer pull retries the same page.
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                stopRefreshing();
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull discards paging progress and starts again from page 1.
        page = 1;
        refreshPersons(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Sends the page value left by the most recent full-page response.
        loadMorePersons(page, 10);
    }

    /**
     * Every callback calls this to finish the pull animation, passing 1000 to completeRefresh.
     */
    private void stopRefreshing() {
        // refreshView is null before the view exists, and then nothing is done.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The overlay is hidden one second after the callback, not at once.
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
        if (adapter != null && getActivity() != null) {
            page = 1;
            loadPersons(page, 10);
        } else {
            pendingReload = true;
        }
    }

    @Override
    protected String getPageName() {
        return "PersonFavouriteFragment";
    }

    /**
     * Null before the view has been created.
     */
    public PersonFavoriteAdapter getAdapter() {
        return adapter;
    }
}
