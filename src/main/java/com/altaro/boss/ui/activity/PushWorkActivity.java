/*
 * Loads the push list ten items per request, shows it in a pull-to-refresh list and opens a work
 * detail screen for a tapped item. loadFirstPage replaces the adapter contents and loadNextPage
 * appends to them, and pageIndex, shared between the two, holds the next page to ask for. Both
 * loaders turn off both pull directions while a request is in flight and turn them back on
 * according to the result, so only one load can be started by pulling at a time. The top-right
 * icon clears the list on the server when a user id is present and otherwise opens the login
 * screen.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CustomerCallback;
import com.altaro.boss.api.callback.DiscountCallback;
import com.altaro.boss.model.LayoutInfo;
import com.altaro.boss.ui.adapter.RecommendPushAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyListView;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

/**
 * A paged list of push items, 10 per request. Page 1 is loaded on open, on onRefresh and on a
 * footer pull. Further pages come from a header pull.
 */
public class PushWorkActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	PullToRefreshView refreshView;
	MyListView listView;
	RecommendPushAdapter adapter;
	/**
	 * Increases only when a full page of 10 items arrives. A shorter page leaves it unchanged and
	 * leaves header pulling off.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_push_work);
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		adapter = new RecommendPushAdapter(this);
		listView = (MyListView) findViewById(R.id.list_push_work);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The item's getBottom value is sent to WorkDetailActivity as the "workid" extra.
				LayoutInfo info = adapter.getPushes().get(position);
				Intent intent = new Intent(PushWorkActivity.this, WorkDetailActivity.class);
				intent.putExtra("workid", info.getBottom());
				startActivity(intent);
			}
		});

		// The progress indicator is shown only on first open. Pull and onRefresh loads reuse
		// loadFirstPage without showing it again.
		showProgress();
		loadFirstPage();
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	private void loadFirstPage() {
		// Resets paging, so a full first page moves pageIndex to 2 and the next header pull
		// requests page 2.
		pageIndex = 1;
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi3.getInstance().fetchPushList(this, 1, 10, new DiscountCallback() {
			@Override
			public void onDiscountsLoaded( ArrayList<LayoutInfo> data, String message ) {
				hideProgress(0);
				adapter.setPushes(data);
				adapter.notifyDataSetChanged();
				// For example, 10 items give pageIndex 2 with header pulling on, while 7 items
				// keep pageIndex at 1 with header pulling off. An empty reply leaves both pulls
				// off until onRefresh runs.
				if (data.size() >= 10) {
					pageIndex++;
					refreshView.setEnablePullTorefresh(true);
				}
				if (data.size() > 0) {
					refreshView.setEnablePullLoadMoreDataStatus(true);

					// The jump to the last row is made once after the next layout and again after
					// 500 ms, so the selection is set again after the new rows have been laid out.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(listView.getCount() - 1);
						}
					});
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(listView.getCount() - 1);
						}
					}, 500);
				}

				AppUtils.clearNewFlag(PushWorkActivity.this);
				stopRefreshing();
			}

			// A failure turns footer pulling back on but leaves header pulling off.
			@Override
			public void onFailure( String errorMsg ) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error ) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				refreshView.setEnablePullLoadMoreDataStatus(true);
				stopRefreshing();
			}
		});
	}

	private void loadNextPage() {
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi3.getInstance().fetchPushList(this, pageIndex, 10, new DiscountCallback() {
			@Override
			public void onDiscountsLoaded( ArrayList<LayoutInfo> data, String message ) {
				// Keeps the visible row in place after the new rows are added. If row 3 is first
				// visible and 10 rows arrive, the list is reselected at row 13 with the same pixel
				// offset taken from the first child after the header views.
				int index = listView.getFirstVisiblePosition();
				index += data.size();
				View v = listView.getChildAt(listView.getHeaderViewsCount());
				int top = v == null ? 0 : v.getTop();
				adapter.addPushes(data);
				adapter.notifyDataSetChanged();
				if (data.size() >= 10) {
					pageIndex++;
					refreshView.setEnablePullTorefresh(true);
				}

				// From Lollipop the jump is instant. From Honeycomb to below Lollipop it is a
				// smooth scroll. Older versions keep the position the adapter change leaves.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					listView.setSelectionFromTop(index, top);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					listView.smoothScrollToPositionFromTop(index, top);
				}
				// After 1300 ms the list scrolls up by 300 pixels over 1000 ms.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.smoothScrollBy(-300, 1000);
					}
				}, 1300);
				refreshView.setEnablePullLoadMoreDataStatus(true);

				AppUtils.clearNewFlag(PushWorkActivity.this);
				stopRefreshing();
			}

			// Unlike loadFirstPage, both failure paths turn both pulls back on, so the user can
			// pull for the same page again.
			@Override
			public void onFailure( String errorMsg ) {
				ToastUtils.showText(errorMsg);
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error ) {
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				refreshView.setEnablePullTorefresh(true);
				refreshView.setEnablePullLoadMoreDataStatus(true);
				stopRefreshing();
			}
		});
	}

	@Override
	protected void handleMessage( Message msg ) {

	}

	@Override
	protected String getPageName() {
		return "PushWorkActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {

			// Clearing needs a non-null, non-empty user id. Without one the login screen opens
			// instead.
			if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
				clearPushWork();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
	}

	private void stopRefreshing() {
		if (refreshView != null) {
			// Called on every completed load, success or failure, so that the refresh view leaves
			// its refreshing state.
			refreshView.completeRefresh(1000);
		}
	}

	@Override
	public void onHeaderRefresh( PullToRefreshView view ) {
		if (adapter.getCount() != 0) {
			boolean isPull = false;
			for (int i = 0; i < adapter.getCount(); i++) {
				// The loop stops at the first item whose getLeft is not -1 and loads the next
				// page. If every item has -1, no request is made.
				isPull = adapter.getPushes().get(i).getLeft() == -1 ? true : false;
				if (!isPull) {
					loadNextPage();
					return;
				}
			}
		} else {
			// An empty list starts over from page 1 rather than asking for pageIndex.
			loadFirstPage();
		}
	}

	@Override
	public void onFooterRefresh( PullToRefreshView view ) {
		loadFirstPage();
	}

	/**
	 * On success the local list is emptied and pageIndex is kept, and the dialog confirms the
	 * clear. Volley errors go to the listener from createErrorListener.
	 */
	public void clearPushWork() {
		showProgress();
		BossApi3.getInstance().clearPushList(this, new CustomerCallback() {
			@Override
			public void onSuccess( String result ) {
				hideProgress(0);
				adapter.setPushes(new ArrayList<LayoutInfo>());
				adapter.notifyDataSetChanged();
				showClearSuccessDialog();
			}

			@Override
			public void onFailure( String errorMsg ) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, createErrorListener());
	}

	public void showClearSuccessDialog() {
		final Dialog dlg = new Dialog(this, R.style.MainDialog);
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_clear_push_work_success, null);
		dlg.setContentView(dialogView);
		dlg.getWindow().setWindowAnimations(R.style.dialogAnim);
		dlg.setCanceledOnTouchOutside(true);
		if (dialogView != null) {
			// The dialog closes itself after 2000 ms or earlier on a touch outside it.
			dialogView.postDelayed(new Runnable() {
				@Override
				public void run() {
					dlg.dismiss();
				}
			}, 2000);
		}
		dlg.show();
	}

}
