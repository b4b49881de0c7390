/*
 * Shows a static example image, scaled to the screen width minus a 20 dp margin while keeping a
 * 587:365 aspect ratio, with a back button that closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class NegaExampleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_nega_example);
        AppUtils.initWindowStyle(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

        ImageView exampleImg = (ImageView) findViewById(R.id.iv_example);
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) exampleImg
                .getLayoutParams();
        // If the 20 dp margin comes to 60 px on a 1080 px screen, the width is 1020 px.
        imgParams.width = AppUtils.getScreenWidth(this)
                - AppUtils.dip2px(this, 20.0F);
        // Multiplying before dividing keeps integer precision: 1020 × 365 / 587 = 372300 / 587,
        // which truncates to 634 px.
        imgParams.height = imgParams.width * 365
                / 587;
        exampleImg.setLayoutParams(imgParams);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "NegaExampleActivity";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
    }
}
