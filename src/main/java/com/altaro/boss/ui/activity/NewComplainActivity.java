/*
 * Shows a complaint form for the DisplaySettings passed as "info" and submits the typed text
 * through BossApi. initData ends the screen at once with a toast when that extra is missing;
 * otherwise initViews wires the buttons and a watcher that shows how many characters are still
 * needed. onClick checks the trimmed text, disables the editor and calls submitComplain. Success
 * opens ComplainCompleteActivity, while a failure callback or a network error re-enables the
 * editor and shows a message.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ComplainCallback;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiEditText;

/**
 * Complaint form. Text needs at least 15 characters, and the complaint is sent with
 * complainInfo.getId() as the target.
 */
public class NewComplainActivity extends BaseActivity implements View.OnClickListener {

    DisplaySettings complainInfo;
    private EmojiEditText contentEdit;

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "NewComplainActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_complain);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // complainInfo is null both when there are no extras and when "info" is absent, and either
        // case ends in the toast-and-finish branch.
        complainInfo = bundle != null ? ((DisplaySettings) bundle.getSerializable("info") != null ? (DisplaySettings) bundle.getSerializable("info") : null) : null;
        if (complainInfo != null) {
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        contentEdit = (EmojiEditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView leastNum = (TextView) findViewById(R.id.tv_content_least_num);
                String content = contentEdit.getText().toString();
                // The hint shows how many characters remain: 9 typed characters give 15 - 9 = 6.
                // At 15 or more, rl_top_right_icon is enabled and the hint is hidden.
                if (content.length() >= 15) {
                    findViewById(R.id.rl_top_right_icon).setEnabled(true);
                    leastNum.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rl_top_right_icon).setEnabled(false);
                    leastNum.setVisibility(View.VISIBLE);
                    leastNum.setText(getString(R.string.tips_content_least_num).replace("%", "" + (15 - content.length())));
                }
            }
        });
        // The same check runs once here because the watcher fires only on later edits, so the hint
        // is already correct when the screen opens.
        TextView leastNum = (TextView) findViewById(R.id.tv_content_least_num);
        String content = contentEdit.getText().toString();
        if (content.length() >= 15) {
            leastNum.setVisibility(View.GONE);
        } else {
            leastNum.setVisibility(View.VISIBLE);
            leastNum.setText(getString(R.string.tips_content_least_num).replace("%", "" + (15 - content.length())));
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // This check uses trimmed text while the watcher counts raw text, so 14 letters plus a
            // trailing space clear the hint but still get the toast here.
            if (contentEdit.getText().toString().trim().length() >= 15) {
                // The editor stays disabled while the request is in flight. Both failure paths
                // re-enable it, and success leaves the screen.
                contentEdit.setEnabled(false);
                submitComplain(contentEdit.getText().toString().trim());
            } else {
                ToastUtils.showResId(R.string.toast_complain_not_enough);
            }
        }
    }

    public void submitComplain(String reason) {
        showLoading();
        BossApi.getInstance().submitComplaint(this, complainInfo.getId(), reason, new ComplainCallback() {
            @Override
            public void onSuccess(int coreId, String message) {
                hideLoading(0);
                // Other activities are finished before the completion screen opens, and coreId
                // is passed to it as "id".
                AppUtils.finishAllActivities(NewComplainActivity.this);
                Intent intent = new Intent(NewComplainActivity.this, ComplainCompleteActivity.class);
                intent.putExtra("id", coreId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                contentEdit.setEnabled(true);
                ToastUtils.showText(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                contentEdit.setEnabled(true);
                // Only the part after the first ":" is shown. For example, "Exception: timeout"
                // shows " timeout", a message without ":" is shown whole since indexOf gives -1,
                // and a null message shows no toast.
                String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":") + 1));
                }
            }
        });
    }
}
