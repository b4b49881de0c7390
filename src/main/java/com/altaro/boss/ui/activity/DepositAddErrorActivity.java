/*
 * Failure screen for a deposit payment. The back icon and the "previous" tab both just close it
 * and return to the screen beneath. The "return to auth" tab first calls AppUtils.returnToAuth
 * with this activity and then closes this screen as well.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class DepositAddErrorActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_add_error);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.tv_tab_previous).setOnClickListener(this);
		findViewById(R.id.tv_tab_return_auth).setOnClickListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "DepositAddErrorActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.tv_tab_previous) {
			finish();
		} else if (v.getId() == R.id.tv_tab_return_auth) {
			// finish runs after returnToAuth so that this screen does not stay on the back stack
			// behind whatever that call opens.
			AppUtils.returnToAuth(this);
			finish();
		}
	}
}
