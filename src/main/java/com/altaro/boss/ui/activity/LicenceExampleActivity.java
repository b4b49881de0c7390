/*
 * Shows an example licence image sized to the screen. onCreate sets the layout and calls
 * AppUtils.setupActivity, then adjustExampleImage binds the back button and sizes the image. The
 * width is set to the screen width minus 20 dp, and the height keeps a 587:365 ratio.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

public class LicenceExampleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returned by getPageName.
     */
    String pageName = "LicenceExampleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_licence_example);
        AppUtils.setupActivity(this);
        adjustExampleImage();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) { }

    @Override
    protected String getPageName() {
        return pageName;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
            return;
        }
    }

    private void adjustExampleImage() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        ImageView image_pic = (ImageView)findViewById(R.id.iv_example);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image_pic.getLayoutParams();
        lp.width = AppUtils.getScreenWidth(this) - AppUtils.dip2px(this, 20.0F);
        // Multiplying before dividing keeps integer precision: with a 1080 px screen and 20 dp =
        // 60 px, width is 1020 and height is 1020*365/587 = 634.
        lp.height = lp.width * 365 / 587;

        image_pic.setLayoutParams(lp);
    }
}
