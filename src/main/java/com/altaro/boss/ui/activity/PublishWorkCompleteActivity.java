/*
 * Shows the outcome of a publish attempt from the intent extras "id", "addtimes" and "limit". A
 * valid id shows the success panel with the used and remaining counts, and any other id shows the
 * failure panel. Each button either closes this screen or opens the type chooser or the user's
 * work list, and every one of those paths finishes this screen.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.views.EmojiMTextView;

// 发布单子成功页面
public class PublishWorkCompleteActivity extends BaseActivity implements View.OnClickListener{

	private int workId = -1; // 发布成功的单子Id
	private int addTimes = 0; // 已发布过的单子数
	private int limit = 0; // 发布单子数限制
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_publish_work_complete);
		
		bindClickListeners();
		showResult();
	}

	private void bindClickListeners() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_continue_publish).setOnClickListener(this);
		findViewById(R.id.btn_view_mine).setOnClickListener(this);
	}
	
	private void showResult() {
		Bundle bundleGetter = getIntent().getExtras();
		
		// A missing bundle or a missing key yields -1 for each value.
		workId = bundleGetter != null ? bundleGetter.getInt("id", -1) : -1;
		addTimes = bundleGetter != null ? bundleGetter.getInt("addtimes", -1) : -1;
		limit = bundleGetter != null ? bundleGetter.getInt("limit", -1) : -1;
		// Only the id decides success or failure; a missing id counts as failure even if the
		// counts arrived.
		if(workId != -1) { // 发布成功
			findViewById(R.id.ll_publish_successed).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_publish_failed).setVisibility(View.GONE);
			((EmojiMTextView)findViewById(R.id.tv_tips_publish_successed)).setEmojiText(getString(R.string.tips_publish_work_successed).replace("%1$", ""+addTimes).replace("%2$", ""+(limit-addTimes)));
		
			// Once the quota is used up the continue button is hidden; with addtimes 3 and limit 3
			// the remaining count is 0 and the button goes, while addtimes 2 and limit 5 shows 2
			// used and 3 left.
			if(addTimes >= limit) {
				findViewById(R.id.btn_continue_publish).setVisibility(View.GONE);
			}
		} else { // 发布失败
			findViewById(R.id.ll_publish_successed).setVisibility(View.GONE);
			findViewById(R.id.ll_publish_failed).setVisibility(View.VISIBLE);
			((EmojiMTextView)findViewById(R.id.tv_tips_publish_failed)).setEmojiText(getString(R.string.tips_publish_work_limit).replace("%", "0"));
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
		return "PublishWorkCompleteActivity";
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if(v.getId() == R.id.btn_continue_publish) {
			startActivity(new Intent(this, ChooseWorkTypeForWorkActivity.class));
			finish();
		} else if(v.getId() == R.id.btn_view_mine) {
			startActivity(new Intent(this, NewMyWorkActivity.class));
			finish();
		}
	}

}
