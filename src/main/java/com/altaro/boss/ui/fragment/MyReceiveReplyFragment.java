/*
 * Shows a paged list of replies from BossApi2.getMyReplyList for the replyType taken from the
 * fragment arguments, ten per request. The first load, with a loading overlay, runs once the view
 * exists and the fragment is visible. lazyLoad and the header pull reload page 1 without the
 * overlay. The footer pull appends the page held in the shared page field. Each response that
 * fills a page advances page and enables the footer, so page, the pull states and the adapter
 * contents move together. Tapping a row fetches the post detail to choose which detail screen
 * opens.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.ShiftCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.ui.adapter.MyReplyAdapter;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyReceiveReplyFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * One shared object handed out by getInstance, whatever replytype its arguments carry, until
	 * releaseInstance clears it.
	 */
	private static MyReceiveReplyFragment instance;

	/**
	 * Builds the fragment on the first call and returns that same object on later calls.
	 */
	public static MyReceiveReplyFragment getInstance() {
		if (instance == null) {
			instance = new MyReceiveReplyFragment();
		}
		return instance;
	}

	/**
	 * After this, the next getInstance call builds a new fragment, which needs its own arguments
	 * before onCreate.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public MyReceiveReplyFragment() {

	}

	/**
	 * Set in onCreateView; lazyLoad checks it so it never touches the pull view or adapter before
	 * they exist.
	 */
	private View contentView;

	ListView listView;

	PullToRefreshView pullRefreshView;

	MyReplyAdapter replyAdapter;

	private RelativeLayout loadingLayout;
	private MaterialishProgressBar loadingProgress;
	private TextView loadingText;

	private LinearLayout noInternetLayout;
	private LinearLayout noContentLayout;
	private RelativeLayout noItemLayout;

	/**
	 * Set when onCreateView starts the first load, so that path starts a load at most once per
	 * instance.
	 */
	boolean dataLoaded = false;

	/**
	 * Copy of the last setUserVisibleHint value, kept because the hint can arrive before
	 * onCreateView.
	 */
	boolean isVisibleToUser = false;

	/**
	 * Next page to request: reset to 1 for full reloads and raised by one after each full
	 * response, e.g. page 1 returning 10 rows leaves 2 for the next footer pull.
	 */
	int page = 1;

	/**
	 * Raised when lazyLoad runs before the view exists; setUserVisibleHint clears it and reloads
	 * page 1 when the list already has rows.
	 */
	boolean needReload = false;

	/**
	 * Read from the "replytype" argument, default 1, and sent with every list request.
	 */
	int replyType;
	/**
	 * Empty list given to the adapter before any response; later pages go straight to the adapter,
	 * not into this field.
	 */
	private ArrayList<TreeNode> replies = new ArrayList<TreeNode>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, so a bundle has to be set on the getInstance
		// object before it is attached.
		replyType = getArguments().getInt("replytype", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_receive_reply,
				container, false);
		contentView = view;

		listView = (ListView) view.findViewById(R.id.list_my_receive_reply);
		replyAdapter = new MyReplyAdapter(getActivity());
		replyAdapter.setMode(1);
		replyAdapter.setReplies(replies);
		listView.setAdapter(replyAdapter);

		replyAdapter.setListener(new MyReplyAdapter.OnReplyActionListener() {

			@Override
			public void onHeadClick(TreeNode reply, int position) {
				Intent intent = new Intent(getActivity(),
						OtherAccountActivity.class);
				// The reply's creator goes out as "otherid" for the other account screen.
				intent.putExtra("otherid", reply.getCreator());
				startActivity(intent);
			}

			@Override
			public void onDelete(TreeNode reply, int position) {

			}

		});

		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.ptrv_refresh);
		// The header pull is enabled after any response. The footer pull is enabled only
		// when the last response filled a page.
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		// Both listeners are this fragment: the header pull calls onHeaderRefresh and the footer
		// pull calls onFooterRefresh.
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);

		noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
		noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
		noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);

		loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
		loadingProgress = (MaterialishProgressBar) view
				.findViewById(R.id.pb_loading);
		loadingText = (TextView) view.findViewById(R.id.tv_loading);

		// Covers a visible hint that arrived before the view existed, when setUserVisibleHint
		// found replyAdapter null and could not load.
		if (!dataLoaded && isVisibleToUser) {
			dataLoaded = true;
			if (replyAdapter != null && replyAdapter.getCount() == 0) {
				page = 1;
				loadReplies(page, 10);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as the index into the adapter's list, since no
				// header views are added to this ListView.
				TreeNode reply = replyAdapter.getReplies().get(position);
				openPostDetail(reply.getInvitationId());
			}
		});
		return view;
	}

	@Override
	public void lazyLoad() {
		super.lazyLoad();

		// getActivity() is null while the fragment is detached, so the reload waits for the next
		// visible hint.
		if (contentView != null && getActivity() != null) {
			page = 1;
			// refreshReplies replaces the list without showing the loading overlay.
			refreshReplies(page, 10);
		} else {
			needReload = true;
		}
	}

	@Override
	protected String getPageName() {
		return "MyReceiveReplyFragment";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;
		// An empty list loads page 1 with the overlay; a list with rows reloads only if lazyLoad
		// left needReload set. Before onCreateView replyAdapter is null and nothing happens.
		if (isVisibleToUser) {
			if (replyAdapter != null) {
				if (replyAdapter.getCount() == 0) {
					page = 1;
					loadReplies(page, 10);
				} else if (needReload) {
					needReload = false;
					page = 1;
					loadReplies(page, 10);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull always restarts at page 1 and replaces every row.
		page = 1;
		refreshReplies(page, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page left by the last full response; the footer is enabled only after such
		// a response.
		loadMoreReplies(page, 10);
	}

	private void stopRefreshing() {
		// pullRefreshView is null until onCreateView has run.
		if (pullRefreshView != null) {
			pullRefreshView.completeRefresh(1000);
		}
	}

	private void hideLoadingDelayed() {
		// The overlay stays on screen for another 1000 ms after a callback; the hide is posted on
		// the overlay view itself.
		loadingLayout.postDelayed(new Runnable() {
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
	 * Full reload with the overlay. Both pulls stay off while the request runs; each callback
	 * turns the header back on, but only a full page turns the footer on.
	 */
	private void loadReplies(int page, int pageSize) {
		showLoading();
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);

		BossApi2.getInstance().getMyReplyList(getActivity(), replyType,
				page, pageSize, new ShiftCallback() {
					@Override
					public void onShiftsLoaded(ArrayList<TreeNode> replies,
							String description) {
						hideLoadingDelayed();

						// Replaces the rows with this page; the callback parameter replies shadows
						// the field of the same name.
						replyAdapter.setReplies(replies);
						replyAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						// A full page, such as 10 of 10, may mean more exist, so the field page
						// (shadowed by the parameter) advances and the footer is allowed. A short
						// page, such as 7 of 10, keeps page and turns the footer off.
						if (replies.size() >= pageSize) {
							MyReceiveReplyFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						// A successful empty list shows the no-content view inside the empty-state
						// layout.
						if (replyAdapter.getCount() <= 0) {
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
						hideLoadingDelayed();
						ToastUtils.showText(error);
						// A server failure shows the no-content layout only when no rows exist;
						// rows already shown stay.
						if (replyAdapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						} else {
							noItemLayout.setVisibility(View.GONE);
						}

						pullRefreshView.setEnablePullTorefresh(true);
						stopRefreshing();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDelayed();
						// The toast shows the text after the first colon, so "Error: timeout"
						// shows " timeout". With no colon, indexOf gives -1, the start is 0, and
						// the whole message shows.
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
						if (replyAdapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							// A Volley error with no rows shows the no-internet layout instead of
							// no-content.
							noContentLayout.setVisibility(View.GONE);
							noInternetLayout.setVisibility(View.VISIBLE);
						} else {
							noItemLayout.setVisibility(View.GONE);
						}

						pullRefreshView.setEnablePullTorefresh(true);
						stopRefreshing();
					}

				});
	}

	/**
	 * Same handling as loadReplies but without showLoading; hideLoadingDelayed still runs in each
	 * callback.
	 */
	private void refreshReplies(int page, int pageSize) {
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);

		BossApi2.getInstance().getMyReplyList(getActivity(), replyType,
				page, pageSize, new ShiftCallback() {
					@Override
					public void onShiftsLoaded(ArrayList<TreeNode> replies,
							String description) {
						hideLoadingDelayed();

						replyAdapter.setReplies(replies);
						replyAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						if (replies.size() >= pageSize) {
							MyReceiveReplyFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						if (replyAdapter.getCount() <= 0) {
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
						hideLoadingDelayed();
						ToastUtils.showText(error);
						if (replyAdapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
						} else {
							noItemLayout.setVisibility(View.GONE);
						}

						pullRefreshView.setEnablePullTorefresh(true);
						stopRefreshing();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDelayed();
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
						if (replyAdapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							noContentLayout.setVisibility(View.GONE);
							noInternetLayout.setVisibility(View.VISIBLE);
						} else {
							noItemLayout.setVisibility(View.GONE);
						}

						pullRefreshView.setEnablePullTorefresh(true);
						stopRefreshing();
					}

				});
	}

	/**
	 * Appends the next page. The pull states are left as they are while the request runs, and the
	 * failure paths do not change them.
	 */
	private void loadMoreReplies(int page, int pageSize) {
		BossApi2.getInstance().getMyReplyList(getActivity(), replyType,
				page, pageSize, new ShiftCallback() {
					@Override
					public void onShiftsLoaded(ArrayList<TreeNode> replies,
							String description) {
						hideLoadingDelayed();

						// addReplies keeps the rows already shown and adds this page after them.
						replyAdapter.addReplies(replies);
						replyAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						// Reads the field before this response's increment. After a footer pull it
						// is normally 2 or more, so 1300 ms later the list scrolls 600 pixels over
						// 1000 ms to show the new rows.
						if (MyReceiveReplyFragment.this.page != 1) {
							listView.postDelayed(new Runnable() {

								@Override
								public void run() {
									listView.smoothScrollBy(600, 1000);
								}
							}, 1300);
						}

						if (replies.size() >= pageSize) {
							MyReceiveReplyFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						if (replyAdapter.getCount() <= 0) {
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
						hideLoadingDelayed();
						ToastUtils.showText(error);
						if (replyAdapter.getCount() <= 0) {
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
						hideLoadingDelayed();
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
						if (replyAdapter.getCount() <= 0) {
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

	/**
	 * Fetches the invitation detail for the tapped row's id. dismissLoading runs before the
	 * request, and handleRequestFailed(0) runs on each of the three outcomes.
	 */
	public void openPostDetail(final int id) {
		dismissLoading();
		BossApi2.getInstance().getInvitationDetail(getActivity(), id,
				new SupplierCallback() {
					@Override
					public void onSupplierLoaded(OrderInfo postInfo,
							String description) {
						handleRequestFailed(0);
						// Only an infoType exactly equal to "2" opens OfficePostDetailActivity.
						// Any other value opens PostDetailActivity.
						if (postInfo.getInfoType().equals("2")) {
							Intent intent = new Intent(getActivity(),
									OfficePostDetailActivity.class);
							// Both detail screens get the same id as "postid"; only the target
							// activity differs.
							intent.putExtra("postid", id);
							getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									PostDetailActivity.class);
							intent.putExtra("postid", id);
							getActivity().startActivity(intent);
						}
					}

					@Override
					public void onFailure(String error) {
						handleRequestFailed(0);
						ToastUtils.showText(error);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleRequestFailed(0);
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
					}
				});
	}

}
