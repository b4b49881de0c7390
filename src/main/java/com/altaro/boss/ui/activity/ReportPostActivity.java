/*
 * Validates the "id" and "type" extras, builds the form and fills the phone field from the stored
 * user. Submit sends only a non-empty trimmed description with a phone that passes
 * AppUtils.isValidPhone; otherwise nothing happens. submitPost calls BossApi2 and finishes the
 * screen on success, or toasts the failure message and stays open. A type matching neither role
 * sends nothing.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.SkuCallback;
import com.altaro.boss.api.callback.TrackingCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

/**
 * Report form for the post or reply named in the "id" extra. The "type" extra chooses between the
 * roleWorker and roleOwner submit calls. Reasons 1 to 3 follow the three buttons, and only one is
 * selected at a time.
 */
public class ReportPostActivity extends BaseActivity implements View.OnClickListener {
    Button btnFalseContent;
    Button btnFalseSex;
    Button btnFalseInformation;
    EditText etContent;
    EditText etPhone;

    /**
     * 当前举报内容的id
     */
    private int postId;
    /**
     * Starts at 1 to match the content button that initViews selects.
     */
    private int reportReason = 1;

    /**
     * This default is overwritten in readIntentAndInit by the "type" extra, or by -1 when it is
     * absent.
     */
    private int reportType = ApiConfig.roleOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report_post);
        readIntentAndInit();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        btnFalseContent = (Button) findViewById(R.id.btn_false_content);
        btnFalseSex = (Button) findViewById(R.id.btn_false_sex);
        btnFalseInformation = (Button) findViewById(R.id.btn_false_information);

        btnFalseContent.setOnClickListener(this);
        btnFalseSex.setOnClickListener(this);
        btnFalseInformation.setOnClickListener(this);

        btnFalseContent.setSelected(true);
        btnFalseSex.setSelected(false);
        btnFalseInformation.setSelected(false);

        etContent = (EditText) findViewById(R.id.et_content);
        etPhone = (EditText) findViewById(R.id.et_phone);

        UserDao userDao = UserDao.getInstance(this);
        UserInfo userInfo = userDao.loadUser();

        etPhone.setText(userInfo.getPhone());
    }

    private void readIntentAndInit() {
        Bundle extras = getIntent().getExtras();
        postId = extras != null ? extras.getInt("id", -1) : -1;
        reportType = extras != null ? extras.getInt("type", -1) : -1;
        // Both extras are required; -1 in either shows a toast and finishes before any view is
        // wired.
        if (postId != -1 && reportType != -1) {
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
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
        return "ReportPostActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            String content = etContent.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();

            // Invalid input sends nothing and gives no feedback.
            if (content.length() > 0 && AppUtils.isValidPhone(phone)) {
                submitPost(content, phone);
            }
        } else if (v.getId() == R.id.btn_false_content) {
            reportReason = 1;

            btnFalseContent.setSelected(true);
            btnFalseSex.setSelected(false);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_sex) {
            reportReason = 2;

            btnFalseContent.setSelected(false);
            btnFalseSex.setSelected(true);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_information) {
            reportReason = 3;

            btnFalseContent.setSelected(false);
            btnFalseSex.setSelected(false);
            btnFalseInformation.setSelected(true);
        }
    }

    /**
     * Both branches show the loading indicator first and hide it on either kind of answer; network
     * errors go to getErrorListener().
     */
    public void submitPost(String content, String mobilePhone) {
        int type = reportType;
        if (type == ApiConfig.roleWorker) {
           showLoading();
            BossApi2.getInstance().reportReply(ReportPostActivity.this, postId, reportReason, content, mobilePhone,
                    new TrackingCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportPostActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideLoading(0);
                            ToastUtils.showText(msg);
                        }
                    }, getErrorListener());
        } else if (type == ApiConfig.roleOwner) {
            showLoading();
            BossApi2.getInstance().reportInvitation(ReportPostActivity.this, postId, reportReason, content, mobilePhone,
                    new SkuCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportPostActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideLoading(0);
                            ToastUtils.showText(msg);
                        }
                    }, getErrorListener());
        }
    }
}
