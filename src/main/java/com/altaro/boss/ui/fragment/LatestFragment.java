/*
 * Shows a paged feed of posts in a list with pull-down refresh, pull-up load-more, likes, sharing,
 * profile links and detail screens, all fed by BossApi2.getInvitationList. The first view creation
 * calls reloadData, which calls loadPosts. lazyLoad and the pull-down gesture call refreshPosts,
 * and the pull-up gesture calls loadMorePosts. The three list requests share the page counter: a
 * reply that fills a whole page advances it and enables load-more. Each list reply updates the
 * adapter, switches the empty, no-content and no-internet panels and ends the pull animation
 * through finishRefresh. needsReload carries a reload request from lazyLoad, when it runs before
 * the view exists, to the next reloadData.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.TaxCallback;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.PostListAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class LatestFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * The one shared fragment returned by getInstance. clearInstance drops it, so the next
     * getInstance call builds a new fragment with empty state.
     */
    private static LatestFragment instance = null;
    /**
     * Kept across onCreateView calls so the inflated views, adapter and loaded posts survive when
     * the fragment's view is requested again.
     */
    private View rootView;

    PostListAdapter adapter;
    ListView listView;
    PullToRefreshView refreshView;
    private RelativeLayout loadingLayout, noItemLayout;
    private LinearLayout noInternetLayout, noContentLayout;

    /**
     * Set by lazyLoad when the view or activity is not ready yet. reloadData clears it and forces
     * a page-1 load even if the adapter already holds posts.
     */
    boolean needsReload = false;
    /**
     * Next page to request. It is reset to 1 before each page-1 load and raised only when a reply
     * holds at least rows items. Example: page 1 returns 10 of 10, so page becomes 2; a pull-up
     * then asks for page 2; if that returns 4, page stays 2 and load-more turns off.
     */
    int page = 1;

    /**
     * Creates the fragment on the first call and returns that same object on later calls until
     * clearInstance is called.
     */
    public static LatestFragment getInstance() {

        if (instance == null) {

            instance = new LatestFragment();
        }
        return instance;
    }

    public static void clearInstance() {

        if (instance != null) {

            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // The onCreateView method is called when Fragment should create its View object hierarchy,
    // either dynamically or via XML layout inflation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a repeat call the saved view is detached from its old parent first. A View can have
        // only one parent, so adding it to the new container while it is still attached would
        // throw IllegalStateException.
        if (rootView != null) {

            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {

                parent.removeView(rootView);
            }

            // reloadData fetches only if the list is empty or needsReload is set, so a populated
            // list is kept as it is when the view is reattached.
            reloadData();
        } else {

            // Defines the xml file for the fragment
            rootView = inflater.inflate(R.layout.fragment_latest, container, false);

            initViews(rootView, inflater);

            reloadData();
        }

        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater) {

        // The adapter is created here, before any request, because reloadData skips loading while
        // the adapter is null.
        adapter = new PostListAdapter(getActivity());

        listView = (ListView) rootView.findViewById(R.id.list_latest);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // The clicked position indexes the adapter's post list directly. The detail
                // request is then made before any screen opens.
                final OrderInfo post = adapter.getPosts()
                        .get(pos);
                // The post's invitationId is what the detail request and screens use as the post
                // id.
                openPostDetail(post.getInvitationId());
            }
        });
        adapter.setListener(new PostListAdapter.OnPostActionListener() {

            // The cast means sharing only works while the fragment is attached to a MainActivity.
            @Override
            public void onShareClick(OrderInfo post, int pos) {

                ((MainActivity)getActivity()).shareContent(post);
            }

            @Override
            public void onLikeClick(OrderInfo post, int pos) {

                // With no user id, the like is toggled only on the local copy and no request is
                // sent. isZan "0" raises approvalNum by one and sets isZan "1". Any other isZan lowers it
                // and sets "0". For example, approvalNum 5 with isZan "0" becomes 6 with isZan "1".
                if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {

                    ArrayList<OrderInfo> posts = adapter.getPosts();
                    post.setApprovalNum(post.getIsZan().equals("0") ? post.getApprovalNum() + 1 : post.getApprovalNum() - 1);
                    post.setIsZan(post.getIsZan().equals("0") ? "1" : "0");
                    posts.set(pos, post);
                    adapter.setPosts(posts);
                    adapter.notifyDataSetChanged();
                } else {

                    // With a user id, the count and flag change only after the server accepts the
                    // approval; likePost applies the same toggle as the branch above.
                    likePost(post, pos);
                }
            }

            @Override
            public void onAvatarClick(OrderInfo post, int pos) {

                // Opens the profile screen of the post's creator, passed under the "otherid"
                // extra.
                Intent intent = new Intent(getActivity(), OtherAccountActivity.class);
                intent.putExtra("otherid", post.getCreator());
                getActivity().startActivity(intent);
            }
        });

        // Both gestures start disabled. The first list response enables pull-down, and a full page
        // also enables load-more.
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.ptrv_refresh);
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        noItemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
    }

    /**
     * Example: on the first view creation the adapter is empty, so page 1 with 10 rows is
     * requested. On a later creation with 10 posts shown and needsReload false, nothing is
     * requested.
     */
    public void reloadData() {

        if (adapter != null) {

            // An empty adapter always triggers a load, so a first fetch that failed or came back
            // empty is retried the next time the view is created.
            if (adapter.getCount() == 0) {

                page = 1;
                loadPosts(page, 10);

            } else {

                if (needsReload) {
                    needsReload = false;

                    page = 1;
                    loadPosts(page, 10);
                }
            }
        }
    }

    @Override
    public void onVisible() {


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * When the view and activity exist, page 1 is always fetched again and the list replaced,
     * without the loading overlay. Otherwise the request is deferred through needsReload to the
     * next reloadData.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();

        if (rootView != null && getActivity() != null) {

            page = 1;
            refreshPosts(page, 10);

        } else {
            needsReload = true;
        }
    }

    @Override
    protected String getPageName() {

        return "LatestFragment";
    }

    // 更新数据
    private void loadPosts(int page, int rows) {

        // The overlay appears at once, and every reply below removes it through hideLoading one
        // second later.
        showLoading();
        // Both pull gestures stay off while a request is pending, so a second list request cannot
        // start from the gesture. Every reply turns pull-to-refresh back on.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        // refreshPosts and loadMorePosts send the same arguments, so the three list requests
        // differ only in page, rows and how the reply is applied.
        BossApi2.getInstance().getInvitationList(getActivity(),
                1, -1, -1, page, rows, new TaxCallback() {

                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> containers, String fromCache) {

                        hideLoading();
                        // setPosts replaces the whole list, so a page-1 load drops any pages
                        // appended earlier by load-more.
                        adapter.setPosts(containers);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);

                        // A reply of at least rows items, such as 10 of 10, may have more behind
                        // it, so page advances and pull-up is enabled. A short reply such as 7 of
                        // 10 keeps page and disables pull-up.
                        if (containers.size() >= rows) {

                            LatestFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }

                        // With no posts the outer panel shows the no-content view and hides the
                        // no-internet view. With posts, the whole outer panel is hidden, whichever
                        // inner view was last set.
                        if (adapter.getCount() <= 0) {

                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {

                            noItemLayout.setVisibility(View.GONE);
                        }

                        // Ends the pull animation too, since the gesture and non-gesture paths
                        // share these callbacks.
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String msg) {

                        hideLoading();
                        // An API-level failure keeps the list already shown and only reports the
                        // message.
                        ToastUtils.showText(msg);

                        if (adapter.getCount() <= 0) {

                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {

                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        hideLoading();
                        // Shows the text after the first colon of the Volley message, so
                        // "Error:timeout" shows "timeout". With no colon, indexOf gives -1 and the
                        // whole message is shown.
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));

                        if (adapter.getCount() <= 0) {

                            noItemLayout.setVisibility(View.VISIBLE);
                            // A transport error shows the no-internet view instead of the
                            // no-content view, which separates a network failure from an empty
                            // reply.
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {

                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                    }
                });
    }

    /**
     * Makes the same request and handles replies the same way as loadPosts, but never calls
     * showLoading, because the pull header or lazy load supplies the progress cue. The hideLoading
     * calls in its replies then only hide an overlay that may still be showing.
     */
    private void refreshPosts(int page, int rows) {

        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        BossApi2.getInstance().getInvitationList(getActivity(),
                1, -1, -1, page, rows, new TaxCallback() {

                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> containers, String fromCache) {

                        hideLoading();
                        adapter.setPosts(containers);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);

                        if (containers.size() >= rows) {

                            LatestFragment.this.page++;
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

                        finishRefresh();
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
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        hideLoading();
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));

                        if (adapter.getCount() <= 0) {

                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {

                            noItemLayout.setVisibility(View.GONE);
                        }

                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                    }
                });
    }

    /**
     * Appends the next page and does not disable the gestures before sending. It is started only
     * from onFooterRefresh.
     */
    private void loadMorePosts(int page, int rows) {

        BossApi2.getInstance().getInvitationList(getActivity(),
                1, -1, -1, page, rows, new TaxCallback() {

                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> containers, String fromCache) {

                        hideLoading();
                        // addPosts appends, so earlier pages stay in the list and the new rows
                        // follow them.
                        adapter.addPosts(containers);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);

                        // Pull-up is enabled only after page has advanced, so page is normally
                        // above 1 here. After 1.3 seconds the list scrolls 600 pixels over one
                        // second to reveal the appended rows.
                        if (LatestFragment.this.page != 1) {

                            listView.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }

                        // Same full-page rule as the page-1 loaders: only a full reply moves page
                        // forward and keeps pull-up enabled.
                        if (containers.size() >= rows) {

                            LatestFragment.this.page++;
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

                        finishRefresh();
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

                        // The failure paths here leave the gesture states and page unchanged, so
                        // another pull-up asks for the same page again.
                        finishRefresh();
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

                        finishRefresh();
                    }
                });
    }

    /**
     * Sends the approval for the post's invitation id and creator. On success it re-reads the item
     * at position from the adapter's current list and flips its flag and count.
     */
    public void likePost(OrderInfo post, final int position) {

        BossApi2.getInstance().addApproval(getActivity(), 1, post.getInvitationId(), post.getCreator(), new ImportCallback() {

                    @Override
                    public void onSuccess(String id) {

                        // The string passed to onSuccess is shown to the user as it arrives.
                        ToastUtils.showText(id);
                        ArrayList<OrderInfo> posts = adapter.getPosts();
                        OrderInfo newPost = posts.get(position);
                        newPost.setApprovalNum(newPost.getIsZan().equals("0") ? newPost.getApprovalNum() + 1 : newPost.getApprovalNum() - 1);
                        newPost.setIsZan(newPost.getIsZan().equals("0") ? "1" : "0");
                        posts.set(position, newPost);
                        adapter.setPosts(posts);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {

                        ToastUtils.showText(msg);
                    }
                },
                createErrorListener());
    }

    /**
     * Pull-down always restarts from page 1 and replaces the list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        page = 1;
        refreshPosts(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // Asks for the current page value, which the last full reply already advanced past the
        // pages shown.
        loadMorePosts(page, 10);
    }

    private void finishRefresh() {

        if (refreshView != null) {

            refreshView.completeRefresh(1000);
        }
    }

    /**
     * The detail request is used only to choose the screen: infoType "2" opens
     * OfficePostDetailActivity, and any other value opens PostDetailActivity. Both screens receive
     * just the id under "postid", not the fetched post.
     */
    public void openPostDetail(final int postId) {

        showLoading();
        BossApi2.getInstance().getInvitationDetail(getActivity(), postId,
                new SupplierCallback() {

                    @Override
                    public void onSupplierLoaded(OrderInfo post, String fromCache) {

                        hideLoading();
                        // The reply can arrive after the fragment has left its activity. In that
                        // case getActivity() is null, so the method returns instead of building an
                        // Intent on a null context.
                        if (getActivity() == null) {
                            return;
                        }
                        if (post.getInfoType().equals("2")) {

                            Intent intent = new Intent(getActivity(), OfficePostDetailActivity.class);
                            intent.putExtra("postid", postId);
                            getActivity().startActivity(intent);
                        } else {

                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                            intent.putExtra("postid", postId);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                        hideLoading();
                        ToastUtils.showText(msg);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        hideLoading();
                        ToastUtils.showText(volleyError.getMessage().substring(volleyError.getMessage().indexOf(":") + 1));
                    }
                });
    }

    /**
     * Shows the overlay at once, unlike hideLoading, which is delayed.
     */
    private void showLoading() {

        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {

        // The overlay is hidden one second after the reply. A showLoading call inside that second
        // is still undone when the pending hide runs.
        loadingLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
