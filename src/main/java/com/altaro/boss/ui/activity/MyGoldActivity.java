/*
 * Shows a paged list of gold records, with a header that holds the total and a footer whose
 * loading layout allows more pages to load. setupViews adds the header and footer, attaches a
 * scroll listener and calls loadGold for the first page. When the list is scrolled to its last row
 * while the footer layout is visible and nothing is loading, loadMoreGold requests the next page.
 * Both loaders share the page counter and the loading flag. After a success they show the footer
 * when the page came back full and hide it when it came back short.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.DistrictCallback;
import com.altaro.boss.model.GoldRecord;
import com.altaro.boss.ui.adapter.GoldTaskAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

public class MyGoldActivity extends BaseActivity implements View.OnClickListener {

	ListView goldList;
	GoldTaskAdapter goldAdapter;
	View headerView, footerView;
	LinearLayout footerLoadingLayout;
	/**
	 * Blocks overlapping requests. It is set when a request starts and cleared at once on failure,
	 * or 300 ms after a success inside a posted Runnable.
	 */
	boolean loading = false;
	/**
	 * Next page to request. It starts at 1 and advances only when a reply holds at least pageSize
	 * items.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_gold);

		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

		goldAdapter = new GoldTaskAdapter(this);
		goldList = (ListView) findViewById(R.id.list_gold);
		// The header and footer are added only when no header exists yet, and before setAdapter is
		// called below.
		if (goldList.getHeaderViewsCount() == 0) {
			addHeaderAndFooter();
		}
		goldList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// onScroll fires many times while scrolling. getCount includes the header and
				// footer, so the last position is the footer row. Loading therefore starts only
				// when the footer is reached, more data is expected and no request is running.
				if (goldList.getLastVisiblePosition() == (goldList.getCount() - 1) && footerLoadingLayout.getVisibility() == View.VISIBLE && !loading) {
					loadMoreGold(page, 10);
				}
			}
		});
		goldList.setAdapter(goldAdapter);

		loadGold(page, 10);
	}

	private void addHeaderAndFooter() {
		headerView = getLayoutInflater().inflate(R.layout.header_gold_list, null, false);

		footerView = getLayoutInflater().inflate(R.layout.footer_load_more, null, false);
		footerLoadingLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer_content);
		// The footer layout starts hidden, so the scroll listener cannot load more until a full
		// first page arrives.
		footerLoadingLayout.setVisibility(View.GONE);

		goldList.addHeaderView(headerView);
		goldList.addFooterView(footerView);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "MyGoldActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			Intent intent = new Intent(this, PostDetailActivity.class);
			intent.putExtra("postid", ApiConfig.requestCodeScan);
			startActivity(intent);
		}
	}

	/**
	 * Replaces the adapter items with one page and writes the total into the header, showing a
	 * negative total as 0.
	 */
	public void loadGold(int page, final int pageSize) {
		showProgress();
		loading = true;
		BossApi2.getInstance().getGoldRecords(this, page, pageSize, new DistrictCallback() {
			@Override
			public void onDistrictsLoaded(ArrayList<GoldRecord> items, int totalSize, String addedText) {
				hideProgress(0);
				goldAdapter.setItems(items);
				goldAdapter.notifyDataSetChanged();
				TextView goldTotal = (TextView) headerView.findViewById(R.id.tv_total_gold_num);
				goldTotal.setText("" + (totalSize <= 0 ? 0 : totalSize));
				if (items.size() >= pageSize) {
					// This increments the field, not the page parameter that shadows it. With
					// pageSize 10, a reply of 10 items moves page from 1 to 2. A reply of 7 items
					// leaves page as it is and hides the footer.
					MyGoldActivity.this.page++;
					// loading stays true until this Runnable runs 300 ms later, so scroll
					// callbacks from the redrawn list cannot start another request before then.
					footerLoadingLayout.postDelayed(new Runnable() {
						public void run() {
							footerLoadingLayout.setVisibility(View.VISIBLE);
							loading = false;
						}
					}, 300);
				} else {
					footerLoadingLayout.postDelayed(new Runnable() {
						public void run() {
							footerLoadingLayout.setVisibility(View.GONE);
							loading = false;
						}
					}, 300);
				}
			}

			@Override
			public void onFailure(String errorText) {
				hideProgress(0);
				ToastUtils.showText(errorText);
				loading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				// Shows only the text after the first colon of the Volley message. With no colon,
				// indexOf returns -1 and the whole message is shown.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				loading = false;
			}
		});
	}

	/**
	 * Same flow as loadGold, but it appends with addItems and writes totalSize to the header
	 * without clamping it to 0.
	 */
	public void loadMoreGold(final int page, final int pageSize) {
		showProgress();
		loading = true;
		BossApi2.getInstance().getGoldRecords(this, page, pageSize, new DistrictCallback() {
			@Override
			public void onDistrictsLoaded(ArrayList<GoldRecord> items, int totalSize, String addedText) {
				hideProgress(0);
				goldAdapter.addItems(items);
				goldAdapter.notifyDataSetChanged();
				TextView goldTotal = (TextView) headerView.findViewById(R.id.tv_total_gold_num);
				goldTotal.setText("" + totalSize);
				if (items.size() >= pageSize) {
					MyGoldActivity.this.page++;
					footerLoadingLayout.postDelayed(new Runnable() {
						public void run() {
							footerLoadingLayout.setVisibility(View.VISIBLE);
							loading = false;
						}
					}, 300);
				} else {
					footerLoadingLayout.postDelayed(new Runnable() {
						public void run() {
							footerLoadingLayout.setVisibility(View.GONE);
							loading = false;
						}
					}, 300);
				}
			}

			@Override
			public void onFailure(String errorText) {
				hideProgress(0);
				ToastUtils.showText(errorText);
				loading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				loading = false;
			}
		});
	}

}
