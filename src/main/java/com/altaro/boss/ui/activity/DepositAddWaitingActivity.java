/*
 * Screen shown when the server has not confirmed a deposit payment, as when checkPayStatus gets a
 * failure or a network error. It only lays out its content and makes no requests of its own; the
 * back icon and the bottom bar both close it.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;

public class DepositAddWaitingActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_add_waiting);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "DepositAddWaitingActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_bottom) {
			finish();
		}
	}
}
