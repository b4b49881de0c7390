/*
 * Collects a report about the item whose id and kind arrive in the "id" and "type" extras, and
 * sends it to one of four endpoints. readIntentAndInit finishes at once unless both extras are
 * present; then initViews selects the first reason button and fills the phone field from the
 * stored user. The reason buttons set reportReason to 1, 2 or 3 and keep exactly one of them
 * selected. Submit sends only when the trimmed description is non-empty and the phone passes
 * AppUtils.isValidPhone, and a successful send closes the screen.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CouponCallback;
import com.altaro.boss.api.callback.LabelCallback;
import com.altaro.boss.api.callback.ParcelCallback;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    Button btnFalseContent;
    Button btnFalsePhone;
    Button btnFalseInformation;
    EditText etContent;
    EditText etPhone;

    /**
     * 当前举报内容的id
     */
    private int reportId;
    /**
     * Starts at 1 to match the content button that initViews selects.
     */
    private int reportReason = 1;

    /**
     * readIntentAndInit overwrites this default with the "type" extra, or -1 when it is absent.
     */
    private int reportType = ApiConfig.stateNormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report);
        readIntentAndInit();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        btnFalseContent = (Button) findViewById(R.id.btn_false_content);
        btnFalsePhone = (Button) findViewById(R.id.btn_false_phone);
        btnFalseInformation = (Button) findViewById(R.id.btn_false_information);

        btnFalseContent.setOnClickListener(this);
        btnFalsePhone.setOnClickListener(this);
        btnFalseInformation.setOnClickListener(this);

        btnFalseContent.setSelected(true);
        btnFalsePhone.setSelected(false);
        btnFalseInformation.setSelected(false);

        etContent = (EditText) findViewById(R.id.et_content);
        etPhone = (EditText) findViewById(R.id.et_phone);

        UserDao userDao = UserDao.getInstance(this);
        UserInfo userInfo = userDao.loadUser();

        // Prefills the contact field with the stored user's phone; the user may edit it before
        // submitting.
        etPhone.setText(userInfo.getPhone());
    }

    private void readIntentAndInit() {
        Bundle extras = getIntent().getExtras();
        reportId = extras != null ? extras.getInt("id", -1) : -1;
        reportType = extras != null ? extras.getInt("type", -1) : -1;
        // Both extras are required; -1 in either shows a toast and closes the screen before any
        // view is wired.
        if (reportId != -1 && reportType != -1) {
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
        return "ReportActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            String content = etContent.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();

            // Invalid input sends nothing and shows no message.
            if (content.length() > 0 && AppUtils.isValidPhone(phone)) {
                submitReport(content, phone);
            }
        } else if (v.getId() == R.id.btn_false_content) {
            reportReason = 1;

            btnFalseContent.setSelected(true);
            btnFalsePhone.setSelected(false);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_phone) {
            reportReason = 2;

            btnFalseContent.setSelected(false);
            btnFalsePhone.setSelected(true);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_information) {
            reportReason = 3;

            btnFalseContent.setSelected(false);
            btnFalsePhone.setSelected(false);
            btnFalseInformation.setSelected(true);
        }
    }

    /**
     * Picks the endpoint by reportType: stateWaiting goes to reportWork, stateNormal to
     * reportResume, stateFailed to reportOrder and stateClosed to reportMessage on BossApi3. A
     * type matching none of these sends nothing and shows no loading indicator. In each branch
     * success hides the indicator and finishes, a failure message hides it and toasts while the
     * form stays open, and network errors go to getErrorListener().
     */
    public void submitReport(String content, String mobilePhone) {
        int type = reportType;
        if (type == ApiConfig.stateWaiting) {
            showLoading();
            BossApi.getInstance().reportWork(this, reportId, reportReason, content, mobilePhone,
                    new ActionCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideLoading(0);
                            ToastUtils.showText(msg);
                        }
                    }, getErrorListener());
        } else if (type == ApiConfig.stateNormal) {
            showLoading();
            BossApi.getInstance().reportResume(this, reportId, reportReason, content, mobilePhone,
                    new ParcelCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideLoading(0);
                            ToastUtils.showText(msg);
                        }
                    }, getErrorListener());
        } else if (type == ApiConfig.stateFailed) {
            showLoading();
            BossApi.getInstance().reportOrder(this, reportId, reportReason, content, mobilePhone,
                    new LabelCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportActivity.this.finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            hideLoading(0);
                            ToastUtils.showText(msg);
                        }
                    }, getErrorListener());
        } else if (type == ApiConfig.stateClosed) {
           showLoading();
            BossApi3.getInstance().reportMessage(this, reportId, reportReason, content, mobilePhone,
                    new CouponCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            hideLoading(0);
                            ReportActivity.this.finish();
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
