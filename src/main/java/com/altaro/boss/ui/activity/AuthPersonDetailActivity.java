/*
 * Shows a read-only summary of an AuthInfo passed in the launching intent under the key "info":
 * the real name and a masked card ID. onCreate sets the layout, then loadAuthInfo either fills the
 * views or shows a loading-failed toast and closes when no bundle or no object arrives. The
 * top-left icon is the only click handled, and it also closes the page.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.utils.ToastUtils;

public class AuthPersonDetailActivity extends BaseActivity implements View.OnClickListener {

    AuthInfo authInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_person_detail);
        loadAuthInfo();
    }

    /**
     * A missing bundle and a missing value both leave authInfo null, so a single null check
     * decides between building the views and finishing.
     */
    private void loadAuthInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            authInfo = (AuthInfo) bundle.getSerializable("info");
        }else {
            authInfo = null;
        }
        if (authInfo != null) {
            initViews();
        }else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            this.finish();
        }
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        TextView authStatusView = (TextView) findViewById(R.id.tv_auth_status);
        TextView authRealNameView = (TextView) findViewById(R.id.tv_auth_real_name);
        TextView authCardIdView = (TextView) findViewById(R.id.tv_auth_card_id);
        authRealNameView.setText(authInfo.getRealName());
        // Show only the first and last three characters of the card id
        StringBuilder cardIdBuilder = new StringBuilder();
        String cardId = authInfo.getCardId();
        cardIdBuilder.append(cardId.substring(0, 3));
        // For an 18-character ID the loop runs 18 - 6 = 12 times, giving the first three
        // characters, 12 asterisks, then the last three; each hidden character becomes exactly one
        // asterisk.
        for(int i = 0; i<cardId.length()-6; i++) {
            cardIdBuilder.append("*");
        }
        cardIdBuilder.append(cardId.substring(cardId.length()-3,cardId.length()));
        authCardIdView.setText(cardIdBuilder.toString());
    }


    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthPersonDetailActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            this.finish();
        }
    }
}
