/*
 * Shows a paged list of the user's replies of one reply type, taken from the "replytype" argument.
 * From the list the user can open a reply's post, open its creator's account screen, or delete a
 * reply after confirming in a dialog. The first load is started by onCreateView,
 * setUserVisibleHint or lazyLoad, coordinated through loaded, visible and pendingLoad. refresh and
 * loadReplies are always called with page reset to 1 and replace the list; loadMoreReplies appends
 * the next page, and all three advance the shared page counter only after a full page arrives.
 * Each request ends by toggling pull-to-refresh and load-more and choosing between the list, a
 * no-content view and a no-connection view.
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
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.CancelCallback;
import com.altaro.boss.api.callback.ShiftCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.MyReplyAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MySendReplyFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * loaded is set once onCreateView has started a first load. visible mirrors the last
     * setUserVisibleHint value. page is the next page number to request. pendingLoad records a
     * lazyLoad that arrived before the view existed.
     */
    boolean loaded = false;
    boolean visible = false;
    int page = 1;
    boolean pendingLoad = false;

    /**
     * Shared instance, created lazily and reset by clearInstance.
     */
    private static MySendReplyFragment instance;

    public static MySendReplyFragment getInstance() {
        if (instance == null) {
            instance = new MySendReplyFragment();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Empty list handed to the adapter when the view is built; later loads pass their own lists to
     * the adapter.
     */
    private ArrayList<TreeNode> replies = new ArrayList<TreeNode>();

    int replyType;
    PullToRefreshView refreshView;
    MyReplyAdapter adapter;
    ListView listView;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 2 when the key is missing. getArguments must be non-null here, so arguments
        // have to be set before the fragment is created.
        replyType = getArguments().getInt("replytype", 2);
    };

    private RelativeLayout loadingLayout, emptyLayout;
    private MaterialishProgressBar loadingProgress;
    private TextView loadingText;
    private LinearLayout noContentLayout, noInternetLayout;

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_send_reply, container, false);
        contentView = v;

        listView = (ListView) v.findViewById(R.id.list_my_send_reply);
        adapter = new MyReplyAdapter(getActivity());
        adapter.setMode(2);
        adapter.setReplies(replies);
        listView.setAdapter(adapter);

        // Tapping the avatar opens the creator's account screen. Delete goes through the
        // confirmation dialog before any request is sent.
        adapter.setListener(new MyReplyAdapter.OnReplyActionListener() {
            @Override
            public void onHeadClick(TreeNode post, int position) {
                Intent intent = new Intent(getActivity(), OtherAccountActivity.class);
                intent.putExtra("otherid", post.getCreator());
                startActivity(intent);
            }

            @Override
            public void onDelete(TreeNode post, int position) {
                showDeleteDialog(post.getId());
            }
        });

        refreshView = (PullToRefreshView) v.findViewById(R.id.ptrv_refresh);
        // Pull-to-refresh and load-more stay off until a load completes and re-enables them.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        emptyLayout = (RelativeLayout) v.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) v.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) v.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rl_loading);
        loadingProgress = (MaterialishProgressBar) v.findViewById(R.id.pb_loading);
        loadingText = (TextView) v.findViewById(R.id.tv_loading);

        // Starts the first load here only if the page is already visible and the list is empty.
        // Otherwise setUserVisibleHint or lazyLoad starts it later.
        if (!loaded && visible) {
            loaded = true;
            if (adapter != null && adapter.getCount() == 0) {
                page = 1;
                refresh(page, 10);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, and the reply's invitation id
                // identifies the post to open.
                TreeNode item = adapter.getReplies().get(position);
                openReplyDetail(item.getInvitationId());
            }
        });
        return v;
    }

    @Override
    public void lazyLoad() {
        // With both a view and an activity, reloads page 1 without the loading overlay. Otherwise
        // it records the request in pendingLoad for setUserVisibleHint to run later.
        super.lazyLoad();
        if (contentView != null && getActivity() != null) {
            page = 1;
            loadReplies(page, 10);
        } else {
            pendingLoad = true;
        }
    }

    @Override
    protected String getPageName() {
        return "MySendReplyFragment";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Acts only once the adapter exists. An empty list always triggers a refresh from page 1.
        // A non-empty list is refreshed only if a lazyLoad was deferred, and the flag is cleared
        // so that refresh runs once.
        if (visible) {
            if (adapter != null) {
                if (adapter.getCount() != 0) {
                    if (pendingLoad) {
                        pendingLoad = false;
                        page = 1;
                        refresh(page, 10);
                    }
                } else {
                    page = 1;
                    refresh(page, 10);
                }
            }
        }
    }

    /**
     * The dialog is 80% of the display width, e.g. 864 px on a 1080 px display. Confirm sends the
     * delete and closes the dialog; cancel or a tap outside only closes it.
     */
    public void showDeleteDialog(final int replyId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);

        View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_delete_reply, null);

        dialog.setContentView(content);

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);

        final Button confirm = (Button) content.findViewById(R.id.btn_confirm);
        final Button cancel = (Button) content.findViewById(R.id.btn_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReply(replyId);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * index is the reply id passed from showDeleteDialog. On success the list reloads from page 1
     * so the removed reply disappears. On failure the server message is shown and the list is left
     * unchanged.
     */
    public void deleteReply(int index) {
        // 调用接口
        dismissLoading();
        BossApi2.getInstance().deleteReply(getActivity(), index, new CancelCallback() {

                    @Override
                    public void onSuccess(String message) {
                        handleRequestFailed(0);
                        page = 1;
                        loadReplies(page, 10);
                    }

                    @Override
                    public void onFailure(String message) {
                        handleRequestFailed(0);
                        ToastUtils.showText(message);
                    }
                }, createErrorListener());
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        loadReplies(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the current page counter, which successful full pages have already advanced
        // past the last page shown, e.g. 2 after a first page of 10.
        loadMoreReplies(page, 10);
    }

    private void stopRefresh() {
        // refreshView is null until onCreateView runs, hence the guard.
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    private void hideLoading() {
        // The overlay is hidden one second later, not at once.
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
     * Same as loadReplies except that the loading overlay is shown first. Both pull controls stay
     * disabled while the request is pending, so the user cannot start a second load.
     */
    private void refresh(int page, final int pageSize) {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getMyReplyList(getActivity(), replyType, page, pageSize,
                new ShiftCallback() {

                    @Override
                    public void onShiftsLoaded(ArrayList<TreeNode> data, String message) {
                        hideLoading();
                        // setReplies replaces the list, so page 1 results discard anything loaded
                        // before.
                        adapter.setReplies(data);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // A full page may mean more exist. With 10 of 10 rows, page goes from 1 to
                        // 2 and load-more is enabled; with 7 rows, page stays at 1 and load-more
                        // is disabled.
                        if (data.size() >= pageSize) {
                            MySendReplyFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // An empty result shows the no-content view; otherwise the empty overlay
                        // is hidden so the list is visible.
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        // 显示暂无数据
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Shows the text after the first colon of the error message, e.g. "Error:
                        // timeout" shows " timeout". With no colon, indexOf returns -1, so the
                        // whole message is kept.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            // A transport error on an empty list shows the no-connection view
                            // instead of the no-content one.
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                });
    }

    /**
     * Reloads without showing the overlay. It is used by pull-to-refresh, lazyLoad and after a
     * delete, and handles results the same way as refresh.
     */
    private void loadReplies(int page, final int pageSize) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getMyReplyList(getActivity(), replyType, page, pageSize,
                new ShiftCallback() {

                    @Override
                    public void onShiftsLoaded(ArrayList<TreeNode> data, String message) {
                        hideLoading();
                        adapter.setReplies(data);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if (data.size() >= pageSize) {
                            MySendReplyFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        // 显示暂无数据
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        refreshView.setEnablePullTorefresh(true);
                        stopRefresh();
                    }
                });
    }

    /**
     * Unlike the other loaders, this one leaves the pull controls as they are while the request
     * runs. It also does not re-enable pull-to-refresh on failure.
     */
    private void loadMoreReplies(int page, final int pageSize) {
        BossApi2.getInstance().getMyReplyList(getActivity(), replyType, page, pageSize,
                new ShiftCallback() {

                    @Override
                    public void onShiftsLoaded(ArrayList<TreeNode> data, String message) {
                        hideLoading();
                        // addReplies appends, keeping the rows already shown.
                        adapter.addReplies(data);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // This check happens before page is advanced below. After 1.3 s the list
                        // scrolls 600 px over 1 s to bring the appended rows into view.
                        if (MySendReplyFragment.this.page != 1)
                            listView.postDelayed(new Runnable() {
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        if (data.size() >= pageSize) {
                            MySendReplyFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoading();
                        ToastUtils.showText(message);
                        // 显示暂无数据
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // On failure the load-more state is left unchanged, so the user can pull
                        // again to retry the same page number.
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if (adapter.getCount() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        stopRefresh();
                    }
                });
    }

    /**
     * Fetches the post details first, because the screen to open depends on their infoType.
     */
    public void openReplyDetail(final int postId) {
        dismissLoading();
        // 调用接口获取信息
        BossApi2.getInstance().getInvitationDetail(getActivity(), postId,
                new SupplierCallback() {

                    @Override
                    public void onSupplierLoaded(OrderInfo data, String message) {
                        handleRequestFailed(0);

                        // An infoType of "2" opens the office post screen and any other value
                        // opens the regular post screen. Both receive the same postid.
                        if (data.getInfoType().equals("2")) {
                            Intent intent = new Intent(getActivity(),
                                    OfficePostDetailActivity.class);
                            intent.putExtra("postid", postId);
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                            intent.putExtra("postid", postId);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        handleRequestFailed(0);
                        ToastUtils.showText(message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleRequestFailed(0);
                        // Trims the message the same way as the list loaders.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                    }
                });
    }

}
