/*
 * Shows the signed-in user's own work postings in a paged pull-to-refresh list, and lets the user
 * change a posting's status, bump it, edit it or delete it. The three fetchers send the same list
 * request, filtered by the user's id. loadWorks (first load and onRefresh) and refreshWorks
 * (header pull) replace the adapter's rows, while loadMoreWorks (footer pull) appends to them. The
 * shared pageIndex field holds the next page to ask for, and it moves forward only when a response
 * fills a whole page. Row actions that succeed call AppUtils.notifyWorkChanged and do not edit the
 * list themselves.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.altaro.boss.api.callback.ReferralQuotaCallback;
import com.altaro.boss.api.callback.RefreshCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.adapter.MineOrderAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * The activity is its own listener for the back and publish buttons and for both pull gestures of
 * refreshView.
 */
public class MyWorkActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    MineOrderAdapter workAdapter;
    ListView workList;

    PullToRefreshView refreshView;

    /**
     * After a list response, noItemView is shown whenever the adapter is empty. Either
     * noContentView or noInternetView is shown with it, depending on how the request ended.
     */
    private RelativeLayout noItemView;
    private LinearLayout noContentView, noInternetView;

    /**
     * Next page number to request. initView, onRefresh and onHeaderRefresh reset it to 1. Success
     * callbacks advance it only when result.size() reaches rows.
     */
    int pageIndex = 1;

    /**
     * Loaded once in onCreate. Its user id is the only filter given a real value in each list
     * request; the other strings are empty and both coordinates are -1.0.
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_my_work);
        // This must come before initView, because initView ends with loadWorks, which reads
        // userInfo.getUserId().
        userInfo = UserDao.getInstance(this).loadUser();
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        noItemView = (RelativeLayout) findViewById(R.id.rl_no_item);
        noContentView = (LinearLayout) findViewById(R.id.ll_no_content);
        noInternetView = (LinearLayout) findViewById(R.id.ll_no_internet);

        findViewById(R.id.btn_publish).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Both pulls start disabled. loadWorks turns header pull on once the first request ends.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        workAdapter = new MineOrderAdapter(MyWorkActivity.this);
        workList = (ListView) findViewById(R.id.list_my_work);
        workList.setAdapter(workAdapter);

        // The click position is used directly as an index into the adapter's item list.
        workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                WorkItem workItem = workAdapter.getItems().get(i);
                Intent intent = new Intent(MyWorkActivity.this, WorkDetailActivity.class);
                // Only the posting's id is passed to the detail screen, under the "workid" key.
                intent.putExtra("workid", workItem.getId());
                startActivity(intent);
            }
        });

        // Maps each row button to an action. onRecruitFull and onHide both send status 9, onCommit
        // sends 3 and onAppear sends 2. Refresh and delete go through a quota check or a
        // confirmation dialog first.
        workAdapter.setListener(new MineOrderAdapter.OrderActionListener() {
            @Override
            public void onRecruitFull(WorkItem workItem, int position) {
                updateWorkStatus(workItem.getId(), 9);
            }

            @Override
            public void onCommit(WorkItem workItem, int position) {
                updateWorkStatus(workItem.getId(), 3);
            }

            @Override
            public void onAppear(WorkItem workItem, int position) {
                updateWorkStatus(workItem.getId(), 2);
            }

            @Override
            public void onHide(WorkItem workItem, int position) {
                updateWorkStatus(workItem.getId(), 9);
            }

            @Override
            public void onRefresh(WorkItem workItem, int position) {
                checkRefreshWork(workItem);
            }

            @Override
            public void onEdit(WorkItem workItem, int position) {
                Intent intent = new Intent(MyWorkActivity.this, EditWorkActivity.class);
                // The whole WorkItem is put in the intent under "info", which compiles only if
                // WorkItem is Serializable or Parcelable.
                intent.putExtra("info", workItem);
                startActivity(intent);
            }

            @Override
            public void onDelete(WorkItem workItem, int position) {
                showDeleteDialog(workItem);
            }
        });

        // First load on creation. onRefresh repeats it from page 1.
        pageIndex = 1;
        loadWorks(pageIndex, 10);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadWorks(pageIndex, 10);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MyWorkActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if(v.getId() == R.id.btn_publish) {
            startActivity(new Intent(MyWorkActivity.this, ChooseWorkTypeForWorkActivity.class));
        }
    }

    /**
     * Replaces the adapter's rows with the requested page. rows is both the page size sent and the
     * count that counts as a full page.
     */
    public void loadWorks(int page, final int rows) {
        showLoading();
        // Both pulls stay off while the request runs, so a second pull cannot fire another
        // request. Success or failure turns header pull back on; success decides load-more.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(this, "", "", -1.0, -1.0, "", "", "", "", "" + userInfo.getUserId(), "", "", page, rows, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> result, ArrayList<AdInfo> adInfos, ArrayList<WorkItem> recommendItems, ArrayList<UserProfile> starUsers, String message) {
                dismissLoading(0);
                // setItems replaces rather than appends, so only the rows of this one page stay
                // listed.
                workAdapter.setItems(result);
                workAdapter.notifyDataSetChanged();

                refreshView.setEnablePullTorefresh(true);
                // pageIndex is checked before the increment below. The list scrolls 600 px over
                // 1000 ms after a 1300 ms delay only when pageIndex was not 1 as the response
                // arrived.
                if (pageIndex != 1) {
                    workList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            workList.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // With rows 10, a reply of 10 items moves pageIndex from 1 to 2 and enables the
                // footer pull. A reply of 7 leaves pageIndex at 1 and keeps the footer pull off.
                if (result.size() >= rows) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                // A successful but empty reply shows the no-content view and hides the no-internet
                // view.
                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                // Each callback path ends here, so the pull indicator is always completed, whether
                // the request succeeded or failed.
                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                // The server reported an error. Its text is shown as-is, and the current rows stay
                // in the adapter.
                dismissLoading(0);
                ToastUtils.showText(error);
                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                // A null message gives no toast.
                String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    // Drops everything up to and including the first colon, so "x: timeout" shows
                    // " timeout". With no colon, indexOf is -1 and substring(0) keeps the whole
                    // message.
                    ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":") + 1));
                }
                // A transport failure with nothing listed shows the no-internet view. A
                // server-reported error (onFailure) shows the no-content view instead. Rows already
                // listed stay visible in both cases.
                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    /**
     * Same request and callbacks as loadWorks, minus the showLoading call, because the header pull
     * shows its own indicator. The callbacks still call dismissLoading.
     */
    public void refreshWorks(int page, final int rows) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi.getInstance().fetchWorkList(this, "", "", -1.0, -1.0, "", "", "", "", "" + userInfo.getUserId(), "", "", page, rows, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> result, ArrayList<AdInfo> adInfos, ArrayList<WorkItem> recommendItems, ArrayList<UserProfile> starUsers, String message) {
                dismissLoading(0);
                // onHeaderRefresh has reset pageIndex to 1, so this replaces the list with the
                // first page.
                workAdapter.setItems(result);
                workAdapter.notifyDataSetChanged();

                refreshView.setEnablePullTorefresh(true);
                if (pageIndex != 1) {
                    workList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            workList.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                if (result.size() >= rows) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                // As in loadWorks, this is the last step of the success path, after the pull
                // switches and the empty-state views are set.
                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                dismissLoading(0);
                ToastUtils.showText(error);
                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":") + 1));
                }
                if (workAdapter.getCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                    noContentView.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.VISIBLE);
                } else {
                    noItemView.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    /**
     * Appends the next page. Unlike the other two fetchers, it does not turn the pull switches off
     * while the request runs, and none of its callbacks touch the empty-state views.
     */
    public void loadMoreWorks(int page, final int rows) {
        BossApi.getInstance().fetchWorkList(this, "", "", -1.0, -1.0, "", "", "", "", "" + userInfo.getUserId(), "", "", page, rows, new WorkListCallback() {
            @Override
            public void onSuccess(ArrayList<WorkItem> result, ArrayList<AdInfo> adInfos, ArrayList<WorkItem> recommendItems, ArrayList<UserProfile> starUsers, String message) {
                dismissLoading(0);
                // addItems keeps the rows already listed and adds this page after them.
                workAdapter.addItems(result);
                workAdapter.notifyDataSetChanged();

                refreshView.setEnablePullTorefresh(true);
                // The footer pull is enabled only in branches that have just raised pageIndex
                // above 1, so a footer pull normally reaches here with pageIndex of 2 or more, and
                // the delayed scroll runs.
                if (pageIndex != 1) {
                    workList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            workList.smoothScrollBy(600, 1000);
                        }
                    }, 1300);
                }
                // With 20 postings and rows 10, page 2 returns 10 items, so pageIndex becomes 3
                // and the footer stays on. Page 3 then returns 0 items and turns the footer off.
                if (result.size() >= rows) {
                    pageIndex++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                stopRefreshing();
            }

            @Override
            public void onFailure(String error) {
                dismissLoading(0);
                ToastUtils.showText(error);

                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":") + 1));
                }

                stopRefreshing();
            }
        });
    }

    /**
     * Sends the new status value with an empty fourth argument. On success it only dismisses the
     * loading indicator and calls AppUtils.notifyWorkChanged; the adapter's rows are not changed
     * here. Transport errors go to the listener from getErrorListener.
     */
    public void updateWorkStatus(int workpkid, int status) {
        showLoading();
        BossApi.getInstance().updateWorkStatus(this, workpkid, status, "", new StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissLoading(0);

                AppUtils.notifyWorkChanged(MyWorkActivity.this);
            }

            @Override
            public void onFailure(String error) {
                dismissLoading(0);
                ToastUtils.showText(error);
            }
        }, getErrorListener());
    }

    /**
     * Asks for the refresh quota before any refresh is sent. The reply picks which of the two
     * dialogs opens; comLimit is not read.
     */
    public void checkRefreshWork(final WorkItem workItem) {
        showLoading();
        BossApi.getInstance().requestWorkRefreshLimits(this, new ReferralQuotaCallback() {
            @Override
            public void onSuccess(int refTimes, int maxtimes, int comLimit, int allLimit, String message) {
                dismissLoading(0);
                // The can-refresh dialog is shown only while refTimes is below maxtimes. Otherwise
                // the can't-refresh dialog shows allLimit.
                if (refTimes < maxtimes) {
                    showCanRefreshDialog(workItem, refTimes, maxtimes);
                } else {
                    showCantRefreshDialog(workItem, allLimit);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoading(0);
                ToastUtils.showText(error);
            }
        }, getErrorListener());
    }

    /**
     * Called only from the confirm button of the can-refresh dialog. It shows a success toast and
     * then calls AppUtils.notifyWorkChanged.
     */
    public void refreshWork(int workpkid) {
        showLoading();
        BossApi.getInstance().refreshWork(this, workpkid, new RefreshCallback() {
            @Override
            public void onSuccess(int refTimes, int maxtimes, String message) {
                ToastUtils.showResId(R.string.toast_refresh_success);
                dismissLoading(0);

                AppUtils.notifyWorkChanged(MyWorkActivity.this);
            }

            @Override
            public void onFailure(String error) {
                dismissLoading(0);
                ToastUtils.showText(error);
            }
        }, getErrorListener());
    }

    /**
     * Builds a confirmation dialog that reports how many refreshes are used and left. Only the
     * confirm button sends the refresh.
     */
    public void showCanRefreshDialog(final WorkItem workItem, int refTimes, int max) {
        final Dialog dialog = new Dialog(MyWorkActivity.this, R.style.MainDialog);
        View alphaView = getLayoutInflater().inflate(R.layout.dialog_can_refresh, null);
        dialog.setContentView(alphaView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8

        // On a screen 1080 px wide, the width becomes (int) 864.0 = 864 px.
        dialog.getWindow().setAttributes(p);
        // Tapping outside the dialog, the close icon and the cancel button all just dismiss it.
        dialog.setCanceledOnTouchOutside(true);

        EmojiMTextView tipsText = (EmojiMTextView) alphaView.findViewById(R.id.tv_tips_can_refresh);
        // Placeholders are replaced as plain text. With refTimes 1 and max 3, "%1$" becomes 1
        // and "%2$" becomes 2.
        tipsText.setEmojiText(getString(R.string.tips_can_refresh).replace("%1$", "" + refTimes).replace("%2$", "" + (max - refTimes)));

        ImageView closeIcon = (ImageView) alphaView.findViewById(R.id.iv_close);
        Button cancelBtn = (Button) alphaView.findViewById(R.id.btn_cancel);
        Button confirmBtn = (Button) alphaView.findViewById(R.id.btn_confirm);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refreshWork starts its request before the dismiss, and the request carries on
                // after the dialog closes.
                refreshWork(workItem.getId());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells the user the refresh quota is used up. For users who are not VIP, it also shows an
     * add-VIP row that opens a web page.
     */
    public void showCantRefreshDialog(final WorkItem workItem, int allLimit) {
        final Dialog dialog = new Dialog(MyWorkActivity.this, R.style.MainDialog);
        View alphaView = getLayoutInflater().inflate(R.layout.dialog_cant_refresh, null);
        dialog.setContentView(alphaView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8

        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);

        EmojiMTextView tipsText = (EmojiMTextView) alphaView.findViewById(R.id.tv_tips_cant_refresh);
        // Reloads the user if the field is null, because isVip is called on it just below.
        if (userInfo == null) {
            userInfo = UserDao.getInstance(this).loadUser();
        }

        // VIP users get fixed text and no add-VIP row. Other users see allLimit in the text, plus
        // the row.
        if (userInfo.isVip()) {
            tipsText.setEmojiText(getString(R.string.tips_cant_refresh_for_vip));
            alphaView.findViewById(R.id.rl_add_vip).setVisibility(View.GONE);
        } else {
            // Every "%" in the string is replaced by allLimit.
            tipsText.setEmojiText(getString(R.string.tips_cant_refresh).replace("%", "" + allLimit));
            alphaView.findViewById(R.id.rl_add_vip).setVisibility(View.VISIBLE);
        }

        ImageView closeIcon = (ImageView) alphaView.findViewById(R.id.iv_close);
        Button cancelBtn = (Button) alphaView.findViewById(R.id.btn_cancel);
        Button addVipBtn = (Button) alphaView.findViewById(R.id.btn_add_vip);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens ApiConfig.shareUrlMaka in a web view titled with the app name. The dialog is not
        // dismissed, so it is still there when the user comes back.
        addVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWorkActivity.this, DetailWebViewActivity.class);
                intent.putExtra("openurl", ApiConfig.shareUrlMaka);
                intent.putExtra("title", getString(R.string.app_name));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation before deleting. No width is set, so the dialog keeps the size its
     * style and layout give it.
     */
    public void showDeleteDialog(final WorkItem workItem) {
        final Dialog dialog = new Dialog(MyWorkActivity.this, R.style.MainDialog);
        View alphaView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        dialog.setContentView(alphaView);
        dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        dialog.setCanceledOnTouchOutside(true);

        Button cancelBtn = (Button) alphaView.findViewById(R.id.btn_cancel);
        Button confirmBtn = (Button) alphaView.findViewById(R.id.btn_confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting is a status change to -1 through the same updateWorkStatus path as the
                // row actions.
                updateWorkStatus(workItem.getId(), -1);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarts from page 1 without the loading indicator. refreshWorks turns both pulls off
        // until its reply arrives.
        pageIndex = 1;
        refreshWorks(pageIndex, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the page that the last full reply moved pageIndex to. pageIndex is changed only
        // in the success callback.
        loadMoreWorks(pageIndex, 10);
    }

    private void stopRefreshing() {
        // refreshView is assigned in initView, and this check covers any call made before then.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }
}
