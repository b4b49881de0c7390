/*
 * Shows a completion screen whose bottom bar calls AppUtils.afterAuthComplete and whose top-left
 * icon closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class AuthEnterpriceCompleteActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_enterprice_complete);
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
        return "AuthEnterpriceCompleteActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon)
            finish();
        else if (view.getId() == R.id.rl_bottom) {
            // Unlike the back icon, this does not call finish here; what happens next is left to
            // afterAuthComplete.
            AppUtils.afterAuthComplete(this);
        }
    }
}
