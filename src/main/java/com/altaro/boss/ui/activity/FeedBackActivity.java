/*
 * Lets the user type feedback and send it to the server. The submit button checks the trimmed
 * length, and submitFeedback sends the text, closing the screen only when the server reports
 * success.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.callback.AddressCallback;
import com.altaro.boss.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    EditText feedbackInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        feedbackInput = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "FeedBackActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (view.getId() == R.id.btn_submit) {
            String complaint = feedbackInput.getText().toString().trim();
            // The trimmed text must be at least 4 characters long. For example, "abcd" is sent,
            // while "abc" or "  ab  " only shows a toast.
            if (complaint.length() > 3) {
                submitFeedback(complaint);
            } else {
                ToastUtils.showResId(R.string.toast_complain_not_enough);
            }
        }
    }


    /**
     * Shows the progress indicator before the call. On success, a toast is shown and the screen
     * closes. On failure, the server's text is shown and the input stays in place for another try.
     * Network errors go to the base class's default listener.
     */
    public void submitFeedback(String complaint) {
        showProgress();
        ApiLoader.getInstance().submitFeedback(this, complaint, new AddressCallback() {
            @Override
            public void onSuccess(String errorCode) {
                hideProgress(0);
                ToastUtils.showResId(R.string.toast_submit_success);
                finish();
            }

            @Override
            public void onFailure(String response) {
                hideProgress(0);
                ToastUtils.showText(response);
            }
        }, getDefaultErrorListener());
    }
}
