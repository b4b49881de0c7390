/*
 * Shows the legal person name and the full enterprise name of an AuthInfo passed as the "info"
 * extra. readIntentData reads the extra, and if it is present it fills the views through
 * showEnterpriceInfo. Missing extras or a missing "info" value give a failure toast and close the
 * screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.utils.ToastUtils;

public class AuthEnterpriceDetailActivity extends BaseActivity implements View.OnClickListener {

    AuthInfo enterpriceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_enterprice_detail);
        readIntentData();
    }

    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        // getSerializable returns null when the key is absent, which the check below handles.
        enterpriceInfo = extras != null ? (AuthInfo) extras.getSerializable("info") : null;
        if (enterpriceInfo != null) {
            showEnterpriceInfo();
        }
        else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void showEnterpriceInfo() {
        // The back listener is set only when info exists; otherwise the screen has already been
        // closed.
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        TextView statusText = (TextView) findViewById(R.id.tv_auth_status),
                nameText = (TextView) findViewById(R.id.tv_auth_legal_person_name),
                fullNameText = (TextView) findViewById(R.id.tv_auth_enterprice_full_name);
        nameText.setText(enterpriceInfo.getLegalPersonName());
        fullNameText.setText(enterpriceInfo.getEnterpriseFullName());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthEnterpriceDetailActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon)
            finish();
    }
}
