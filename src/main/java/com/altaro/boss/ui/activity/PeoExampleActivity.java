/*
 * Shows a static example image screen whose only control is the back icon, which closes it.
 * onCreate sets the layout and window style, then sizes the image to the screen width minus 20 dp,
 * with height kept at the 287:215 ratio.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class PeoExampleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_peo_example);
		AppUtils.initWindowStyle(this);
		adjustImageRatio();
	}

	private void adjustImageRatio() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		ImageView iv_example = (ImageView) findViewById(R.id.iv_example);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_example.getLayoutParams();
		params.width = AppUtils.getScreenWidth(this) - AppUtils.dipToPx(this, 20.0F);
		// Integer math keeps the ratio. If the screen is 1080 px wide and the 20 dp margin
		// converts to 60 px, the width is 1020 and the height is 1020 * 215 / 287 = 764, with the
		// remainder dropped.
		params.height = params.width * 215 / 287;
		iv_example.setLayoutParams(params);
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "PeoExampleActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}
}
