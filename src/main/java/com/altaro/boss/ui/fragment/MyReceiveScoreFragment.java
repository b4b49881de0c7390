/*
 * Shows a paged list of scores from BossApi.getReviewList for the scoreType in the fragment
 * arguments, ten per request. Page 1 loads with an overlay once the fragment is visible and its
 * view exists. lazyLoad and the header pull reload page 1 without the overlay. The footer pull
 * merges the page held in the shared page field into the adapter. Each full response advances page
 * and enables the footer. Tapping a row opens its score detail, and the appeal action checks with
 * the server before the complaint screen opens.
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
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.BatchCallback;
import com.altaro.boss.api.callback.ComplaintCallback;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.ui.adapter.ScoreManageAdapter;
import com.altaro.boss.ui.activity.NewComplainActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyReceiveScoreFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * One object shared by every getInstance caller, whatever scoretype its arguments hold, until
	 * releaseInstance drops it.
	 */
	private static MyReceiveScoreFragment instance;

	/**
	 * Builds the fragment on the first call and returns that same object after that.
	 */
	public static MyReceiveScoreFragment getInstance() {
		if (instance == null) {
			instance = new MyReceiveScoreFragment();
		}
		return instance;
	}

	/**
	 * The next getInstance then builds a new fragment, whose arguments must be set before
	 * onCreate.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public MyReceiveScoreFragment() {

	}

	/**
	 * Set in onCreateView; lazyLoad uses it to tell whether the views and adapter exist yet.
	 */
	private View contentView;

	ListView listView;

	PullToRefreshView pullRefreshView;

	ScoreManageAdapter scoreAdapter;

	private RelativeLayout loadingLayout;
	private MaterialishProgressBar loadingProgress;
	private TextView loadingText;

	private LinearLayout noInternetLayout;
	private LinearLayout noContentLayout;
	private RelativeLayout noItemLayout;

	/**
	 * Marks that onCreateView has started the first load, so that path never starts it again for
	 * this instance.
	 */
	boolean dataLoaded = false;

	/**
	 * Kept from setUserVisibleHint because the hint can come before onCreateView builds the list.
	 */
	boolean isVisibleToUser = false;

	/**
	 * Page to request next: 1 after any full reload, and one higher after each response with a
	 * full page, e.g. 10 rows on page 2 leave 3.
	 */
	int page = 1;

	/**
	 * Set when lazyLoad runs before the view exists, and cleared by setUserVisibleHint when it
	 * reloads a list that already has rows.
	 */
	boolean needReload = false;

	/**
	 * Taken from the "scoretype" argument, default 1. It selects the adapter mode and the list
	 * request, and goes to the detail screen as "type".
	 */
	int scoreType;
	/**
	 * Empty list the adapter starts with; later responses go straight to the adapter, not into
	 * this field.
	 */
	private ArrayList<DisplaySettings> scores = new ArrayList<DisplaySettings>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() has to return a bundle here, so arguments must be set on the instance
		// before it is attached.
		scoreType = getArguments().getInt("scoretype", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_receive_score,
				container, false);
		contentView = view;

		listView = (ListView) view.findViewById(R.id.list_my_receive_score);
		scoreAdapter = new ScoreManageAdapter(getActivity());
		scoreAdapter.setMode(scoreType);
		scoreAdapter.setItems(scores);
		listView.setAdapter(scoreAdapter);

		scoreAdapter.setListener(new ScoreManageAdapter.OnScoreActionListener() {

			@Override
			public void onEditClick(DisplaySettings post, int position) {

			}

			@Override
			public void onDeleteClick(DisplaySettings post, int position) {

			}

			@Override
			public void onAppealClick(DisplaySettings post, int position) {
				// An appeal goes through openComplaint, which asks the server first.
				openComplaint(post);
			}

		});

		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.ptrv_refresh);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		pullRefreshView.setOnHeaderRefreshListener(this);
		// Header pulls go to onHeaderRefresh and footer pulls to onFooterRefresh on this fragment.
		pullRefreshView.setOnFooterRefreshListener(this);

		noItemLayout = (RelativeLayout) view.findViewById(R.id.rl_no_item);
		noContentLayout = (LinearLayout) view.findViewById(R.id.ll_no_content);
		noInternetLayout = (LinearLayout) view.findViewById(R.id.ll_no_internet);

		loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
		loadingProgress = (MaterialishProgressBar) view
				.findViewById(R.id.pb_loading);
		loadingText = (TextView) view.findViewById(R.id.tv_loading);

		// Handles a visible hint that came before the view, when setUserVisibleHint could not load
		// because scoreAdapter was still null.
		if (!dataLoaded && isVisibleToUser) {
			dataLoaded = true;
			if (scoreAdapter != null && scoreAdapter.getCount() == 0) {
				page = 1;
				loadScores(page, 10);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as a direct index into the adapter's items, since this
				// ListView has no header views.
				DisplaySettings score = scoreAdapter.getItems().get(position);
				Intent intent = new Intent(getActivity(),
						ScoreDetailActivity.class);
				// The same getId value is used as the id for the complaint request in
				// openComplaint.
				intent.putExtra("id", score.getId());
				// Every detail screen opened from this list gets "cancontrol" set to true and
				// "type" set to this scoreType.
				intent.putExtra("cancontrol", true);
				intent.putExtra("type", scoreType);
				startActivity(intent);
			}

		});
		return view;
	}

	@Override
	public void lazyLoad() {
		super.lazyLoad();

		// A detached fragment has no activity, so the reload is deferred to the next visible hint
		// through needReload.
		if (contentView != null && getActivity() != null) {
			page = 1;
			// refreshScores reloads page 1 without the loading overlay.
			refreshScores(page, 10);
		} else {
			needReload = true;
		}
	}

	@Override
	protected String getPageName() {
		return "MyReceiveScoreFragment";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;
		// Becoming visible loads page 1 with the overlay if no rows exist, or reloads if lazyLoad
		// deferred one. Nothing happens until the adapter exists.
		if (isVisibleToUser) {
			if (scoreAdapter != null) {
				if (scoreAdapter.getCount() == 0) {
					page = 1;
					loadScores(page, 10);
				} else if (needReload) {
					needReload = false;
					page = 1;
					loadScores(page, 10);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull always restarts from page 1 and replaces the list.
		page = 1;
		refreshScores(page, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the page left by the last full response; only such a response enables the
		// footer.
		loadMoreScores(page, 10);
	}

	private void stopRefreshing() {
		// pullRefreshView is still null before onCreateView.
		if (pullRefreshView != null) {
			pullRefreshView.completeRefresh(1000);
		}
	}

	private void hideLoadingDelayed() {
		// The hide is posted on the overlay view and runs 1000 ms after the callback that
		// scheduled it.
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
	 * The complaint screen opens only after checkCanComplain succeeds for this score. The whole
	 * item is passed as "info", so DisplaySettings must be storable in an Intent extra.
	 */
	public void openComplaint(final DisplaySettings score) {
		// dismissLoading runs before checkCanComplain, and handleRequestFailed(0) runs on the
		// success and failure callbacks.
		dismissLoading();

		BossApi.getInstance().checkCanComplain(getActivity(), score.getId(),
				new ComplaintCallback() {
					@Override
					public void onSuccess(String description) {
						handleRequestFailed(0);
						Intent intent = new Intent(getActivity(),
								NewComplainActivity.class);
						intent.putExtra("info", score);
						startActivity(intent);
					}

					@Override
					public void onFailure(String error) {
						handleRequestFailed(0);
						ToastUtils.showText(error);
					}
				}, createErrorListener());
	}

	/**
	 * Full reload with the overlay. Both pulls are off during the request; every callback turns
	 * the header back on, and only a full page turns the footer on.
	 */
	private void loadScores(int page, int pageSize) {
		showLoading();
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);

		BossApi.getInstance().getReviewList(getActivity(), scoreType, page,
				pageSize, new BatchCallback() {
					@Override
					public void onBatchesLoaded(
							ArrayList<DisplaySettings> scores, String rest) {
						hideLoadingDelayed();

						// Replaces the items with this page; the parameter scores shadows the
						// field.
						scoreAdapter.setItems(scores);
						scoreAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						// 10 rows for a page size of 10 advance the field page and allow the
						// footer; 4 rows keep page and disable the footer.
						if (scores.size() >= pageSize) {
							MyReceiveScoreFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						// An empty success shows the no-content view in the empty-state layout.
						if (scoreAdapter.getCount() <= 0) {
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
						// A server failure switches to no-content only when nothing is listed;
						// existing rows stay visible.
						if (scoreAdapter.getCount() <= 0) {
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
						// The toast drops everything up to and including the first colon of the
						// Volley message; with no colon, indexOf gives -1 and the full message
						// shows.
						ToastUtils.showText(error.getMessage().substring(
								error.getMessage().indexOf(":") + 1));
						if (scoreAdapter.getCount() <= 0) {
							noItemLayout.setVisibility(View.VISIBLE);
							// A Volley error with no rows shows no-internet instead of no-content.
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
	 * Same as loadScores except that showLoading is not called; hideLoadingDelayed still runs in
	 * every callback.
	 */
	private void refreshScores(int page, int pageSize) {
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);

		BossApi.getInstance().getReviewList(getActivity(), scoreType, page,
				pageSize, new BatchCallback() {
					@Override
					public void onBatchesLoaded(
							ArrayList<DisplaySettings> scores, String rest) {
						hideLoadingDelayed();

						scoreAdapter.setItems(scores);
						scoreAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						if (scores.size() >= pageSize) {
							MyReceiveScoreFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						if (scoreAdapter.getCount() <= 0) {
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
						if (scoreAdapter.getCount() <= 0) {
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
						if (scoreAdapter.getCount() <= 0) {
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
	 * Fetches the next page without changing the pull states first; its failure paths leave them
	 * unchanged too.
	 */
	private void loadMoreScores(int page, int pageSize) {
		BossApi.getInstance().getReviewList(getActivity(), scoreType, page,
				pageSize, new BatchCallback() {
					@Override
					public void onBatchesLoaded(
							ArrayList<DisplaySettings> scores, String rest) {
						hideLoadingDelayed();

						// mergeItems combines this page with the rows already shown instead of
						// replacing them.
						scoreAdapter.mergeItems(scores);
						scoreAdapter.notifyDataSetChanged();

						pullRefreshView.setEnablePullTorefresh(true);
						// Checked before this response's increment. After a footer pull it is
						// normally 2 or more, so 1300 ms later the list scrolls 600 pixels over
						// 1000 ms toward the new rows.
						if (MyReceiveScoreFragment.this.page != 1) {
							listView.postDelayed(new Runnable() {

								@Override
								public void run() {
									listView.smoothScrollBy(600, 1000);
								}
							}, 1300);
						}

						// Only a full page advances page and keeps the footer on; a short page
						// means no further footer pulls until a reload.
						if (scores.size() >= pageSize) {
							MyReceiveScoreFragment.this.page++;
							pullRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							pullRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						if (scoreAdapter.getCount() <= 0) {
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
						if (scoreAdapter.getCount() <= 0) {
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
						if (scoreAdapter.getCount() <= 0) {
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
