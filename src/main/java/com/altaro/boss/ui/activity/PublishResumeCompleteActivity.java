/*
 * Shows the result screen after a resume is published: it reads an id from the launching intent's
 * extras and shows either the success panel or the failure panel, each with its own title.
 * PublishResumeContactWayActivity starts this page with id, addtimes and limit, but only the id
 * decides which panel appears. From here the user can close the page or open MyResumeActivity or
 * AuthManageActivity, and both of those navigation choices also finish this page.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.R;

public class PublishResumeCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 means no id was delivered and selects the failure panel in showPublishResult.
     */
    private int resumeId = -1;
    private int addTimes = 0;
    private int limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_publish_resume_complete);
        bindClickListeners();
        showPublishResult();
    }

    @Override
    protected String getPageName() {
        return "PublishResumeCompleteActivity";
    }

    private void bindClickListeners() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_view_card).setOnClickListener(this);
        findViewById(R.id.rl_auth_immediately).setOnClickListener(this);
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_view_card) {
            //查看名片
            Intent intent = new Intent(PublishResumeCompleteActivity.this, MyResumeActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.rl_auth_immediately) {
            //立即认证
            Intent intent = new Intent(PublishResumeCompleteActivity.this, AuthManageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every extra falls back to -1 when the bundle or its key is missing. Example: id 57 shows the
     * success panel and the complete title, while no extras gives -1 and shows the failure panel
     * with the publish title.
     */
    private void showPublishResult() {
        Bundle bundle = getIntent().getExtras();
        this.resumeId = bundle != null ? bundle.getInt("id", -1) : -1;
        this.addTimes = bundle != null ? bundle.getInt("addtimes", -1) : -1;
        this.limit = bundle != null ? bundle.getInt("limit", -1) : -1;
        TextView textView = (TextView) findViewById(R.id.tv_top_title);
        if (this.resumeId != -1) {
            findViewById(R.id.rl_publish_successed).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_publish_failed).setVisibility(View.GONE);
            textView.setText(R.string.boss_title_publish_card_complete);
        } else {
            findViewById(R.id.rl_publish_successed).setVisibility(View.GONE);
            findViewById(R.id.ll_publish_failed).setVisibility(View.VISIBLE);
            textView.setText(R.string.boss_title_publish_card);
        }
    }

}
