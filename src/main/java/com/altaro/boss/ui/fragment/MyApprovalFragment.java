/*
 * Shows the user's approval list from BossApi2 in pages of ten, opening a post detail on a row tap
 * and another account on a head tap. The fragment is held as a static singleton and keeps its
 * inflated root view across onCreateView calls, detaching and reusing it. Page 1 comes from
 * refreshIfNeeded, lazyLoad or a header pull. Further pages come from the load-more pull, which is
 * enabled only after a full page. All loaders share pageIndex and update the same empty-state
 * layouts.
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
import com.altaro.boss.api.callback.DocumentCallback;
import com.altaro.boss.model.Approval;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.MyApprovalAdapter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * 我的审批Fragment
 *
 */
public class MyApprovalFragment extends BaseFragment
        implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Shared instance returned by getInstance. releaseInstance drops it, so the next call builds a
	 * fresh fragment with no cached views.
	 */
	private static MyApprovalFragment instance = null;

	// 主界面
	private View rootView;
	
	ListView listView;

	PullToRefreshView refreshView;

	MyApprovalAdapter adapter;

	/**
	 * Next page to request. It starts at 1, grows by 1 for each full page (10 of 10 on page 1
	 * makes it 2), and is reset to 1 before each first-page load.
	 */
	int pageIndex = 1;

	/**
	 * Set by lazyLoad before rootView exists. refreshIfNeeded clears it and reloads page 1 when
	 * the adapter already has items.
	 */
	boolean pendingRefresh = false;
	
	private RelativeLayout noItemLayout;
	private LinearLayout noContentLayout;
	private LinearLayout noInternetLayout;

	public static MyApprovalFragment getInstance() {
		if (instance == null) {
			instance = new MyApprovalFragment();
		}
		return instance;
	}

	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached rootView is removed from its previous
		// container before it is returned again; adding a view that is still attached throws
		// IllegalStateException.
		if(rootView != null){  
			ViewGroup parent = (ViewGroup) rootView.getParent();  
			if(parent != null){  
				parent.removeView(rootView);  
			}  
			refreshIfNeeded();
		} else {  
			rootView = inflater.inflate(R.layout.fragment_my_approval, container, false);
			initViews(rootView, inflater);
			refreshIfNeeded();
		}  
		return rootView;
	}

	private void initViews(View contentView, LayoutInflater inflater) {
		adapter = new MyApprovalAdapter(getActivity());
		listView = (ListView) contentView.findViewById(R.id.list_my_approval);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No footer is added to this list, so every position indexes an item directly.
				Approval approval = adapter.getItems().get(position);
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				intent.putExtra("postid", approval.getPostId());
				startActivity(intent);
			}
		});
		adapter.setListener(new MyApprovalAdapter.OnHeadClickListener() {
			
			@Override
			public void onHeadClick(Approval approval, int position) {
				Intent intent = new Intent(getActivity(), OtherAccountActivity.class);
				intent.putExtra("otherid", approval.getOtherId());
				startActivity(intent);
			}
		});
		// Both pulls are off until the first response. Any response re-enables the header pull;
		// only a successful full page re-enables the load-more pull.
		refreshView = (PullToRefreshView) contentView.findViewById(R.id.ptrv_refresh);
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		noItemLayout = (RelativeLayout) contentView.findViewById(R.id.rl_no_item);
		noContentLayout = (LinearLayout) contentView.findViewById(R.id.ll_no_content);
		noInternetLayout = (LinearLayout) contentView.findViewById(R.id.ll_no_internet);
	}

	public void refreshIfNeeded() {
		// Called from every onCreateView; the adapter is null only before initViews. An empty list
		// loads page 1; a filled one reloads only when lazyLoad asked for it while the view was
		// missing.
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				/** 加载第一页 */
				pageIndex = 1;
				loadPage(pageIndex, 10);
			}
			else {
				if (pendingRefresh) {
					pendingRefresh = false;
					pageIndex = 1;
					loadPage(pageIndex, 10);
				}
			}
		}
	}
	
	@Override
	public void onVisible() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.altaro.boss.ui.fragment.BaseFragment#lazyLoad()
	 */
	@Override
	public void lazyLoad() {
		super.lazyLoad();
		// Checks rootView rather than the adapter to tell whether the views exist. When they do,
		// page 1 is reloaded through reloadFirstPage.
		if (rootView != null && getActivity() != null) {
			pageIndex = 1;
			reloadFirstPage(pageIndex, 10);
		}
		else {
			pendingRefresh = true;
		}
	}

	/* (non-Javadoc)
	 * @see com.altaro.boss.ui.fragment.BaseFragment#getPageName()
	 */
	@Override
	protected String getPageName() {
		return "MyApprovalFragment";
	}
	
	private void loadPage(int pageIndex, final int pageSize) {
		// dismissLoading() runs before the request, and handleRequestFailed(0) runs first in every
		// callback, including success; both are inherited.
		dismissLoading();
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi2.getInstance().getMyApprovalList(getActivity(), pageIndex, pageSize,
				new DocumentCallback() {
					
					@Override
					public void onDocumentsLoaded(ArrayList<Approval> documents, String message) {
						handleRequestFailed(0);
						adapter.setItems(documents);
						adapter.notifyDataSetChanged();
						refreshView.setEnablePullTorefresh(true);
						// Full page: advance pageIndex and enable the load-more pull, whose
						// onFooterRefresh asks for the new pageIndex. A short page disables that
						// pull, treating it as the end of the list.
						if (documents.size() >= pageSize) {
							MyApprovalFragment.this.pageIndex++;
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}
						else {
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						finishRefresh();
					}
					
					@Override
					public void onFailure(String result) {
						handleRequestFailed(0);
						ToastUtils.showText(result);
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						refreshView.setEnablePullTorefresh(true);
						finishRefresh();
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestFailed(0);
						// Text after the first colon, or the whole message when there is no colon.
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							noInternetLayout.setVisibility(View.VISIBLE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						refreshView.setEnablePullTorefresh(true);
						finishRefresh();
					}
				});
	}
	
	private void reloadFirstPage(int pageIndex, final int pageSize) {
		// Same as loadPage without the dismissLoading() call. The parameter shadows the field, so
		// the callbacks write MyApprovalFragment.this.pageIndex.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi2.getInstance().getMyApprovalList(getActivity(), pageIndex, pageSize,
				new DocumentCallback() {
					
					@Override
					public void onDocumentsLoaded(ArrayList<Approval> documents, String message) {
						handleRequestFailed(0);
						adapter.setItems(documents);
						adapter.notifyDataSetChanged();
						refreshView.setEnablePullTorefresh(true);
						if (documents.size() >= pageSize) {
							MyApprovalFragment.this.pageIndex++;
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}
						else {
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						finishRefresh();
					}
					
					@Override
					public void onFailure(String result) {
						handleRequestFailed(0);
						ToastUtils.showText(result);
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						refreshView.setEnablePullTorefresh(true);
						finishRefresh();
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestFailed(0);
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							noInternetLayout.setVisibility(View.VISIBLE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						refreshView.setEnablePullTorefresh(true);
						finishRefresh();
					}
				});
	}
	
	private void loadMorePage(int pageIndex, final int pageSize) {
		// Does not disable either pull before the request. On failure it leaves the pull flags and
		// pageIndex as they were, so the load-more pull stays enabled and another pull asks for
		// the same page.
		BossApi2.getInstance().getMyApprovalList(getActivity(), pageIndex, pageSize,
				new DocumentCallback() {
					
					@Override
					public void onDocumentsLoaded(ArrayList<Approval> documents, String message) {
						handleRequestFailed(0);
						adapter.addItems(documents);
						adapter.notifyDataSetChanged();
						refreshView.setEnablePullTorefresh(true);
						// The field is at least 2 here unless a first-page reload reset it
						// meanwhile, because load-more is enabled only after a full page. The list
						// then scrolls 600 pixels over one second, starting 1.3 s later.
						if (MyApprovalFragment.this.pageIndex != 1) {
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									listView.smoothScrollBy(600, 1000);
								}
							}, 1300);
						}
						if (documents.size() >= pageSize) {
							MyApprovalFragment.this.pageIndex++;
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}
						else {
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						finishRefresh();
					}
					
					@Override
					public void onFailure(String result) {
						handleRequestFailed(0);
						ToastUtils.showText(result);
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						finishRefresh();
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestFailed(0);
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						if (adapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							noInternetLayout.setVisibility(View.VISIBLE);
						}
						else {
							noItemLayout.setVisibility(View.GONE);
						}
						finishRefresh();
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging so the reloaded first page counts from 1 again.
		pageIndex = 1;
		reloadFirstPage(pageIndex, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page that the last full page advanced pageIndex to.
		loadMorePage(pageIndex, 10);
	}
	
	private void finishRefresh() {
		if (refreshView != null) {
			refreshView.completeRefresh(1000);
		}
	}

}
