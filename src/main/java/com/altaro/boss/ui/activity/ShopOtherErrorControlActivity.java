/*
 * Collects a free-text description of some other error in a shop's details and returns it to the
 * caller under the extra "debugremark". Submitting an empty text shows a toast and keeps the
 * screen open instead of returning a result.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.altaro.boss.R;
import com.altaro.boss.utils.ToastUtils;

/**
 * 商家其他信息纠错编辑页
 */
public class ShopOtherErrorControlActivity extends BaseActivity implements View.OnClickListener {

	EditText contentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_shop_other_error_control);

		initViews();
	}

	@Override
	public void onRefresh() {

	}

	private void initViews(){
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		
		contentInput = (EditText) findViewById(R.id.et_content);
		// LengthFilter cuts typed or pasted text beyond 500 characters, keeping the part that
		// fits.
		contentInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(500)});
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return ShopOtherErrorControlActivity.class.getSimpleName();
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.rl_top_left_icon ){
			finish();
			
		} else if( v.getId() == R.id.rl_top_right_icon ){
			String content = contentInput.getText().toString();
			// Only non-empty text produces RESULT_OK; the back icon finishes without setting any
			// result.
			if( content.length() > 0 ) {
				Intent data = new Intent();
				data.putExtra("debugremark", content);
				setResult(RESULT_OK, data);
				finish();
				
			} else {
				ToastUtils.showResId(R.string.toast_input_error_content);
			}
		}
	}
}
