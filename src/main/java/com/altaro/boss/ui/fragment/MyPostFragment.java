/*
 * Lists the current user's posts in a pull-to-refresh list and lets the user like, share, edit,
 * delete or open each one. The view is inflated once and reused across onCreateView calls, and
 * getInstance hands out a single shared fragment. fetchPosts and refreshPosts replace the list
 * from page 1, and loadMorePosts appends the next page. All three share the page counter, which
 * advances only when a response fills the requested row count. Every load answer sets the empty,
 * no-content and no-internet layouts from the adapter's count. needsReload carries a lazyLoad
 * request made before the view existed into the next onCreateView.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.PostDeleteListener;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.TaxCallback;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.ui.activity.EditPostActivity;
import com.altaro.boss.ui.activity.MineActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.MyPostAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyPostFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    PullToRefreshView refreshView;
    ListView listView;
    MyPostAdapter postAdapter;
    private RelativeLayout emptyLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;

    private View rootView;

    /**
     * Shared instance that getInstance hands out until releaseInstance sets it back to null; after
     * that, the next getInstance call builds a new fragment.
     */
    private static MyPostFragment instance;

    public static MyPostFragment getInstance() {
        if (instance == null) {
            instance = new MyPostFragment();
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Next page to request. It is reset to 1 before each full reload and advanced by one after any
     * response that holds at least the requested rows.
     */
    int page = 1;
    /**
     * Set by lazyLoad when it runs before the view exists, and cleared by loadIfNeeded when it
     * acts on it.
     */
    boolean needsReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to the container of an earlier onCreateView. Android
        // lets a view have only one parent, so the view is detached before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            loadIfNeeded();
        } else{
            rootView = inflater.inflate(R.layout.fragment_my_post, container, false);
            initViews(rootView, inflater);
            loadIfNeeded();
        }

        return rootView;
    }

    private void initViews(View parent, LayoutInflater inflater) {
        postAdapter = new MyPostAdapter(getActivity());
        listView = (ListView) parent.findViewById(R.id.list_my_post);
        listView.setAdapter(postAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are identified by getInvitationId, which is passed as the post id to the
                // detail, edit and delete calls.
                OrderInfo item = postAdapter.getPosts().get(position);

                openPostDetail(item.getInvitationId());
            }
        });

        postAdapter.setListener(new MyPostAdapter.OnPostActionListener() {

            // Sharing is handed to the host activity, which must be a MineActivity for this cast
            // to succeed.
            @Override
            public void onShare(OrderInfo info, int index) {
                ((MineActivity) getActivity()).share(info);
            }

            @Override
            public void onLike(OrderInfo info, int index) {
                // A null user id and an empty one both count as no user.
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    ArrayList<OrderInfo> posts = postAdapter.getPosts();
                    // Without a user id the like is only toggled locally and no request is sent.
                    // setApprovalNum reads isZan before setIsZan flips it, so swapping these two lines
                    // inverts the count change: isZan "0" with approvalNum 5 becomes "1" with 6.
                    info.setApprovalNum(info.getIsZan().equals("0") ? info.getApprovalNum() + 1 : info.getApprovalNum() - 1);
                    info.setIsZan(info.getIsZan().equals("0") ? "1" : "0");
                    posts.set(index, info);
                    postAdapter.setPosts(posts);
                    postAdapter.notifyDataSetChanged();
                } else {
                    // With a user id, the count changes only after the server accepts the like.
                    toggleLike(info, index);
                }
            }

            @Override
            public void onEdit(OrderInfo info, int index) {
                openEditPost(info.getInvitationId());
            }

            @Override
            public void onDelete(OrderInfo info, int index) {
                showDeleteDialog(info.getInvitationId());
            }
        });

        refreshView = (PullToRefreshView) parent.findViewById(R.id.ptrv_refresh);
        // Both pull gestures start disabled. Any load's answer enables pull-to-refresh, and a
        // successful full page also enables load-more.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        emptyLayout = (RelativeLayout) parent.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) parent.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) parent.findViewById(R.id.ll_no_internet);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Loads page 1 when the list is still empty, or when lazyLoad asked for a reload before the
     * view existed. Does nothing before initViews has created the adapter.
     */
    public void loadIfNeeded() {
        if (postAdapter != null) {
            if (postAdapter.getCount() == 0) {
                page = 1;
                fetchPosts(page, 10);
            } else if (needsReload) {
                needsReload = false;
                page = 1;
                fetchPosts(page, 10);
            }
        }
    }

    /**
     * Once the view exists, every lazyLoad call reloads page 1 through refreshPosts, even when
     * rows are already shown.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (rootView != null && getActivity() != null) {
            page = 1;
            refreshPosts(page, 10);
        } else {
            // 视图尚未创建，稍后在 onCreateView 中重新加载
            needsReload = true;
        }
    }

    @Override
    protected String getPageName() {
        return "MyPostFragment";
    }

    /**
     * Replaces the list with the requested page. It differs from refreshPosts only in calling
     * dismissLoading first.
     */
    private void fetchPosts(int page, int rows) {
        dismissLoading();
        // Both pull gestures are disabled for the request. Every answer turns pull-to-refresh back
        // on, so a failed load can be retried by pulling.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        BossApi2.getInstance().getInvitationList(getActivity(), -1, AppUtils.parseUserId(SignedUrlBuilder.getUserId()), -1, page, rows, new TaxCallback() {

            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> posts, String msg) {
                handleRequestFailed(0);
                // setPosts replaces the rows rather than appending, so a reload drops rows from
                // earlier pages.
                postAdapter.setPosts(posts);
                postAdapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);

                // A full page means more may follow. With rows 10, a page 1 answer of 10 posts
                // sets page to 2 and enables load-more; 7 posts leave page at 1 and disable it.
                if (posts.size() >= rows) {
                    MyPostFragment.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                // The empty layout follows the adapter's count after the update, not the size of
                // this response.
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            // A failure reported by the server keeps the current rows. Load-more stays disabled
            // until a later load succeeds, because it was turned off when this request started.
            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestFailed(0);
                // Shows the text after the first colon of the error message. Without a colon,
                // indexOf gives -1 and the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (postAdapter.getCount() <= 0) {
                    // A Volley error is shown as no internet, while the server failures above show
                    // no content.
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    /**
     * Used by lazyLoad and the header pull. Its callbacks do the same as those in fetchPosts, but
     * it does not call dismissLoading.
     */
    private void refreshPosts(int page, int rows) {
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        BossApi2.getInstance().getInvitationList(getActivity(), -1,  AppUtils.parseUserId(SignedUrlBuilder.getUserId()), -1, page, rows, new TaxCallback() {

            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> posts, String msg) {
                handleRequestFailed(0);
                postAdapter.setPosts(posts);
                postAdapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);

                if (posts.size() >= rows) {
                    MyPostFragment.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestFailed(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                refreshView.setEnablePullTorefresh(true);
                stopRefreshing();
            }
        });
    }

    /**
     * Appends the page held in the page field, which the footer pull passes in. Unlike the
     * reloads, it leaves the pull gestures as they are while the request runs.
     */
    private void loadMorePosts(int page, int rows) {
        BossApi2.getInstance().getInvitationList(getActivity(), -1,  AppUtils.parseUserId(SignedUrlBuilder.getUserId()),-1, page, rows, new TaxCallback() {

            @Override
            public void onTaxesLoaded(ArrayList<OrderInfo> posts, String msg) {
                handleRequestFailed(0);
                // addPosts keeps the rows already listed and adds this page after them.
                postAdapter.addPosts(posts);
                postAdapter.notifyDataSetChanged();
                refreshView.setEnablePullTorefresh(true);
                //判断是否可以滑动到刚刚添加的位置。
                if (MyPostFragment.this.page != 1) {
                    // page still equals the requested page here, because it is advanced only
                    // further down. The scroll waits 1300 ms, longer than the 1000 ms given to
                    // completeRefresh in stopRefreshing, and then moves 600 pixels over 1000 ms.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(600, 1000);
                        }
                    }, 1300);

                }
                if (posts.size() >= rows) {
                    MyPostFragment.this.page++;
                    refreshView.setEnablePullLoadMoreDataStatus(true);
                } else {
                    refreshView.setEnablePullLoadMoreDataStatus(false);
                }

                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            // On failure the page counter and the pull states stay unchanged, so pulling the
            // footer again asks for the same page.
            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestFailed(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                if (postAdapter.getCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                stopRefreshing();
            }
        });
    }

    /**
     * Sends the like to the server, and only a success flips the local state; onFailure only shows
     * the message.
     */
    public void toggleLike(final OrderInfo info, final int index) {
        BossApi2.getInstance().addApproval(getActivity(), 1, info.getInvitationId(), info.getCreator(), new ImportCallback() {

            @Override
            public void onSuccess(String msg) {
                ToastUtils.showText(msg);

                ArrayList<OrderInfo> posts = postAdapter.getPosts();
                // The row is read again by index from the adapter's list when the answer arrives,
                // rather than taken from the info argument.
                OrderInfo info = posts.get(index);
                // The row at index is flipped the same way, reading isZan before changing it.
                info.setApprovalNum(info.getIsZan().equals("0") ? info.getApprovalNum() + 1 : info.getApprovalNum() - 1);
                info.setIsZan(info.getIsZan().equals("0") ? "1" : "0");
                posts.set(index, info);
                postAdapter.setPosts(posts);
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showText(msg);
            }
        }, createErrorListener());
    }

    /**
     * picid is the post's invitation id. It is passed to deletePost only when the user confirms.
     */
    public void showDeleteDialog(final int picid) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_delete_post, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // On a display 1080 pixels wide, the dialog is 864 pixels wide.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);

        // Touching outside the dialog closes it without deleting anything.
        dialog.setCanceledOnTouchOutside(true);

        Button confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePost(picid);
                dialog.dismiss();
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 删除帖子
     */
    public void deletePost(int fileid) {
        dismissLoading();

        // Nothing is removed from the adapter here. After the server accepts the delete, only a
        // toast and AppUtils.notifyPostChanged follow.
        BossApi2.getInstance().deleteInvitation(getActivity(), fileid, new PostDeleteListener() {

            @Override
            public void onSuccess(String msg) {
                ToastUtils.showText(msg);
                AppUtils.notifyPostChanged(getActivity());
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }

        }, createErrorListener());
    }

    /**
     * The header pull always restarts from page 1 and replaces the list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        refreshPosts(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page already points past the last full page loaded, because each full response advanced
        // it.
        loadMorePosts(page, 10);
    }

    private void stopRefreshing() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * Loads the full post before editing and passes the loaded OrderInfo to EditPostActivity under
     * info, which putExtra accepts because OrderInfo is Parcelable or Serializable. Nothing opens
     * if the request fails.
     */
    public void openEditPost(int uid) {
        dismissLoading();
        BossApi2.getInstance().getInvitationDetail(getActivity(), uid, new SupplierCallback() {

            @Override
            public void onSupplierLoaded(OrderInfo order, String msg) {
                handleRequestFailed(0);
                Intent intent = new Intent(getActivity(), EditPostActivity.class);
                intent.putExtra("info", order);
                getActivity().startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestFailed(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }

    /**
     * The detail is loaded only to choose the screen: infoType "2" opens OfficePostDetailActivity
     * and any other value opens PostDetailActivity. Both screens receive only the post id, under
     * postid.
     */
    public void openPostDetail(final int uid) {
        dismissLoading();
        BossApi2.getInstance().getInvitationDetail(getActivity(), uid, new SupplierCallback() {

            @Override
            public void onSupplierLoaded(OrderInfo order, String msg) {
                handleRequestFailed(0);
                if (order.getInfoType().equals("2")) {
                    Intent intent = new Intent(getActivity(), OfficePostDetailActivity.class);
                    intent.putExtra("postid", uid);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra("postid", uid);
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                handleRequestFailed(0);
                ToastUtils.showText(msg);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleRequestFailed(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        });
    }


}
