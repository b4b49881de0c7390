/*
 * Confirmation screen for a finished deposit release. Both the top-left icon and the bottom bar
 * simply close it, and it has no data to load, so refresh and message handling do nothing.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;

public class DepositReleaseCompleteActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_release_complete);
		bindListeners();
	}

	private void bindListeners() {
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
		return "DepositReleaseCompleteActivity";
	}

	@Override
	public void onClick(View view) {
		// Both tappable areas have the same effect of closing the screen.
		if (view.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (view.getId() == R.id.rl_bottom) {
			finish();
		}
	}
}
