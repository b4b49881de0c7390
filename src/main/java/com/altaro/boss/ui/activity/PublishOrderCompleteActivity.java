/*
 * Shows the outcome of publishing an order. It reads the order id and publish counts from the
 * launching intent, then shows either a success panel or a failure panel and fills in its tip
 * text. Each of the three buttons closes this screen; two of them first open the first publish
 * step or the order list.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.views.EmojiMTextView;

public class PublishOrderCompleteActivity extends BaseActivity implements View.OnClickListener {
	
	private int orderId = -1;
	private int addTimes = 0;
	private int limitTimes = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_publish_order_complete);
		
		bindClickListeners();
		// This runs after the layout is set, so the findViewById calls inside it can find their
		// views.
		loadExtras();
	}
	
	private void bindClickListeners() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_continue_publish).setOnClickListener(this);
		findViewById(R.id.btn_view_info).setOnClickListener(this);
	}
	
	private void loadExtras() {
		Bundle b = this.getIntent().getExtras();
		// A missing extras bundle or a missing "id" gives -1, which selects the failure panel.
		orderId = b != null ? b.getInt("id", -1) : -1;
		addTimes = b != null ? b.getInt("addtimes", -1) : -1;
		limitTimes = b != null ? b.getInt("limit", -1) : -1;
		if (orderId != -1) {
			findViewById(R.id.ll_publish_successed).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_publish_failed).setVisibility(View.GONE);
			// The tip text holds "%1$" / "%2$" markers that are replaced by hand
			((EmojiMTextView) findViewById(R.id.tv_tips_publish_successed)).setEmojiText(getString(R.string.tips_publish_order_successed).replace("%1$", addTimes + "").replace("%2$", (limitTimes - addTimes) + ""));
			// For example, addTimes 3 and limitTimes 5 put 3 and 2 into the tip. At 5 of 5, the
			// continue button is hidden.
			if (addTimes >= limitTimes) {
				findViewById(R.id.btn_continue_publish).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.ll_publish_successed).setVisibility(View.GONE);
			findViewById(R.id.ll_publish_failed).setVisibility(View.VISIBLE);
			((EmojiMTextView) findViewById(R.id.tv_tips_publish_failed)).setEmojiText(getString(R.string.tips_publish_order_limit).replace("%", 0 + ""));
		}
	}

	/**
	 * onRefresh and handleMessage are overrides with nothing to do on this screen.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return "PublishOrderCompleteActivity";
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_left_icon:
			finish();
			break;
		case R.id.btn_continue_publish:
			// Both navigation buttons finish this screen after starting the next one, so back does
			// not return here.
			startActivity(new Intent(this, PublishOrderFirstActivity.class));
			finish();
			break;
		case R.id.btn_view_info:
			startActivity(new Intent(this, MyOrderActivity.class));
			finish();
			break;
		}
	}
}
