/*
 * Confirmation page shown after a cart purchase succeeds. The top-left icon only closes the page.
 * The two buttons open either the user's records or the activity list, and each one also finishes
 * this page.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.altaro.boss.R;

public class CartBuyCompleteActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cart_buy_complete);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_view_my_record).setOnClickListener(this);
        findViewById(R.id.btn_view_activity_list).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "CartBuyCompleteActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_view_my_record) {
            Intent intent = new Intent(CartBuyCompleteActivity.this, MyActivityRecordsActivity.class);
            startActivity(intent);
            // Finishing right after startActivity removes this page from the back stack, so
            // pressing Back on the opened screen does not return here.
            finish();
        } else if (v.getId() == R.id.btn_view_activity_list) {
            Intent intent = new Intent(CartBuyCompleteActivity.this, ActivityListActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
