/*
 * Shows a paged list of one kind of message, chosen by the "noticeType" extra, and lets the user
 * open, mark read or delete messages. onCreate validates the extras, initViews wires one adapter
 * and a scroll listener and fetches page 1, and loadMorePage appends further pages when the footer
 * row scrolls into view. Pull-to-refresh and bulk operations restart at page 1. The fields
 * pageIndex and loadingMore and the footer's visibility together decide whether another page may
 * be requested. Every successful fetch re-enables pull-to-refresh and leaves edit mode.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.InventoryCallback;
import com.altaro.boss.api.callback.RechargeCallback;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.ui.adapter.AnnouncementAdapter;
import com.altaro.boss.ui.adapter.NoticeAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * Acts as the click listener for the header, bottom and move-to-top buttons, and as the
 * header-refresh listener of the PullToRefreshView.
 */
public class MessageDetailListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * True while the selection UI is shown; onKeyUp reads it so that Back leaves edit mode before
     * it closes the page.
     */
    private boolean editMode = false;
    PullToRefreshView refreshView;
    ListView listView;
    ImageView moveToTopButton;
    // notice type
    int noticeType;
    /**
     * Passed unchanged to every fetchNoticeList call; it stays -1 unless readIntentExtras sees
     * noticeType 2, which sets it to 1.
     */
    int subType = -1;
    // list view content
    AnnouncementAdapter robotAdapter;       // robot notice
    /**
     * Only the adapter that matches noticeType is created and the other stays null, so every use
     * of either adapter sits behind a noticeType check.
     */
    NoticeAdapter noticeAdapter;        // boss notice
    // paging action flags
    int pageIndex = 1;
    /**
     * Keeps the scroll listener from starting a second request. It is set true when any fetch
     * starts. On failure it is cleared at once; on success it is cleared only inside the 300 ms
     * delayed footer update, so the listener cannot fire before the footer shows the new state.
     * pageIndex above holds the next page to request: reloads reset it to 1, and it is incremented
     * only when a page comes back full.
     */
    boolean loadingMore = false;
    // bottom footer view
    View footerView;
    /**
     * The visibility of this inner layout, not of footerView, signals that more pages exist: it
     * starts GONE and becomes VISIBLE only after a full page arrives.
     */
    LinearLayout footerContent;
    /**
     * A new dialog is built on every delete request; it is held in a field so the buttons inside
     * it can dismiss it.
     */
    Dialog deleteDialog;

    @Override
    protected String getPageName() {
        return "MessageDetailListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_detail_list);
        // read content from intent extras and init views
        readIntentExtras();
    }

    /**
     * Validates the launch extras before any view is wired. A missing bundle, or a noticeType of
     * -1 (the default when the key is absent), shows a load-failed toast and finishes; initViews
     * is then never called, so no request is sent.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            noticeType = extras.getInt("noticeType", -1);
            if (noticeType == -1) {
                ToastUtils.showResId(R.string.toast_loading_failed);
                finish();
                return;
            }
            // For noticeType 2 the request subType becomes 1; any other type keeps the -1 default.
            if (noticeType == 2) {
                subType = 1;
            }
            // create header buttons & list view
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * Wires the buttons, picks the title and adapter for noticeType, adds the footer before
     * setAdapter (older ListView versions accept footers only before an adapter is set), installs
     * the scroll listener and starts the first load. It relies on setContentLayout having run so
     * that findViewById finds these views.
     */
    private void initViews() {
        // header actions
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // bottom actions
        findViewById(R.id.btn_select_all).setOnClickListener(this);
        findViewById(R.id.rl_delete_selected).setOnClickListener(this);
        findViewById(R.id.rl_set_read).setOnClickListener(this);
        moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
        moveToTopButton.setOnClickListener(this);
        // title
        TextView topTitle = (TextView) findViewById(R.id.tv_top_title);
        // refresh view
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull-to-refresh is turned back on when a first-page load succeeds or fails.
        refreshView.setEnablePullTorefresh(false);   // disabled refresh when content is loading
        // Pull-to-load-more is switched off here and is only ever set to false in this class;
        // extra pages come solely from the scroll listener below.
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        // init list view layout and adapters
        if (noticeType == 1) {
            topTitle.setText(R.string.boss_robot);
            // robot announcement list view
            robotAdapter = new AnnouncementAdapter(this);
            listView = (ListView) findViewById(R.id.list_message_detail_list);
            // add footer view
            if (listView.getFooterViewsCount() == 0) {
                addLoadMoreFooter();
            }
            listView.setAdapter(robotAdapter);
            robotAdapter.setOnItemClickListener(new AnnouncementAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MessageItem messageItem, int position) {
                    // Taps in selection mode do nothing here; opening and marking read happen only
                    // outside it.
                    if (!robotAdapter.isSelectionMode()) {
                        ArrayList<MessageItem> messages = robotAdapter.getItems();
                        // The item is marked read locally first (status 0) so the row redraws at
                        // once. The server call below passes reloadAfter false, so the list is not
                        // fetched again.
                        messages.get(position).setStatus(0);
                        robotAdapter.setItems(messages);
                        robotAdapter.notifyDataSetChanged();
                        // mark message read immediately
                        deleteOrMarkMessages(noticeType, "" + messageItem.getId(), 0, false);

                        // The target is opened right after the read request is sent; that request
                        // is not awaited.
                        AppUtils.openTarget(MessageDetailListActivity.this, messageItem.getTarget());
                    }
                }
            });
        } else if (noticeType == 2) {
            topTitle.setText(R.string.boss_notice);
            // boss notice list
            noticeAdapter = new NoticeAdapter(this);
            listView = (ListView) findViewById(R.id.list_message_detail_list);
            // add footer view
            if (listView.getFooterViewsCount() == 0) {
                addLoadMoreFooter();
            }
            listView.setAdapter(noticeAdapter);
            noticeAdapter.setListener(new NoticeAdapter.NoticeListener() {

                @Override
                public void onItemClick(MessageItem messageItem, int position) {
                    // Same flow as the robot list, gated on the NoticeAdapter's own selection
                    // flag.
                    if (!noticeAdapter.getSelectMode()) {
                        ArrayList<MessageItem> messages = noticeAdapter.getItems();
                        messages.get(position).setStatus(0);
                        noticeAdapter.setItems(messages);
                        noticeAdapter.notifyDataSetChanged();
                        // mark message read immediately
                        deleteOrMarkMessages(noticeType, "" + messageItem.getId(), 0, false);
                        AppUtils.openTarget(MessageDetailListActivity.this, messageItem.getTarget());
                    }
                }
            });
        }
        // listen to scroll actions to load more data when bottom is reached
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // show move to top button & check if more data is needed to be loaded
                if (firstVisibleItem > 1) {
                    // The button appears once firstVisibleItem is 2 or more, e.g. after two rows
                    // have scrolled off the top; at 0 or 1 it is hidden.
                    moveToTopButton.setVisibility(View.VISIBLE);
                } else {
                    moveToTopButton.setVisibility(View.GONE);
                }
                // getCount includes the footer row, so the last visible position equals
                // getCount()-1 exactly when the footer is on screen; with 10 rows plus the footer
                // that is position 10. The footerContent check stops requests once a short page
                // has hidden the footer.
                if (listView.getLastVisiblePosition() == listView.getCount() - 1 && footerContent.getVisibility() == View.VISIBLE) {
                    if (!loadingMore) {
                        // Passes the field pageIndex, which already points at the next page
                        // because the last full page incremented it.
                        loadMorePage(pageIndex, 10);
                    }
                }
            }
        });
        // load the first page
        loadPage(pageIndex, 10);
    }

    /**
     * Inflates the footer with no parent and hides only its content, so the footer row stays in
     * the list and is later shown or hidden by toggling footerContent.
     */
    private void addLoadMoreFooter() {
        footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null);
        footerContent = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void onRefresh() {
        // Full reload with the loading indicator. deleteOrMarkMessages calls this after a bulk
        // operation, and it restarts paging at the first page of 10.
        pageIndex = 1;
        loadPage(pageIndex, 10);
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Dispatches on view id for every button registered in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            closePage();
        } else if (v.getId() == R.id.btn_edit) {
            enterEditMode();
        } else if (v.getId() == R.id.btn_cancel) {
            exitEditMode();
        } else if (v.getId() == R.id.btn_select_all) {
            // Marks every loaded item selected in place and hands the same list back to the
            // adapter before redrawing; items that paging has not loaded yet are not touched.
            if (noticeType == 1) {
                ArrayList<MessageItem> messages = robotAdapter.getItems();
                for (int i = 0; i < messages.size(); i++) {
                    messages.get(i).setSelected(true);
                }
                robotAdapter.setItems(messages);
                robotAdapter.notifyDataSetChanged();
            } else if (noticeType == 2) {
                ArrayList<MessageItem> messages = noticeAdapter.getItems();
                for (int i = 0; i < messages.size(); i++) {
                    messages.get(i).setSelected(true);
                }
                noticeAdapter.setItems(messages);
                noticeAdapter.notifyDataSetChanged();
            }

        } else if (v.getId() == R.id.rl_delete_selected) {
            // Starts as an empty list, so the loop below does nothing if neither adapter branch
            // applies.
            ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
            if (noticeType == 1) {
                messages = robotAdapter.getItems();
            } else if (noticeType == 2) {
                messages = noticeAdapter.getItems();
            }
            ArrayList<MessageItem> selectedMessages = new ArrayList<MessageItem>();
            for (int i = 0; i < messages.size(); i++) {
                MessageItem message = messages.get(i);
                if (message.isSelected()) {
                    selectedMessages.add(message);
                }
            }
            // join selected message ids with commas
            if (selectedMessages.size() > 0) {
                // Joins the selected ids; e.g. ids 4, 7 and 9 become "4,7,9", because every id
                // except the last gets a trailing comma. With nothing selected, no dialog appears.
                StringBuilder messageIds = new StringBuilder();
                for (int i = 0; i < selectedMessages.size(); i++) {
                    MessageItem messageItem = selectedMessages.get(i);
                    if (i != selectedMessages.size() - 1) {
                        messageIds.append(messageItem.getId() + ",");
                    } else {
                        messageIds.append("" + messageItem.getId());
                    }
                }
                // Deletion waits for the confirmation dialog; nothing is sent until the user
                // confirms.
                showDeleteConfirmDialog(messageIds);
            }
        } else if (v.getId() == R.id.rl_set_read) {
            ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
            if (noticeType == 1) {
                messages = robotAdapter.getItems();
            } else if (noticeType == 2) {
                messages = noticeAdapter.getItems();
            }
            ArrayList<MessageItem> selectedMessages = new ArrayList<MessageItem>();
            for (int i = 0; i < messages.size(); i++) {
                MessageItem message = messages.get(i);
                if (message.isSelected()) {
                    selectedMessages.add(message);
                }
            }
            // join selected message ids with commas
            if (selectedMessages.size() > 0) {
                StringBuilder messageIds = new StringBuilder();
                for (int i = 0; i < selectedMessages.size(); i++) {
                    MessageItem messageItem = selectedMessages.get(i);
                    if (i != selectedMessages.size() - 1) {
                        messageIds.append(messageItem.getId() + ",");
                    } else {
                        messageIds.append("" + messageItem.getId());
                    }
                }
                // Action 0 with reloadAfter true marks the selected items read on the server and
                // then reloads page 1, which also leaves edit mode when it succeeds.
                deleteOrMarkMessages(noticeType, messageIds.toString(), 0, true);
            }
        } else if (v.getId() == R.id.iv_move_to_top) {
            // move the list view to top
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the list's queue, so the scroll runs after the click has been
                    // handled.
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Fetches one page and replaces the adapter's items with it, showing the loading indicator.
     * The pageIndex parameter shadows the field, so the callbacks use
     * MessageDetailListActivity.this.pageIndex to read and advance the paging state.
     */
    public void loadPage(int pageIndex, final int pageSize) {
        showLoading();
        // loadingMore is raised here too, so the scroll listener cannot start a load-more while
        // the first page is in flight.
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);      // disabled refreshing before page is loaded, will be enabled later
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi3.getInstance().fetchNoticeList(this, noticeType, subType, pageIndex, pageSize,
                new RechargeCallback() {
                    @Override
                    public void onRechargeLoaded(ArrayList<MessageItem> messages, String message) {
                        hideLoading(0);
                        // populate all message item into the list view
                        if (noticeType == 1) {
                            // setItems replaces rather than appends, so a reload discards every
                            // earlier page.
                            robotAdapter.setItems(messages);
                            robotAdapter.notifyDataSetChanged();
                        } else if (noticeType == 2) {
                            noticeAdapter.setItems(messages);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        // scroll to top
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        // if loading more, scroll down the footer view to notice user loading more completed
                        if (MessageDetailListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // determine if more data can be loaded
                        if (messages.size() >= pageSize) {
                            MessageDetailListActivity.this.pageIndex++;
                            // show load more footer view after 0.3 second's delay
                            footerContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    footerContent.setVisibility(View.VISIBLE);
                                    // loadingMore is cleared in the same delayed task that changes
                                    // the footer, so the guard drops only together with the new
                                    // footer state.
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
                        stopRefreshing();
                        // A successful reload always leaves edit mode: the adapter leaves
                        // selection mode and the header buttons are restored.
                        exitEditMode();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // On failure the list keeps its old items, pull-to-refresh is re-enabled
                        // and loadingMore is cleared at once; pageIndex and the footer stay as
                        // they were.
                        hideLoading(0);
                        ToastUtils.showText(errorMsg);
                        stopRefreshing();
                        refreshView.setEnablePullTorefresh(true);
                        loadingMore = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        // Shows the text after the first colon of the error message, e.g.
                        // "SomeError: timeout" becomes " timeout". With no colon, indexOf gives
                        // -1, so the whole message is shown.
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                        stopRefreshing();
                        refreshView.setEnablePullTorefresh(true);
                        loadingMore = false;
                    }
                });
    }

    /**
     * Same as loadPage but without showLoading; used by onHeaderRefresh. It still calls
     * hideLoading on every outcome.
     */
    public void refreshPage(int pageIndex, final int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);      // disabled refreshing before page is loaded, will be enabled later
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi3.getInstance().fetchNoticeList(this, noticeType, subType, pageIndex, pageSize,
                new RechargeCallback() {
                    @Override
                    public void onRechargeLoaded(ArrayList<MessageItem> messages, String message) {
                        hideLoading(0);
                        // populate all message item into the list view
                        if (noticeType == 1) {
                            robotAdapter.setItems(messages);
                            robotAdapter.notifyDataSetChanged();
                        } else if (noticeType == 2) {
                            noticeAdapter.setItems(messages);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        // scroll to top
                        listView.setSelection(0);
                        refreshView.setEnablePullTorefresh(true);
                        // if loading more, scroll down the footer view to notice user loading more completed
                        if (MessageDetailListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // determine if more data can be loaded
                        if (messages.size() >= pageSize) {
                            MessageDetailListActivity.this.pageIndex++;
                            // show load more footer view after 0.3 second's delay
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
                        stopRefreshing();
                        exitEditMode();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hideLoading(0);
                        ToastUtils.showText(errorMsg);
                        stopRefreshing();
                        refreshView.setEnablePullTorefresh(true);
                        loadingMore = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                        stopRefreshing();
                        refreshView.setEnablePullTorefresh(true);
                        loadingMore = false;
                    }
                });

    }

    /**
     * Appends the next page with addItems instead of replacing, and does not jump back to the top;
     * it is started only from the scroll listener.
     */
    public void loadMorePage(int pageIndex, final int pageSize) {
        loadingMore = true;
        refreshView.setEnablePullTorefresh(false);      // disabled refreshing before page is loaded, will be enabled later
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi3.getInstance().fetchNoticeList(this, noticeType, subType, pageIndex, pageSize,
                new RechargeCallback() {
                    @Override
                    public void onRechargeLoaded(ArrayList<MessageItem> messages, String message) {
                        hideLoading(0);
                        // append the loaded message items to the list view
                        if (noticeType == 1) {
                            robotAdapter.addItems(messages);
                            robotAdapter.notifyDataSetChanged();
                        } else if (noticeType == 2) {
                            noticeAdapter.addItems(messages);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        refreshView.setEnablePullTorefresh(true);
                        // if loading more, scroll down the footer view to notice user loading more completed
                        if (MessageDetailListActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 500);
                        }
                        // determine if more data can be loaded
                        if (messages.size() >= pageSize) {
                            MessageDetailListActivity.this.pageIndex++;
                            // show load more footer view after 0.3 second's delay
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
                        stopRefreshing();
                        // The adapter also leaves selection mode after an append, and the header
                        // and bottom bar return to normal.
                        exitEditMode();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hideLoading(0);
                        ToastUtils.showText(errorMsg);
                        stopRefreshing();
                        loadingMore = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading(0);
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                        stopRefreshing();
                        loadingMore = false;
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 1;
        refreshPage(pageIndex, 10);
    }

    /**
     * Called at the end of every fetch outcome, so the pull header is completed whether or not the
     * fetch was started by pulling.
     */
    private void stopRefreshing() {
        if (refreshView != null) {
            // stop the refresh animation
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * Puts the adapter into selection mode, swaps the back and edit buttons for cancel and
     * select-all, and shows the bottom bar with delete and mark-read. exitEditMode reverses each
     * of these changes.
     */
    private void enterEditMode() {
        editMode = true;
        if (noticeType == 1) {
            robotAdapter.enterSelectionMode();
            robotAdapter.notifyDataSetChanged();
        } else if (noticeType == 2) {
            noticeAdapter.enterSelectMode();
            noticeAdapter.notifyDataSetChanged();
        }
        // switch header buttons to edit mode
        findViewById(R.id.rl_top_left_icon).setVisibility(View.GONE);
        findViewById(R.id.btn_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_select_all).setVisibility(View.VISIBLE);
        // show bottom buttons
        findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
    }

    private void exitEditMode() {
        editMode = false;
        if (noticeType == 1) {
            robotAdapter.exitSelectionMode();
            robotAdapter.notifyDataSetChanged();
        } else if (noticeType == 2) {
            noticeAdapter.exitSelectMode();
            noticeAdapter.notifyDataSetChanged();
        }
        // restore header buttons
        findViewById(R.id.rl_top_left_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_select_all).setVisibility(View.GONE);
        // hide bottom buttons
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }

    /**
     * Sends one operation for a comma-separated id string. Action 9 deletes and shows a success
     * toast; the callers here pass 0 when marking read. When reloadAfter is true, success calls
     * onRefresh so page 1 is fetched again; failure only toasts and hides the loading indicator.
     */
    public void deleteOrMarkMessages(int noticeType, String messageIds, final int action, final boolean reloadAfter) {
        showLoading();
        BossApi3.getInstance().operateMessages(this, noticeType, messageIds, action, new InventoryCallback() {
            @Override
            public void onSuccess(String msg) {
                hideLoading(0);
                // action 9 deletes the messages
                if (action == 9) {
                    ToastUtils.showResId(R.string.toast_delete_success);
                }
                if (reloadAfter) {
                    onRefresh();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showText(errorMsg);
                hideLoading(0);
            }
        }, getErrorListener());
    }

    public void showDeleteConfirmDialog(final StringBuilder messageIds) {
        // Builds a confirmation dialog anchored to the bottom of the screen, as wide as the
        // display, that closes on an outside touch. Only its confirm button sends the delete
        // (action 9) for the joined ids and reloads afterwards.
        deleteDialog = new Dialog(this, R.style.MainDialog);
        View confirmView = getLayoutInflater().inflate(R.layout.dialog_confirm_delete_message, null);
        deleteDialog.setContentView(confirmView);
        Window window2 = deleteDialog.getWindow();
        window2.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = window2.getAttributes();
        window2.setGravity(Gravity.BOTTOM);
        // The width comes from the default display, so the dialog spans the screen; the changed
        // attributes are then applied to the window.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.onWindowAttributesChanged(lp);
        window2.setAttributes(lp);
        // views
        TextView cancel = (TextView) confirmView.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) confirmView.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before dismiss, and the dialog does not wait for its result.
                deleteOrMarkMessages(noticeType, messageIds.toString(), 9, true);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                exitEditMode();
            } else {
                closePage();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by the header back button and the Back key.
     */
    public void closePage() {
        finish();
    }
}
