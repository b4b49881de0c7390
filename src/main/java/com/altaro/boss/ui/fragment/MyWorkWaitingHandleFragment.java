/*
 * Lists the work items posted under one user id, fetched ten at a time through
 * BossApi.fetchWorkList and shown by WaitingHandleAdapter with a hidden load-more footer. The
 * first load runs from onCreateView, setUserVisibleHint or lazyLoad, whichever finds the view
 * ready. loadPage and refreshPage replace the rows and loadMorePage appends them. All three fetch
 * methods and the scroll listener share two fields: page holds the next page to request, and
 * loadingMore blocks another request until the last one has settled. Row actions from the adapter
 * go to status updates, taker removal, refresh-quota checks or other activities, and dialogs
 * confirm refresh, delete and recruit-full.
 */
package com.altaro.boss.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.RefreshCallback;
import com.altaro.boss.api.callback.ReferralQuotaCallback;
import com.altaro.boss.api.callback.RemoveCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.activity.ChooseWorkTypeForWorkActivity;
import com.altaro.boss.ui.activity.DetailWebViewActivity;
import com.altaro.boss.ui.activity.EditWorkActivity;
import com.altaro.boss.ui.activity.NewMyWorkActivity;
import com.altaro.boss.ui.activity.RecommendMasterActivity;
import com.altaro.boss.ui.activity.WorkDetailActivity;
import com.altaro.boss.ui.adapter.WaitingHandleAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyWorkWaitingHandleFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    ListView listMyWork;
    WaitingHandleAdapter adapter;
    PullToRefreshView refreshView;
    View footerView;
    LinearLayout footerContent;
    /**
     * Next page number to request. Callers reset it to 1 before a full reload, and each fetch adds
     * one only when a whole page comes back.
     */
    int page = 1;
    private RelativeLayout loadingLayout;
    /**
     * Read from the arguments in onCreate and sent as a string in every list request.
     */
    int userId;
    /**
     * Set by lazyLoad when it runs before the view exists. setUserVisibleHint clears it when it
     * reloads a list that already has rows.
     */
    boolean needsReload = false;
    /**
     * Cached on first use by showCantRefreshDialog so UserDao is read at most once per fragment
     * instance.
     */
    UserInfo userProfile;
    /**
     * Makes onCreateView start the initial load only once, and only if the fragment was already
     * marked visible.
     */
    boolean hasLoaded=false;
    /**
     * Last value given to setUserVisibleHint. It can arrive before the view exists, which is why
     * onCreateView checks it.
     */
    boolean userVisible=false;
    /**
     * True from the start of any fetch until its response has been handled. On success it clears
     * 300 ms after the response, together with the footer change, so the scroll listener can't
     * fire a second page request in between.
     */
    boolean loadingMore=false;

    /**
     * Creates the fragment without an arguments bundle. onCreate reads the user id from
     * getArguments, so a bundle with the key userid must be set before the fragment is created.
     */
    public static MyWorkWaitingHandleFragment newInstance() {
        MyWorkWaitingHandleFragment fragment = new MyWorkWaitingHandleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("userid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_work_wating_handle, container, false);

        noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);
        view.findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseWorkTypeForWorkActivity.class);
                startActivity(intent);
            }
        });
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        refreshView = (PullToRefreshView) view.findViewById(R.id.ptrv_refresh);
        // Both pull gestures start off. A successful or failed fetch turns pull-to-refresh back
        // on.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        adapter = new WaitingHandleAdapter(getContext());
        listMyWork = (ListView) view.findViewById(R.id.list_my_work);
        // The footer is added before setAdapter, as older ListView versions require for
        // addFooterView.
        if (listMyWork.getFooterViewsCount() == 0) {
            addFooterView();
        }
        listMyWork.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getCount includes the footer row, so with 10 items the count is 11 and the
                // trigger fires when position 10 becomes visible. The footer-visible check stops
                // paging after a short page, and loadingMore stops onScroll, which fires many
                // times per gesture, from sending duplicate requests.
                if (listMyWork.getLastVisiblePosition() == (listMyWork.getCount() - 1) && footerContent.getVisibility() == View.VISIBLE && !loadingMore) {
                    // Uses the field page, which a full page has already moved to the next number,
                    // for example 2 after the first ten rows.
                    loadMorePage(page, 10);
                }
            }
        });
        listMyWork.setAdapter(adapter);
        adapter.setListener(new WaitingHandleAdapter.WaitingHandleListener() {
            @Override
            public void onItemClick(WorkItem workItem, int workPosition) {
                Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
                intent.putExtra("workid", workItem.getId());
                startActivity(intent);
            }

            // Commit, appear, hide and undo all call updateWorkStatus with a fixed status code and
            // an empty reason. The empty reason keeps updateWorkStatus from switching tabs even
            // for code 9.
            @Override
            public void onCommitClick(WorkItem workItem, int workPosition) {
                updateWorkStatus(workItem.getId(), 3, "");
            }

            @Override
            public void onAppearClick(WorkItem workItem, int workPosition) {
                updateWorkStatus(workItem.getId(), 2, "");
            }

            @Override
            public void onHideClick(WorkItem workItem, int workPosition) {
                updateWorkStatus(workItem.getId(), 9, "");
            }

            @Override
            public void onRefreshClick(WorkItem workItem, int workPosition) {
                tryRefreshWork(workItem);
            }

            @Override
            public void onEditClick(WorkItem workItem, int workPosition) {
                Intent intent = new Intent(getActivity(), EditWorkActivity.class);
                intent.putExtra("info", workItem);
                startActivity(intent);
            }

            @Override
            public void onRecommendClick(WorkItem workItem, int workPosition) {
                Intent intent = new Intent(getActivity(), RecommendMasterActivity.class);
                intent.putExtra("id", workItem.getId());
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(WorkItem workItem, int workPosition) {
                showDeleteDialog(workItem);
            }

            @Override
            public void onUndoClick(WorkItem workItem, int workPosition) {
                updateWorkStatus(workItem.getId(), 1, "");
            }

            @Override
            public void onTakerDelete(WorkItem workItem, int workPosition, MobileInfo mobileInfo, int takerPosition) {
                // Passes the taker's own id to the server. The two positions let removePerson find
                // the objects in the adapter's list.
                removePerson(mobileInfo.getId(), workPosition, takerPosition);

            }

            @Override
            public void onRecruitFullClick(WorkItem workItem, int workPosition) {
                // The dialog opens once as soon as any chosen taker is found. An empty taker list,
                // or one with nobody chosen, shows only the error toast.
                ArrayList<MobileInfo> takerList = workItem.getTakers();
                boolean hasChosen = false;
                for (int i = 0; i < takerList.size(); i++) {
                    if (takerList.get(i).isChosen()) {
                        hasChosen = true;
                        showCheckRecruitFullDialog(workItem);
                        break;
                    }
                }
                if (!hasChosen) {
                    ToastUtils.showResId(R.string.toast_no_choose_person_error);
                }
            }
        });
        // Covers setUserVisibleHint(true) arriving before the view existed, when adapter was still
        // null and no load could start. The load runs only if the list is empty, so page is reset
        // to 1 first.
        if(!hasLoaded && userVisible) {
            hasLoaded=true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                loadPage(page, 10);
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible=isVisibleToUser;
        if (isVisibleToUser && adapter != null) {
            // An empty list always reloads page 1. A list that already has rows reloads only if
            // lazyLoad asked for it while the view was missing.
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
     * The footer starts hidden. A full first page makes it visible, and only then can onScroll
     * start paging.
     */
    private void addFooterView() {
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        listMyWork.addFooterView(footerView);
    }

    /**
     * Replaces the whole list with the requested page and shows the loading overlay. Pull gestures
     * stay off while the request runs; pull-to-refresh comes back when it answers. Pull-to-load-more
     * is never re-enabled, because paging goes through the footer and onScroll.
     */
    public void loadPage(int page, int pageSize) {
        showLoading();
        // Set before the request so the scroll listener can't start a second fetch while this one
        // runs.
        loadingMore=true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // Every fetch method sends the same fixed filter arguments, and only page and pageSize
        // vary between calls. The strings are passed to BossApi as they stand.
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", userId + "",
                "1|2|0|3", "0", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> workList, ArrayList<AdInfo> adList, ArrayList<WorkItem> matchList,
                                  ArrayList<UserProfile> uList, String message) {
                        hideLoading();
                        adapter.setItems(workList);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // Reads the field, not the page parameter. Callers set the field to 1
                        // before a reload, so there is normally no auto-scroll here. The check
                        // runs before the increment below.
                        if (MyWorkWaitingHandleFragment.this.page != 1) {
                            listMyWork.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listMyWork.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // Example with pageSize 10: ten rows move the field from 1 to 2 and show
                        // the footer after 300 ms, while seven rows hide it and end paging. Either
                        // way loadingMore is cleared inside the same delayed runnable.
                        if (workList.size() >= pageSize) {
                            MyWorkWaitingHandleFragment.this.page++;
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
                        // After a success the empty state always shows the no-content view, never
                        // the no-internet one. When rows exist, the whole empty layout is hidden.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        // A server-side failure on an empty list shows the no-content view.
                        // Existing rows stay on screen and only the toast reports the failure.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                        loadingMore = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Shows only the text after the first colon of the error message. For
                        // example, "java.net.SocketTimeoutException: timeout" becomes " timeout".
                        // When there is no colon, indexOf returns -1, so substring(0) keeps the
                        // whole message.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        // A transport error on an empty list shows the no-internet view instead of
                        // the no-content one.
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        footerContent.setVisibility(View.GONE);
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                        loadingMore = false;
                    }
                });
    }

    /**
     * Used by the pull-to-refresh header. It works like loadPage, but it doesn't show the loading
     * overlay, though it still schedules hideLoading, and it jumps back to the first row after
     * replacing the list.
     */
    public void refreshPage(int page, int pageSize) {
        loadingMore=true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", userId + "",
                "1|2|0|3", "0", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> workList, ArrayList<AdInfo> adList, ArrayList<WorkItem> matchList,
                                  ArrayList<UserProfile> uList, String message) {
                        hideLoading();
                        adapter.setItems(workList);
                        adapter.notifyDataSetChanged();
                        // After the adapter is replaced, setSelection(0) moves the list back to
                        // the top instead of keeping the old scroll position.
                        listMyWork.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        if (MyWorkWaitingHandleFragment.this.page != 1) {
                            listMyWork.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listMyWork.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (workList.size() >= pageSize) {
                            MyWorkWaitingHandleFragment.this.page++;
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
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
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
                        finishRefresh();
                        loadingMore = false;
                    }
                });
    }

    /**
     * Appends the next page below the current rows. It is started by onScroll or onFooterRefresh
     * with the field page as its argument.
     */
    public void loadMorePage(int page, int pageSize) {
        loadingMore=true;
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(getActivity(), "", "", -1, -1, "", "", "", "", userId + "",
                "1|2|0|3", "0", page, pageSize, new WorkListCallback() {
                    @Override
                    public void onSuccess(ArrayList<WorkItem> workList, ArrayList<AdInfo> adList, ArrayList<WorkItem> matchList,
                                  ArrayList<UserProfile> uList, String message) {
                        hideLoading();
                        // Adds to the rows already shown instead of replacing them. For example,
                        // rows 1 to 10 stay and page 2's rows follow.
                        adapter.addItems(workList);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // By now the field is at least 2, so after 500 ms the list scrolls
                        // smoothly by 600 pixels over 1000 ms to bring the new rows into view.
                        if (MyWorkWaitingHandleFragment.this.page != 1) {
                            listMyWork.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listMyWork.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        if (workList.size() >= pageSize) {
                            MyWorkWaitingHandleFragment.this.page++;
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
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        if (adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        // Unlike the replace methods, this leaves the footer as it was. Once
                        // loadingMore is cleared, the next scroll to the bottom retries the same
                        // page number.
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                        loadingMore = false;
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
                        MyWorkWaitingHandleFragment.this.finishRefresh();
                        loadingMore = false;
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-to-refresh always starts over from the first page and replaces the list.
        page = 1;
        refreshPage(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The field already holds the next page number, because each full page moves it forward.
        loadMorePage(page, 10);
    }

    /**
     * Called at the end of every fetch outcome. It passes 1000 to the pull view's completeRefresh.
     * The null check covers calls made while the view isn't set.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void showLoading() {
        // Only loadPage and the single-item actions show the overlay. refreshPage and loadMorePage
        // rely on the pull view or footer instead.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The overlay stays up for 1000 ms after each response. If a new showLoading comes within
        // that time, the pending runnable still hides the overlay when it runs.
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
        // adapter is non-null only after onCreateView, so this reloads page 1 when the view and
        // activity are ready. Otherwise it leaves a flag for setUserVisibleHint to act on later.
        if (adapter != null && getActivity()!=null) {
            page = 1;
            loadPage(page, 10);
        } else {
            needsReload = true;
        }
    }

    @Override
    protected String getPageName() {
        return "MyWorkForWaitingHandleFragment";
    }

    public void removePerson(int id, final int workPosition, final int takerPosition) {
        // The work item and taker are captured before the request. On success the taker object is
        // removed from that work's list, so it doesn't matter if positions change while the
        // request runs.
        final WorkItem work = adapter.getItems().get(workPosition);
        final MobileInfo taker = work.getTakers().get(takerPosition);
        showLoading();
        BossApi.getInstance().deleteMobileInfo(getActivity(), id, new RemoveCallback() {
            @Override
            public void onSuccess(String message) {
                hideLoading();
                // The local list is changed only after the server confirms. On failure the row
                // stays as it was and the message is shown as a toast.
                work.getTakers().remove(taker);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                ToastUtils.showText(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    /**
     * Sends a status change and, on success, calls AppUtils.notifyWorkListChanged instead of
     * editing the adapter here. A failure or network error only hides the overlay and shows the
     * message.
     */
    public void updateWorkStatus(int id, final int status, final String reason) {
        showLoading();
        BossApi.getInstance().updateWorkStatus(getActivity(), id, status, reason, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                hideLoading();
                AppUtils.notifyWorkListChanged(getActivity());
                // Only the recruit-full path sends code 9 with a non-empty reason, and only that
                // path switches the host to tab 1. The host activity must be a NewMyWorkActivity
                // for this cast to work.
                if (status == 9 && !reason.equals("") && getActivity() != null) {
                    ((NewMyWorkActivity) getActivity()).selectPage(1);
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                ToastUtils.showText(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    /**
     * Asks the server for the refresh quota before refreshing anything. The result decides which
     * dialog the user sees.
     */
    public void tryRefreshWork(final WorkItem workItem) {
        showLoading();
        BossApi.getInstance().requestWorkRefreshLimits(getActivity(), new ReferralQuotaCallback() {
            @Override
            public void onSuccess(int use, int free, int comLimit, int max, String message) {
                hideLoading();
                // Example: use 1 and free 3 opens the confirm dialog with 2 refreshes left, while
                // use 3 and free 3 opens the no-refresh dialog with the max value.
                if (use < free) {
                    showCanRefreshDialog(workItem, use, free);
                } else {
                    showCantRefreshDialog(workItem, max);
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    /**
     * Called only from the confirm button of the can-refresh dialog. On success it shows a toast
     * and calls AppUtils.notifyWorkListChanged, without touching the adapter directly.
     */
    public void refreshWork(int id) {
        showLoading();
        BossApi.getInstance().refreshWork(getActivity(), id, new RefreshCallback() {
            @Override
            public void onSuccess(int use, int max, String message) {
                ToastUtils.showResId(R.string.toast_refresh_success);
                hideLoading();
                AppUtils.notifyWorkListChanged(getActivity());
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    public void showCanRefreshDialog(final WorkItem workItem, int use, int free) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_can_refresh, null);
        dialog.setContentView(view);

        // The animation and size are set before show(). On a display 1080 pixels wide, the dialog
        // is 864 pixels wide.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);

        EmojiMTextView tvTipsCanRefresh = (EmojiMTextView) view.findViewById(R.id.tv_tips_can_refresh);
        // Fills the tip by text replacement, not String.format. For example, use 1 and free 3 put
        // "1" where "%1$" was and "2" where "%2$" was.
        tvTipsCanRefresh.setEmojiText(getString(R.string.tips_can_refresh).replace("%1$", use + "").replace("%2$", (free - use) + ""));

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh request starts before the dialog closes. The overlay from
                // refreshWork stays up until its response arrives.
                refreshWork(workItem.getId());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both quota and VIP state decide the text. The max value from the quota reply is shown only
     * to users who aren't VIP.
     */
    public void showCantRefreshDialog(final WorkItem workItem, int max) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_cant_refresh, null);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);

        EmojiMTextView tvTips = (EmojiMTextView) view.findViewById(R.id.tv_tips_cant_refresh);
        // Loaded lazily from UserDao and kept in the field for later dialogs.
        if (userProfile == null) {
            userProfile = UserDao.getInstance(getActivity()).loadUser();
        }
        // VIP users get a fixed message and the add-VIP row is hidden. Other users see the row
        // with its upgrade button.
        if (userProfile.isVip()) {
            tvTips.setEmojiText(getString(R.string.tips_cant_refresh_for_vip));
            view.findViewById(R.id.rl_add_vip).setVisibility(View.GONE);
        } else {
            // Every "%" in the string is replaced by max. For example, max 5 turns "% times" into
            // "5 times".
            tvTips.setEmojiText(getString(R.string.tips_cant_refresh).replace("%", max + ""));
            view.findViewById(R.id.rl_add_vip).setVisibility(View.VISIBLE);
        }
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnAddVip = (Button) view.findViewById(R.id.btn_add_vip);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens the page at ApiConfig.shareUrlMaka in DetailWebViewActivity, titled with the app
        // name. The dialog stays open when this button is pressed.
        btnAddVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailWebViewActivity.class);
                intent.putExtra("openurl", ApiConfig.shareUrlMaka);
                intent.putExtra("title", getString(R.string.app_name));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Deleting sends status code -1 through updateWorkStatus, but only after the confirm button is
     * pressed. Cancel or a touch outside the dialog closes it without a request.
     */
    public void showDeleteDialog(final WorkItem workItem) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete, null);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(true);

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkStatus(workItem.getId(), -1, "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showCheckRecruitFullDialog(final WorkItem workItem) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_check_recruit_full, null);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(true);

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen ids are read when the confirm button is pressed, not when the dialog
                // opened. For example, chosen ids 12 and 15 build "12,15,".
                ArrayList<MobileInfo> takerList = workItem.getTakers();
                StringBuilder personBuilder = new StringBuilder();
                for (int i = 0; i < takerList.size(); i++) {
                    if (takerList.get(i).isChosen()) {
                        personBuilder.append(takerList.get(i).getId() + ",");
                    }
                }
                String logo = personBuilder.toString();
                // The trailing comma is removed, so "12,15," becomes "12,15". That string is sent
                // as the reason with code 9, which makes updateWorkStatus switch tabs on success.
                // If nobody is chosen anymore, no request is sent and the dialog just closes.
                if (!logo.equals("")) {
                    if (logo.endsWith(",")) {
                        logo = logo.substring(0, logo.length() - 1);
                    }
                    updateWorkStatus(workItem.getId(), 9, logo);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
