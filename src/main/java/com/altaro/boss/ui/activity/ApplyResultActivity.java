/*
 * Shows the outcome of an extension request passed in as the "extendinfo" extra. Status 0 shows a
 * waiting message with a tick. Status 2 shows a failure message with the refusal reason and a
 * button to ask again. Any other status keeps the layout's defaults, and a missing extra closes
 * the page with a toast.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.utils.ToastUtils;

/**
 * 展期申请审核结果页面
 */
public class ApplyResultActivity extends BaseActivity implements View.OnClickListener {

    ExtendInfo extendInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_result);
        loadExtendInfo();
    }

    public void loadExtendInfo() {
        Bundle bundle = getIntent().getExtras();
        extendInfo = bundle != null ? (ExtendInfo) bundle.getSerializable("extendinfo") : null;
        showResult();
    }

    public void showResult() {
        if (extendInfo == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        } else {
            findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
            findViewById(R.id.btn_end).setOnClickListener(this);
            // Each branch sets the icon, the message, and whether the refusal area and the re-ask
            // button are visible.
            if (extendInfo.getStatus() == 0) {
                ImageView iconView = (ImageView) findViewById(R.id.iv_tips);
                iconView.setImageResource(R.drawable.boss_extend_tick);
                TextView tipsText = (TextView) findViewById(R.id.tv_tips);
                tipsText.setText(R.string.boss_ask_for_extend_waiting);
                findViewById(R.id.ll_refuse).setVisibility(View.GONE);
                findViewById(R.id.btn_re_ask).setVisibility(View.GONE);
            } else if (extendInfo.getStatus() == 2) {
                ImageView iconView = (ImageView) findViewById(R.id.iv_tips);
                iconView.setImageResource(R.drawable.boss_extend_exclamation_mark);
                TextView tipsText = (TextView) findViewById(R.id.tv_tips);
                tipsText.setText(R.string.boss_ask_for_extend_failed);
                findViewById(R.id.ll_refuse).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_re_ask).setVisibility(View.VISIBLE);
            }
            // The refusal reason is filled in for every status, but the field is disabled, so it
            // is read-only.
            EditText extendReasonView = (EditText) findViewById(R.id.et_refuse_reason);
            extendReasonView.setText(extendInfo.getRefuseReason());
            extendReasonView.setEnabled(false);
            findViewById(R.id.btn_re_ask).setOnClickListener(this);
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
        return "ApplyResultActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_end) {
            finish();
        } else if (v.getId() == R.id.btn_re_ask) {
            Intent intent = new Intent(this, AskForExtendActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
