/*
 * Prompt shown before a deposit when authentication is needed first. The bottom bar checks
 * SignedUrlBuilder.getUserId: a non-null, non-empty id opens AuthManageActivity and closes this
 * screen. Otherwise LoginActivity opens on top while this screen stays, so the user returns here
 * after logging in. The back icon only closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.api.SignedUrlBuilder;

public class DepositAddNoAuthActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_add_no_auth);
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
		return "DepositAddNoAuthActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_bottom) {
			if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){
				Intent intent = new Intent(this, AuthManageActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
}
