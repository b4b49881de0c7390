/*
 * Shows a paged list of reviews of one score type, fetched from BossApi.getReviewList in pages of
 * 10, and lets the user open, edit or delete each entry. Three request paths share the list state:
 * loadScores shows the loading overlay and replaces the list, refreshScores replaces it without
 * the overlay, and loadMoreScores appends the next page. All three keep pageIndex as the next page
 * to ask for and toggle the pull-down and pull-up gestures of the PullToRefreshView. The first
 * load is started either from onCreateView or from setUserVisibleHint, whichever runs once both
 * the view exists and the page is visible; lazyLoad can also force a reload from page 1.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.BatchCallback;
import com.altaro.boss.api.callback.DeleteScoreCallback;
import com.altaro.boss.api.callback.EditScoreCallback;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.ui.adapter.ScoreManageAdapter;
import com.altaro.boss.ui.activity.EditShopScoreActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MySendScoreFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Shared instance handed out by getInstance; it stays until clearInstance sets it back to
     * null.
     */
    private static MySendScoreFragment instance;

    /**
     * Creates the fragment on first call and returns the same object on every later call until
     * clearInstance runs.
     */
    public static MySendScoreFragment getInstance() {
        if (instance == null) {
            instance = new MySendScoreFragment();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    private View contentView;
    private RelativeLayout loadingLayout;
    private MaterialishProgressBar loadingProgressBar;
    private TextView loadingText;
    ListView listView;
    ScoreManageAdapter adapter;
    PullToRefreshView refreshView;
    /**
     * Review category sent to getReviewList, to the adapter's mode and to the detail screen; read
     * from the arguments in onCreate.
     */
    int scoreType;
    /**
     * Set only in onCreateView, so the load started there runs at most once per fragment object.
     */
    boolean dataLoaded = false;
    /**
     * Mirrors the last setUserVisibleHint value so onCreateView knows whether to start loading at
     * once.
     */
    boolean visibleToUser = false;
    /**
     * Next page to request: reset to 1 before a full reload and raised by one after any page that
     * comes back full.
     */
    int pageIndex = 1;
    /**
     * Set by lazyLoad when no view exists yet; the next visible hint with a non-empty list then
     * reloads page 1 and clears it.
     */
    boolean needsReload = false;
    /**
     * Empty list given to the adapter when the view is built, so getCount is 0 until the first
     * response arrives.
     */
    private ArrayList<DisplaySettings> scores = new ArrayList<DisplaySettings>();
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; when the "scoretype" key is absent the type falls back to
        // 2.
        scoreType = getArguments().getInt("scoretype", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_send_score, container, false);
        contentView = rootView;
        listView = (ListView) rootView.findViewById(R.id.list_my_send_score);
        adapter = new ScoreManageAdapter(getActivity());
        adapter.setMode(scoreType);
        adapter.setItems(scores);
        listView.setAdapter(adapter);
        adapter.setListener(new ScoreManageAdapter.OnScoreActionListener() {
            @Override
            public void onAppealClick(DisplaySettings display, int position) {

            }

            @Override
            public void onEditClick(DisplaySettings display, int position) {
                editScore(display);
            }

            @Override
            public void onDeleteClick(DisplaySettings display, int position) {
                // The row's getId() value is used as the record id, as in the detail intent
                // below.
                showDeleteDialog(display.getId());
            }
        });

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.ptrv_refresh);
        // Both gestures stay off until the first response arrives and a load callback enables
        // them.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_internet);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        loadingProgressBar = (MaterialishProgressBar) rootView.findViewById(R.id.pb_loading);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);

        // setUserVisibleHint may have fired before the view existed, when adapter was still null,
        // so the pending first load is started here instead.
        if (!dataLoaded && visibleToUser) {
            dataLoaded = true;
            if (adapter != null && adapter.getCount() == 0) {
                pageIndex = 1;
                loadScores(pageIndex, 10);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's current items directly, so the list
                // must not have header rows.
                DisplaySettings info = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
                intent.putExtra("id", info.getId());
                intent.putExtra("cancontrol", true);
                intent.putExtra("type", scoreType);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // With no view or no host activity the request cannot run, so the reload is deferred
        // through needsReload instead.
        if (contentView != null && getActivity() != null) {
            pageIndex = 1;
            refreshScores(pageIndex, 10);
        } else {
            needsReload = true;
        }

    }

    @Override
    protected String getPageName() {
        return "MySendScoreFragment";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // The adapter is null before onCreateView, so hints that arrive earlier only record
        // visibility.
        if (visibleToUser && adapter != null) {
            // An empty list always triggers a page-1 load; a populated list reloads only when
            // lazyLoad asked for it earlier.
            if (adapter.getCount() == 0) {
                pageIndex = 1;
                loadScores(pageIndex, 10);
            } else {
                if (needsReload) {
                    needsReload = false;
                    pageIndex = 1;
                    loadScores(pageIndex, 10);
                }
            }
        }
    }

    /**
     * Builds a confirm dialog whose confirm button deletes the record with the given id; tapping
     * outside or pressing cancel only closes it.
     */
    public void showDeleteDialog(final int storeId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_delete_score, null);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px wide display.
        lp.width = (int) (d.getWidth() * 0.8); //宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteScore(storeId);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Sends the delete request; on success the list is fetched again from page 1 so the removed
     * row disappears, and on failure the server message is shown as a toast.
     */
    public void deleteScore(int id) {
        dismissLoading();
        BossApi.getInstance().deleteReview(getActivity(), id, new DeleteScoreCallback() {
            @Override
            public void onSuccess(String msg) {
                handleRequestFailed(0);
                // Without this reset refreshScores would request whatever page pageIndex had
                // reached.
                pageIndex = 1;
                refreshScores(pageIndex, 10);
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    /**
     * Asks the server whether this review may still be edited before opening the editor, passing
     * the whole DisplaySettings object as the "info" extra; a refusal is shown as a toast and the
     * editor is not opened.
     */
    public void editScore(final DisplaySettings display) {
        dismissLoading();
        BossApi.getInstance().checkCanEditReview(getActivity(), display.getId(), new EditScoreCallback() {
            @Override
            public void onSuccess(String msg) {
                handleRequestFailed(0);
                Intent intent = new Intent(getActivity(), EditShopScoreActivity.class);
                intent.putExtra("info", display);
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 1;
        refreshScores(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMoreScores(pageIndex, 10);
    }

    private void stopRefreshing() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * The overlay is hidden one second after the response rather than at once.
     */
    private void hideLoading() {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);

    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Full-screen load used for the first page: shows the overlay, turns both gestures off until
     * the response arrives, then replaces the adapter's items with the returned page.
     */
    private void loadScores(int page, final int pageSize) {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().getReviewList(getActivity(), scoreType, page, pageSize, new BatchCallback() {
            @Override
            public void onBatchesLoaded(ArrayList<DisplaySettings> displays, String msg) {
                hideLoading();
                adapter.setItems(displays);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // A page as large as pageSize means more may follow, so the next page number is
                // stored and pull-up is enabled. Example with pageSize 10: 10 rows give pageIndex
                // 2 and pull-up on, while 7 rows leave pageIndex at 1 and pull-up off.
                if (displays.size() >= pageSize) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                // The empty state shows the no-content panel when the server answered with zero
                // rows; when rows exist only the outer empty layout is hidden and its two inner
                // panels keep their last state.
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
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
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
                // Only the text after the first colon is shown. For "Error: timeout" the toast
                // reads " timeout"; with no colon, indexOf returns -1, the start index becomes 0
                // and the whole message is shown.
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                // A transport error with an empty list shows the no-internet panel instead of the
                // no-content one.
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
     * Same request and callbacks as loadScores, but without showing the loading overlay, for
     * pull-down, lazyLoad and the reload after a delete.
     */
    private void refreshScores(int page, final int pageSize) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().getReviewList(getActivity(), scoreType, page, pageSize, new BatchCallback() {
            @Override
            public void onBatchesLoaded(ArrayList<DisplaySettings> displays, String msg) {
                hideLoading();
                adapter.setItems(displays);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                if (displays.size() >= pageSize) {
                    pageIndex++;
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
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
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
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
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
     * Appends the page pageIndex to the current rows through mergeItems instead of replacing them;
     * no overlay is shown and the gestures are not disabled first.
     */
    private void loadMoreScores(int page, final int pageSize) {
        BossApi.getInstance().getReviewList(getActivity(), scoreType, page, pageSize, new BatchCallback() {
            @Override
            public void onBatchesLoaded(ArrayList<DisplaySettings> displays, String msg) {
                hideLoading();
                adapter.mergeItems(displays);
                adapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                // After an appended page, waits 1300 ms and scrolls 600 px over 1000 ms so the new
                // rows come into view. pageIndex is read before any increment below, so it is the
                // number of the page just requested.
                if (pageIndex != 1) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // Same rule as the first load: a full page of 10 raises pageIndex and keeps
                // pull-up on, for example page 2 with 10 rows moves it to 3, while a short page
                // turns pull-up off and leaves it unchanged.
                if (displays.size() >= pageSize) {
                    pageIndex++;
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
            public void onFailure(String error) {
                hideLoading();
                ToastUtils.showText(error);
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                String message = error.getMessage();
                if (message != null) {
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                if (adapter.getCount() <= 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }
        });
    }
}
