/*
 * Shows a paged list of one user's work items fetched from BossApi, using the user id passed in
 * the fragment arguments. Three loaders share the fields page (next page number) and loadingMore
 * (request in flight) and the footer's visibility. loadPage shows an overlay and replaces the
 * list, reloadPage replaces it on pull-down, and loadMore appends the next page when the footer
 * scrolls into view. The first load starts from setUserVisibleHint, onCreateView or lazyLoad,
 * whichever finds the view ready. Tapping a row opens its detail screen; the adapter's buttons
 * open a scoring screen or cancel the work, and a cancel then switches the host activity to its
 * first page.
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
import com.altaro.boss.api.callback.ActionCallback2;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.adapter.WaitingScoreAdapter;
import com.altaro.boss.ui.activity.NewMyWorkActivity;
import com.altaro.boss.ui.activity.NewPersonScoreForWorkActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * Every loader reads and writes the same paging fields, and nothing stops a pull-down refresh from
 * starting while an append is still in flight.
 */
public class WaitingScoreWorkFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    View footerView;
    LinearLayout footerContent;
    private LinearLayout noContentView;
    private LinearLayout noInternetView;
    private RelativeLayout loadingView;
    private RelativeLayout emptyView;
    ListView listView;
    int userId;
    PullToRefreshView refreshView;
    /**
     * Next page number to request, counted from 1. It is set back to 1 before a full reload and
     * goes up by one only when a response holds at least pageSize items.
     */
    int page = 1;
    WaitingScoreAdapter adapter;
    /**
     * Set by lazyLoad when the view is not ready yet. setUserVisibleHint clears it and reloads,
     * but only when the list already has items, because an empty list is reloaded anyway.
     */
    boolean needsRefresh = false;
    /**
     * Lives on the fragment rather than the view, so onCreateView starts its catch-up load at most
     * once per fragment instance.
     */
    boolean initialLoaded = false;
    boolean userVisible = false;
    /**
     * Guards against repeat requests from onScroll, which fires many times per gesture. Each
     * loader sets it to true. Failures clear it at once; success clears it 300 ms later, together
     * with the footer change.
     */
    boolean loadingMore = false;

    public static WaitingScoreWorkFragment newInstance() {
        return new WaitingScoreWorkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments Bundle with an int under "userid", and getInt returns 0 if the key is
        // absent. newInstance attaches no arguments, so whoever creates the fragment must call
        // setArguments before onCreate.
        userId = getArguments().getInt("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_work_wating_score, container, false);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentView = (LinearLayout) view.findViewById(R.id.ll_no_content);
        noInternetView = (LinearLayout) view.findViewById(R.id.ll_no_internet);
        loadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Both pull gestures start disabled. Each response turns pull-down back on, but every
        // loader passes false for load-more, so paging always goes through the footer scroll check
        // below.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        adapter = new WaitingScoreAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.list_my_work);
        // initFooter assigns footerContent, which onScroll and every loader use, so it has to run
        // before the adapter is set and before any scroll or response arrives.
        if (listView.getFooterViewsCount() == 0) {
            initFooter();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Load the next page once the footer is reached and shown
                if (listView.getLastVisiblePosition() == (listView.getCount() - 1) && footerContent.getVisibility() == View.VISIBLE && !loadingMore) {
                    // page already holds the next page to fetch, because the success handler
                    // increments it.
                    loadMore(page, 10);
                }
            }
        });
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row arrives with position equal to the item count, so it is
                // ignored instead of indexing past the list.
                if (position >= adapter.getItems().size()) {
                    return;
                }
                WorkItem item = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
                intent.putExtra("workid", item.getWorkId());
                startActivity(intent);
            }
        });
        adapter.setListener(new WaitingScoreAdapter.WaitingScoreListener() {
            @Override
            public void onScoreClick(WorkItem item, int position) {
                Intent intent = new Intent(getActivity(), NewPersonScoreForWorkActivity.class);
                // The whole WorkItem goes in as an extra, so it must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("info", item);
                startActivity(intent);
            }

            @Override
            public void onCancelClick(WorkItem item, int position) {
                cancelWork(item.getWorkId());
            }
        });
        // setUserVisibleHint can arrive before the view exists, while adapter is still null, and
        // then loads nothing. This catches that case once the view is built.
        if (!initialLoaded && userVisible) {
            initialLoaded = true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    private void initFooter() {
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        // Stays hidden until a response returns a full page, and that visibility is what lets
        // onScroll trigger loadMore.
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser && adapter != null) {
            if (adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            } else if (needsRefresh) {
                needsRefresh = false;
                page = 1;
                loadPage(page, 10);
            }
        }
    }

    // Loads a page with the loading overlay shown and replaces the list content
    public void loadPage(int page, int pageSize) {
        showLoading();
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // Only userId, page and pageSize change from call to call. The other arguments are the
        // same fixed values in all three loaders.
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1.0, -1.0, "", "", "", "", userId + "", "9", "0", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> workItems, ArrayList<AdInfo> ads, ArrayList<WorkItem> hotItems, ArrayList<UserProfile> recommendBosses, String msg) {
                hideLoading();
                adapter.setItems(workItems);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // Checks the field, not the argument, so after a normal page-1 load the smooth
                // scroll is skipped. Otherwise, after 500 ms the list scrolls 600 px over 1000 ms.
                if (WaitingScoreWorkFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600,1000);
                        }
                    },500);
                }
                // With pageSize 10: a reply of 10 items moves page from 1 to 2 and shows the
                // footer, so scrolling to it requests page 2. A reply of 7 keeps page at 1 and
                // hides the footer, which ends paging.
                if(workItems.size()>=pageSize) {
                    WaitingScoreWorkFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    },300);
                }else{
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    },300);
                }
                // An empty result with a successful reply shows the "no content" variant of the
                // empty state. Network errors below show the "no internet" variant instead.
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                hideRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                // Server-reported failures clear loadingMore and hide the footer at once, with no
                // 300 ms delay, so the stale footer cannot trigger another fetch.
                hideLoading();
                ToastUtils.showText(msg);
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                hideRefreshing();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Shows the text after the first colon of the Volley message. If there is no
                // colon, indexOf gives -1, so substring(0) shows the whole message.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                hideRefreshing();
                loadingMore = false;
            }
        });
    }

    // Pull-down refresh: replaces the list content and jumps back to the top
    public void reloadPage(int page, int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1.0, -1.0, "", "", "", "", userId + "", "9", "0", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> workItems, ArrayList<AdInfo> ads, ArrayList<WorkItem> hotItems, ArrayList<UserProfile> recommendBosses, String msg) {
                hideLoading();
                adapter.setItems(workItems);
                adapter.notifyDataSetChanged();
                // Jumps back to the first row, since the replaced content would otherwise keep the
                // old scroll offset.
                listView.setSelection(0);
                refreshView.setEnablePullTorefresh(true);
                // onHeaderRefresh sets the field to 1 before calling, so this delayed scroll is
                // normally skipped on a pull-down.
                if (WaitingScoreWorkFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600,1000);
                        }
                    },500);
                }
                // The same paging rule as loadPage applies here: a full page advances page and
                // shows the footer, and a short page hides it.
                if(workItems.size()>=pageSize) {
                    WaitingScoreWorkFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    },300);
                }else{
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    },300);
                }
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                hideRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                hideRefreshing();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                hideRefreshing();
                loadingMore = false;
            }
        });
    }

    // Appends the next page to the list
    public void loadMore(int page, int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1.0, -1.0, "", "", "", "", userId + "", "9", "0", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> workItems, ArrayList<AdInfo> ads, ArrayList<WorkItem> hotItems, ArrayList<UserProfile> recommendBosses, String msg) {
                hideLoading();
                adapter.addItems(workItems);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // After an append the field is at least 2, so 500 ms later the list scrolls 600 px
                // to bring the new rows into view.
                if (WaitingScoreWorkFragment.this.page != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600,1000);
                        }
                    },500);
                }
                // Example: pages 1 and 2 each returned 10 items, so page is 3. If page 3 returns 4
                // items, page stays 3 and the footer hides, which stops any further appends.
                if(workItems.size()>=pageSize) {
                    WaitingScoreWorkFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    },300);
                }else{
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    },300);
                }
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                hideRefreshing();
            }

            // Unlike the other two loaders, failure here leaves the footer visible. Once
            // loadingMore is false, scrolling back to the footer retries the same page.
            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                hideRefreshing();
                loadingMore = false;
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting first makes reloadPage fetch page 1, so a full reply then moves paging on to
        // page 2.
        page = 1;
        reloadPage(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the page number that the last full reply advanced to.
        loadMore(page, 10);
    }

    private void hideRefreshing() {
        // Guards calls made before onCreateView has assigned the view.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The overlay is hidden one second later instead of at once. Every callback path of every
        // request calls this, so the overlay never stays up after a response.
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (adapter != null && getActivity() != null) {
            page = 1;
            loadPage(page, 10);
        } else {
            needsRefresh = true;
        }
    }

    @Override
    protected String getPageName() {
        // Returns a fixed label that differs from the class name, so any tracking keyed on it must
        // use this exact string.
        return "MyWorkForWaitingScoreFragment";
    }

    /**
     * Shows the overlay and asks the API to cancel the given work. Every response path hides the
     * overlay, and failures show a toast with the message.
     */
    public void cancelWork(int workId) {
        showLoading();
        BossApi.getInstance().cancelWork(getActivity(), workId, new ActionCallback2() {

            @Override
            public void onSuccess(String msg) {
                hideLoading();
                // This fragment never removes the row itself. After a successful cancel it calls
                // AppUtils.notifyWorkChanged and then switches the host activity to its first
                // page.
                AppUtils.notifyWorkChanged(getActivity());
                if (getActivity() != null) {
                    ((NewMyWorkActivity) getActivity()).selectPage(0);
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoading();
                ToastUtils.showText(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Uses the same message trimming as the loaders: the text after the first colon,
                // or the whole message when there is none.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });

    }

}
