/*
 * Shows one user's works as a paged list of ten items per request, fetched through
 * BossApi.fetchWorkList with the user id taken from the arguments. The first page loads when the
 * fragment becomes visible, through setUserVisibleHint, onCreateView or lazyLoad, and pendingLoad
 * holds a lazyLoad request that arrived before the view was ready. loadPage and refreshPage
 * replace the adapter's items, while loadMorePage appends to them. All three share the page
 * counter, the loadingMore flag and the same handling of the empty state and the footer. The
 * footer becomes visible only after a full page arrives, and the scroll listener takes a visible
 * footer as the signal to fetch the next page.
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
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.adapter.MyWorkAdapter;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * Description:我的作品已完成片段
 */
public class MyWorkHasCompleteFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Container for the empty states. It is shown only when a request ends with no items in the
     * adapter, and one of the two child layouts below is then made visible.
     */
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    /**
     * Overlay that only loadPage shows; every answer hides it after a one-second delay.
     */
    private RelativeLayout loadingLayout;
    MyWorkAdapter adapter;
    PullToRefreshView refreshView;
    ListView listView;
    /**
     * List footer row. footerContent inside it is visible only while further pages may exist.
     */
    View footerView;
    LinearLayout footerContent;
    /**
     * Next page to request, counted from 1. Each success that returns at least pageSize items
     * increments it, so after a full first page it is 2 and the next loadMorePage asks for page 2.
     */
    int page = 1;
    int userId;
    /**
     * Set by lazyLoad when the adapter or activity is missing. setUserVisibleHint(true) clears it
     * and reloads page 1 once the adapter already holds items.
     */
    boolean pendingLoad = false;
    /**
     * Ensures onCreateView starts the first load at most once per instance.
     */
    boolean firstLoadDone = false;
    /**
     * Last value passed to setUserVisibleHint, so that onCreateView can start a load the hint
     * could not start.
     */
    boolean userVisible = false;
    /**
     * True while a request is in flight. The scroll listener checks it, so reaching the bottom
     * fires only one loadMorePage. Success clears it 300 ms later together with the footer change,
     * and errors clear it at once.
     */
    boolean loadingMore = false;

    public static MyWorkHasCompleteFragment newInstance() {
        MyWorkHasCompleteFragment fragment = new MyWorkHasCompleteFragment();
        return fragment;
    }

    public MyWorkHasCompleteFragment() {
    }

    /**
     * Reads the user id from the arguments under "userid". newInstance sets no arguments, so a
     * caller must supply a Bundle before the fragment is created, or getArguments() returns null
     * here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userId = bundle.getInt("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_work_has_complete, container, false);
        //没有数据时空视图
        noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        //刷新视图
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Both pull gestures start off. Every load's answer re-enables pull-to-refresh, and further
        // pages come from the scroll listener.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        //列表视图
        adapter = new MyWorkAdapter(getContext());
        listView = (ListView) view.findViewById(R.id.list_my_work);
        // Adds the footer only when the freshly inflated list has none, which keeps one load-more
        // row per list.
        if (listView.getFooterViewsCount() == 0) {
            addFooterView();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // getCount includes the footer row, so count - 1 is the footer itself. Paging
                // starts only when that row is on screen and footerContent is visible. For
                // example, 10 items plus the footer give a count of 11, and the trigger fires once
                // position 10 is the last one visible.
                if (listView.getLastVisiblePosition() == listView.getCount() - 1 && footerContent.getVisibility() == View.VISIBLE) {
                    if (!loadingMore) {
                        loadMorePage(page, 10);
                    }
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer sits at the position right after the last item, for example 10 when
                // 10 items are shown, so taps on it are ignored.
                if (i >= adapter.getItems().size()) {
                    return;
                }
                WorkItem workItem = adapter.getItems().get(i);
                Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
                intent.putExtra("workid", workItem.getId());
                startActivity(intent);
            }
        });
        // Handles a fragment that became visible before its view existed: setUserVisibleHint then
        // saw a null adapter and loaded nothing, so the first page is requested here instead.
        if (!firstLoadDone && userVisible) {
        	firstLoadDone = true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            }
        }
        return view;
    }

	/**
	 * Loads page 1 when the fragment is shown with an empty list, or when pendingLoad records a
	 * deferred lazyLoad. Before onCreateView the adapter is null, and the load is left to
	 * onCreateView through userVisible.
	 */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		userVisible = visible;
		if (visible) {
			if (adapter != null) {
				if (adapter.getCount() == 0) {
					page = 1;
					loadPage(page, 10);
				} else {
					if (pendingLoad) {
						pendingLoad = false;
						page = 1;
						loadPage(page, 10);
					}
				}
			}
		}
	}

    @Override
    public void onClick(View v) {

    }

    /**
     * Inflates the load-more row with footerContent hidden, so no paging can start until a
     * response shows a full page. It uses getActivity(), so it must run while the fragment is
     * attached.
     */
    private void addFooterView() {
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    /**
     * Initial or full reload. It shows the overlay, turns off both pull gestures and sets
     * loadingMore, then replaces the adapter's items with the answer. Callers set the page field
     * to 1 first, and the page argument is the value sent.
     */
    public void loadPage(int page, int pageSize) {
        showLoading();
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", ""+userId, "9", "1", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> dataList, ArrayList<AdInfo> adsList, ArrayList<WorkItem> recommendList, ArrayList<UserProfile> celebrityList, String notice) {
                hideLoading();
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // Checks the field before it is incremented below. A first-page load (page 1)
                // therefore does not scroll, while a later page scrolls down 600 px over one
                // second, starting half a second after the data arrives.
                if (MyWorkHasCompleteFragment.this.page != 1) {
                    //往下滚一屏
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                // A full page (10 of 10) means more may follow, so the counter advances and the
                // footer is shown. Fewer items hide the footer, which stops scroll paging.
                // loadingMore stays true until the delayed footer change runs 300 ms later.
                if (dataList.size() >= pageSize) {
                    MyWorkHasCompleteFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    }, 300);
                } else {
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    }, 300);
                }
                // Chooses the empty state. noContentLayout is used after a success or onFailure,
                // and noInternetLayout only after a Volley error.
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                finishRefresh();
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                finishRefresh();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport error. The toast drops everything up to the first colon, so
                // "Type: text" gives " text". Without a colon, indexOf returns -1, the substring
                // starts at 0 and the whole message is shown.
                hideLoading();
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                finishRefresh();
                loadingMore = false;
            }
        });

    }

    /**
     * Pull-down refresh, called after onHeaderRefresh resets the page to 1. It works like loadPage
     * but shows no overlay, and it jumps the list back to the top after replacing the items.
     */
    public void refreshPage(int page, int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", ""+userId, "9", "1", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> dataList, ArrayList<AdInfo> adsList, ArrayList<WorkItem> recommendList, ArrayList<UserProfile> celebrityList, String notice) {
                hideLoading();
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
                refreshView.setEnablePullTorefresh(true);
                // onHeaderRefresh sets the page to 1, so this scroll is skipped on a pull-down
                // refresh.
                if (MyWorkHasCompleteFragment.this.page != 1) {
                    //往下滚一屏
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                if (dataList.size() >= pageSize) {
                    MyWorkHasCompleteFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    }, 300);
                } else {
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    }, 300);
                }
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                finishRefresh();
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                finishRefresh();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                refreshView.setEnablePullTorefresh(true);
                footerContent.setVisibility(View.GONE);
                finishRefresh();
                loadingMore = false;
            }
        });

    }

    /**
     * Fetches the given page and appends it to the list. The scroll listener and onFooterRefresh
     * call it with the current page field. Its error paths leave footerContent unchanged, so a
     * visible footer stays visible and reaching the bottom again requests the same page.
     */
    public void loadMorePage(int page, int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", ""+userId, "9", "1", page, pageSize, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> dataList, ArrayList<AdInfo> adsList, ArrayList<WorkItem> recommendList, ArrayList<UserProfile> celebrityList, String notice) {
                hideLoading();
                // Appends rather than replaces, so with 10 items listed and a full second page the
                // adapter holds 20.
                adapter.addItems(dataList);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                if (MyWorkHasCompleteFragment.this.page != 1) {
                    //往下滚一屏
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 500);
                }
                if (dataList.size() >= pageSize) {
                    MyWorkHasCompleteFragment.this.page++;
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.VISIBLE);
                            loadingMore = false;
                        }
                    }, 300);
                } else {
                    footerContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footerContent.setVisibility(View.GONE);
                            loadingMore = false;
                        }
                    }, 300);
                }
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                finishRefresh();
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                finishRefresh();
                loadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                if (adapter.getCount() > 0) {
                    noItemLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                refreshView.setEnablePullTorefresh(true);
                finishRefresh();
                loadingMore = false;
            }
        });
    }


    /**
     * Pull-down gesture: restarts at page 1 and replaces the list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        refreshPage(page, 10);
    }

    /**
     * Requests the current page. The pull-up gesture is turned off in onCreateView and by every
     * loader.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMorePage(page, 10);
    }

    /**
     * Ends the pull indicator through completeRefresh with an argument of 1000. The null check
     * matters because refreshView stays null until onCreateView runs.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1 * 1000);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay one second after the answer rather than at once.
     */
    private void hideLoading() {
        loadingLayout.postDelayed(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected String getPageName() {
        return "MyWorkForHasCompleteFragment";
    }

	/**
	 * Reloads page 1 when the adapter and activity are available. Otherwise it records pendingLoad
	 * so that setUserVisibleHint performs the reload later.
	 */
	@Override
	public void lazyLoad() {
		super.lazyLoad();
		if (adapter != null && getActivity() != null) {
			page = 1;
			loadPage(page, 10);
		} else {
			pendingLoad = true;
		}
	}
}
