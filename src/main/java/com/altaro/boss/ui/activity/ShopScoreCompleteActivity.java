/*
 * Confirmation screen offering to view a score or to return to the shop. It needs an int "id"
 * extra; without one it shows a toast and closes.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.utils.ToastUtils;

public class ShopScoreCompleteActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * -1 marks a missing id.
	 */
	private int scoreId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_shop_score_complete);
		
		initListeners();
		
		readScoreId();
	}
	
	private void initListeners(){
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.tv_tab_view_my_score).setOnClickListener(this);
		findViewById(R.id.tv_tab_return_shop).setOnClickListener(this);
	}
	
	private void readScoreId(){
		Bundle b = getIntent().getExtras();
		if( b != null )
			scoreId = b.getInt("id", -1);
		else
			scoreId = -1;
		
		// This runs inside onCreate, so a missing id closes the page as soon as it starts.
		if( scoreId == -1 ) {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return ShopScoreCompleteActivity.class.getSimpleName();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.rl_top_left_icon ){
			finish();
			
		} else if( v.getId() == R.id.tv_tab_view_my_score ){
			// Passes the same id on and closes this page, so going back from the detail screen
			// skips it.
			Intent intent = new Intent(this, ScoreDetailActivity.class);
			intent.putExtra("id", scoreId);
			startActivity(intent);
			finish();
			
		} else if( v.getId() == R.id.tv_tab_return_shop ){
			finish();
		}
	}
}
