/*
 * Shows a completion screen after a complaint is sent. The back icon, both tab views and the back
 * key all just finish the activity.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;

/**
 * 投诉完成
 */
public class ComplainCompleteActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_complain_complete);
		initViews();
	}

	private void initViews(){
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.tv_tab_view_complain).setOnClickListener(this);
		findViewById(R.id.tv_tab_return_shop_score).setOnClickListener(this);
		
	}

	@Override
	public void onRefresh() {
		
	}


	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected String getPageName() {
		return ComplainCompleteActivity.class.getSimpleName();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * None of the three targets opens another screen; each one returns to whatever is below this
	 * activity on the back stack.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_top_left_icon){
			finish();
		}else if(v.getId() == R.id.tv_tab_view_complain){
			finish();
		}else if(v.getId() == R.id.tv_tab_return_shop_score){
			finish();
		}
	}
}
