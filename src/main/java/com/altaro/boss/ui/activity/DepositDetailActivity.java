/*
 * Lists the account's deposit records. initViews attaches an empty DepositAdapter to the ListView
 * before loadDeposits runs, so the success callback only has to hand the records to the adapter
 * and notify it. A failure message or a network error shows a toast and closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.AccountStatesRequest;
import com.altaro.boss.model.DepositRecord;
import com.altaro.boss.ui.adapter.DepositAdapter;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Lists deposit records from getAccountStates. onRefresh reloads the whole list.
 */
public class DepositDetailActivity extends BaseActivity implements
		View.OnClickListener {

	ListView depositList;
	DepositAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_detail);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

		adapter = new DepositAdapter(this);
		depositList = (ListView) findViewById(R.id.list_deposit);
		depositList.setAdapter(adapter);
		loadDeposits();
	}

	@Override
	public void onRefresh() {
		loadDeposits();
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "DepositDetailActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		}
	}

	public void loadDeposits() {
		showLoading();
		BossApi.getInstance().getAccountStates(this,
				new AccountStatesRequest() {
					@Override
					public void onSuccess(ArrayList<DepositRecord> items,
							String action) {
						hideLoading(0);
						// Hands this response's list to the adapter; notifyDataSetChanged then
						// makes the ListView redraw its rows.
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
						// Because failure closes the screen, a refresh that fails also ends it,
						// not just the first load.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading(0);
						String message = error.getMessage();
						if (message != null) {
							// Keeps the text after the first colon, or the whole message when
							// there is no colon. A null message skips the toast, but the screen
							// still closes.
							ToastUtils.showText(message.substring(
									message.indexOf(":") + 1));
						}
						finish();
					}
				});
	}
}
