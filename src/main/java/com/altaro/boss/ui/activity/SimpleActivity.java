/*
 * Minimal BaseActivity subclass that only inflates activity_simple; its setup, refresh, message
 * and click callbacks are all empty, so it adds no behaviour beyond the layout.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;

public class SimpleActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_simple);
		
		initViews();
	}
	
	private void initViews(){
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return SimpleActivity.class.getSimpleName();
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
