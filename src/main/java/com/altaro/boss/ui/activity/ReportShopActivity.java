/*
 * Lets the user report a shop. It reads the shop id from the launching intent and builds the
 * screen only when that id is present; otherwise it shows a toast and closes. Three toggle buttons
 * act as a single choice that sets the report type to 1, 2 or 3. Submitting checks the content and
 * phone fields, then sends the report through BossApi behind a loading indicator: success closes
 * the screen, and a server failure shows its message.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ResultCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;

public class ReportShopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds -1 when the intent carried no usable id; initData closes the screen in that case.
     */
    private int shopId;
    /**
     * Starts at 1 to match btnFalseContent, which initViews marks as selected.
     */
    private int reportType = 1;
    Button btnFalseContent;
    Button btnFalsePhone;
    Button btnFalseInformation;
    EditText contentEdit;
    EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report);

        initData();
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

        contentEdit = (EditText) findViewById(R.id.et_content);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        // The phone field is prefilled with the stored user's phone, but the user may edit it
        // before submitting.
        UserInfo userInfo = UserDao.getInstance(this).loadUser();
        phoneEdit.setText(userInfo.getPhone());
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle and a missing "id" key both give -1, so either one closes the screen
        // without binding any views.
        shopId = (bundle != null) ? bundle.getInt("id", -1) : -1;
        if (shopId != -1) {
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
        return "ReportShopActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            String content = contentEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            // If the content is blank or the phone is invalid, the tap does nothing and no message
            // is shown.
            if (content.length() > 0 && AppUtils.isValidPhone(phone)) {
                submitReport(content, phone);
            }
        } else if (v.getId() == R.id.btn_false_content) {
            // Each type button sets reportType and selects only itself, so exactly one button
            // stays highlighted.
            reportType = 1;
            btnFalseContent.setSelected(true);
            btnFalsePhone.setSelected(false);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_phone) {
            reportType = 2;
            btnFalseContent.setSelected(false);
            btnFalsePhone.setSelected(true);
            btnFalseInformation.setSelected(false);
        } else if (v.getId() == R.id.btn_false_information) {
            reportType = 3;
            btnFalseContent.setSelected(false);
            btnFalsePhone.setSelected(false);
            btnFalseInformation.setSelected(true);
        }
    }

    public void submitReport(String content, String phone) {
        showLoading();
        // Sends whichever type was tapped last (1 by default); network-level errors go to the
        // listener from getErrorListener instead of this callback.
        BossApi.getInstance().reportShop(this, shopId, reportType, content, phone, new ResultCallback() {
            @Override
            public void onSuccess(String successInfo) {
                dismissLoading(0);
                finish();
            }

            @Override
            public void onFailure(String failureInfo) {
                dismissLoading(0);
                ToastUtils.showText(failureInfo);
            }
        }, getErrorListener());
    }

}
