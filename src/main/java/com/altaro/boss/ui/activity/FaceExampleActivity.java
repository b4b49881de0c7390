/*
 * Shows a single example image, sized to the screen width with a fixed aspect ratio, and a back
 * button that closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

/**
 * 示例
 */
public class FaceExampleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_face_example);
		AppUtils.setupStatusBar(this);
		adjustImageSize();
	}

	private void adjustImageSize() {
		findViewById(R.id.rl_top_left_icon)
		.setOnClickListener(this);
		ImageView ivExample = (ImageView) findViewById(R.id.iv_example);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivExample.getLayoutParams();
		// The image fills the screen width minus 20 dp, and its height keeps a 586:450 ratio. For
		// example, on a 1080 px screen at 3x density the width is 1080 - 60 = 1020, and the height
		// is 1020 * 450 / 586 = 783 after integer division.
		layoutParams.width = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 20.0F);
		layoutParams.height = layoutParams.width * 450 / 586;
		ivExample.setLayoutParams(layoutParams);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {return "FaceExampleActivity";}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left_icon:
			finish();
			break;
		default:
			break;
		}
	}
}
