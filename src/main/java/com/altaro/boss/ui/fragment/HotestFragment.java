/*
 * Shows a paged list of posts from BossApi2.getInvitationList in a pull-to-refresh list, with one
 * shared instance held in a static field. The root view is inflated once and reused, and each
 * onCreateView runs loadData, which fetches page one when the list is empty or when lazyLoad has
 * flagged a reload. Three request paths share the page field: requestPostList (with the loading
 * overlay) and requestPostListRefresh replace the list, and requestMorePosts appends to it; each
 * advances page only after a full page arrives. Their callbacks re-enable the pull controls and
 * switch between the empty, no-content and no-internet layouts. Item clicks fetch a post's detail
 * to choose a detail screen, and like clicks flip the like locally or through the server,
 * depending on whether a user id is set.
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
import com.altaro.boss.ui.adapter.PostListAdapter;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * Acts as its own header and footer refresh listener, which initViews registers on refreshView;
 * the View.OnClickListener method is left empty.
 */
public class HotestFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    ListView listView;
    PullToRefreshView refreshView;
    /**
     * Shown whenever the adapter is still empty after a response. noContentLayout goes with it
     * after a server reply or failure message, and noInternetLayout after a Volley error.
     */
    private RelativeLayout noItemLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noInternetLayout;
    /**
     * Overlay that showLoading shows at once and hideLoading hides 1000 ms later.
     */
    private RelativeLayout loadingLayout;

    PostListAdapter adapter;

    /**
     * Set by lazyLoad when the view or activity is not there yet; loadData clears it and reloads
     * page one.
     */
    boolean needReload = false;
    /**
     * Next page to request. It starts at 1, is reset to 1 for every full reload, and is
     * incremented only when a response holds at least pageSize posts.
     */
    int page = 1;

    private static HotestFragment sInstance;

    /**
     * Creates the fragment on first use and returns that same object on every later call until
     * clearInstance drops it.
     */
    public static HotestFragment getInstance() {
        if(sInstance == null) {
            sInstance = new HotestFragment();
        }

        return sInstance;
    }

    /**
     * After this call, the next getInstance builds a fresh fragment with a new view and an empty
     * adapter.
     */
    public static void clearInstance() {
        if(sInstance != null) {
            sInstance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing until initViews has created the adapter. With an empty list it fetches page
     * one; with posts already shown it refetches only if needReload is set, so returning to a
     * cached view keeps the current list and page.
     */
    public void loadData() {
        if(adapter != null) {
            if(adapter.getCount() == 0) {
                page = 1;
                requestPostList(page,10);
            } else if(needReload) {
                needReload = false;
                page = 1;
                requestPostList(page,10);
            }
        }
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached view may still be attached to the previous container, and a view can have
        // only one parent, so it is detached before being returned again.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
            loadData();
        } else {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_hotest, container, false);
            initViews(rootView,inflater);
            loadData();
        }
        return rootView;
    }

    private void initViews(View root, LayoutInflater inflater) {

        // The adapter must exist before loadData runs, because loadData checks it for null and
        // reads its count.
        adapter = new PostListAdapter(getActivity());

        listView = (ListView) root.findViewById(R.id.list_hotest);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's posts directly. Each post's
                // getInvitationId() is passed on as the post id.
                OrderInfo post = adapter.getPosts().get(position);
                openPostDetail(post.getInvitationId());
            }
        });
        // All three actions read getActivity() directly, so they assume the fragment is attached
        // when a row is tapped.
        adapter.setListener(new PostListAdapter.OnPostActionListener() {
            @Override
            public void onShareClick(OrderInfo post, int position) {
                ((MainActivity)getActivity()).shareContent(post);
            }

            @Override
            public void onLikeClick(OrderInfo post, int position) {
                // A null or empty user id means the like is only toggled on screen; otherwise
                // toggleLike sends it to the server before the list changes.
                if( SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                    // No user id: toggle the like locally only
                    ArrayList<OrderInfo> items = adapter.getPosts();
                    // isZan "0" turns into "1" and the count goes up by one. Any other isZan turns
                    // into "0" and the count goes down by one. For example, approvalNum 5 with isZan "0"
                    // becomes 6 with "1". The count is computed before isZan flips, because
                    // both read the old isZan.
                    post.setApprovalNum(post.getIsZan().equals("0") ? post.getApprovalNum() + 1 : post.getApprovalNum() - 1);
                    post.setIsZan(post.getIsZan().equals("0") ? "1" : "0");
                    items.set(position,post);
                    adapter.setPosts(items);
                    adapter.notifyDataSetChanged();
                } else {
                    toggleLike(post, position);
                }
            }

            @Override
            public void onAvatarClick(OrderInfo post,int position) {
                Intent intent = new Intent(getActivity(), OtherAccountActivity.class);
                // The post's creator is passed as the "otherid" extra for the account screen.
                intent.putExtra("otherid",post.getCreator());
                getActivity().startActivity(intent);
            }
        });

        refreshView = (PullToRefreshView ) root.findViewById(R.id.ptrv_refresh);
        // Both pulls start disabled. The first list response enables pull-down, and a full page
        // also enables load-more.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        noItemLayout = (RelativeLayout) root.findViewById(R.id.rl_no_item);
        noContentLayout = (LinearLayout) root.findViewById(R.id.ll_no_content);
        noInternetLayout = (LinearLayout) root.findViewById(R.id.ll_no_internet);
        loadingLayout = (RelativeLayout) root.findViewById(R.id.rl_loading);
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // With the view built and the activity present, page one is reloaded at once without the
        // overlay. Otherwise the reload waits for the next loadData, which onCreateView runs.
        if(rootView != null && getActivity() != null) {
            page = 1;
            requestPostListRefresh(page,10);
        } else {
            needReload = true;
        }
    }


    /**
     * Replaces the list with the given page and shows the loading overlay while the request runs.
     * The page parameter shadows the field, so the callbacks update the field through
     * HotestFragment.this.
     */
    private void requestPostList(int page,int pageSize) {

        // Both pulls are switched off until a callback answers, so neither gesture can start
        // another request during this one.
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        // The three list methods call getInvitationList with the same fixed arguments; only page
        // and pageSize differ.
        BossApi2.getInstance().getInvitationList(getActivity(),2,-1,-1,
                page, pageSize,
                new TaxCallback() {
                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> posts, String message) {
                        hideLoading();
                        adapter.setPosts(posts);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // For example, page 1 with pageSize 10 returning 10 posts moves page to 2
                        // and enables load-more; 7 posts leave page at 1 and keep load-more off.
                        if(posts.size() >= pageSize) {
                            HotestFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        }else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // The empty state is judged from the adapter after setPosts, so an empty
                        // response clears the list and shows the no-content layout.
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        hideLoading();
                        ToastUtils.showText(errorMessage);
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        // Pull-down is turned back on after a failure, but load-more stays off
                        // until a successful full page.
                        refreshView.setEnablePullTorefresh(true);
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            // A Volley error with nothing listed shows the no-internet layout
                            // rather than the no-content one.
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
     * Same flow as requestPostList without showLoading, used by the header pull and lazyLoad;
     * hideLoading still runs in each callback and sets the overlay to gone 1000 ms later.
     */
    private void requestPostListRefresh(int page,int pageSize) {

        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getInvitationList(getActivity(),2,-1,-1,
                page, pageSize,
                new TaxCallback() {
                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> posts, String message) {
                        hideLoading();
                        adapter.setPosts(posts);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        if(posts.size() >= pageSize) {
                            HotestFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        }else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        hideLoading();
                        ToastUtils.showText(errorMessage);
                        if(adapter.getCount() <= 0) {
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
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if(adapter.getCount() <= 0) {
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
     * Appends the given page to the current list. Pulls are not disabled first, and its failure
     * paths leave both pull settings as they were.
     */
    private void requestMorePosts(int page,int pageSize) {

        BossApi2.getInstance().getInvitationList(getActivity(),2,-1,-1,
                page, pageSize,
                new TaxCallback() {
                    @Override
                    public void onTaxesLoaded(ArrayList<OrderInfo> posts, String message) {
                        hideLoading();
                        adapter.addPosts(posts);
                        adapter.notifyDataSetChanged();
                        refreshView.setEnablePullTorefresh(true);
                        // The check reads page before it is incremented below, so after the first
                        // full page (page is 2) an append scrolls the list 600 pixels over 1000
                        // ms, starting 1300 ms later.
                        if(HotestFragment.this.page != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        // For example, requesting page 2 and getting 4 posts appends them, leaves
                        // page at 2 and turns load-more off.
                        if(posts.size() >= pageSize) {
                            HotestFragment.this.page++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        }else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        hideLoading();
                        ToastUtils.showText(errorMessage);
                        if(adapter.getCount() <= 0) {
                            noItemLayout.setVisibility(View.VISIBLE);
                            noContentLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {
                            noItemLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        if(adapter.getCount() <= 0) {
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
     * Sends action 1 with the post's invitationId and creator. On success, the item at this position has
     * its approvalNum and isZan flipped by the same rule as the local toggle, and the list is reset.
     */
    public void toggleLike(final OrderInfo post,final int position) {

        BossApi2.getInstance().addApproval(getActivity(),1,post.getInvitationId(),post.getCreator(),
                new ImportCallback() {
                    @Override
                    public void onSuccess(String successMessage) {
                        ToastUtils.showText(successMessage);
                        ArrayList<OrderInfo> items = adapter.getPosts();
                        // The item is read from the adapter's list at the given position when the
                        // reply arrives, not taken from the post argument.
                        OrderInfo item = items.get(position);
                        item.setApprovalNum(item.getIsZan().equals("0") ? item.getApprovalNum() + 1 : item.getApprovalNum() - 1);
                        item.setIsZan(item.getIsZan().equals("0") ? "1" : "0");
                        items.set(position,item);
                        adapter.setPosts(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtils.showText(errorMessage);
                    }
                }, createErrorListener()
        );

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts from page one and replaces the list.
        page = 1;
        requestPostListRefresh(page, 10);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page already points at the next page not yet fetched, because each full page advanced
        // it.
        requestMorePosts(page, 10);
    }

    @Override
    protected String getPageName() {
        return "HotestFragment";
    }

    /**
     * refreshView is null until initViews runs; the check keeps callbacks from reaching it before
     * then. It passes 1000 to completeRefresh.
     */
    private void finishRefresh() {
        if(refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * Fetches the post's detail only to read its infoType, which chooses the screen to open; the
     * screen itself receives just postId.
     */
    public void openPostDetail(final int postId) {

        showLoading();
        BossApi2.getInstance().getInvitationDetail(getActivity(), postId,
            new SupplierCallback() {
                @Override
                public void onSupplierLoaded(OrderInfo post,String message) {
                    hideLoading();
                    // The reply can arrive after the fragment has detached, and without an
                    // activity no Intent can be built or started.
                    if (getActivity() == null) {
                        return;
                    }
                    // An infoType of "2" opens OfficePostDetailActivity. Any other value opens
                    // PostDetailActivity. Both receive the same "postid" extra.
                    if (post.getInfoType().equals("2")) {
                        Intent intent = new Intent(getActivity(),OfficePostDetailActivity.class);
                        intent.putExtra("postid",postId);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),PostDetailActivity.class);
                        intent.putExtra("postid",postId);
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onFailure(String errMessage) {
                    hideLoading();
                    ToastUtils.showText(errMessage);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                }
            });

    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Hiding is delayed by 1000 ms, so a fast response still leaves the overlay visible for at
        // least that long after its callback runs.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

}
