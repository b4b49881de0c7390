/*
 * Shows the list of people invited for real-name authentication, together with two gold-count
 * summaries. bindClickListeners wires the top-bar buttons and calls loadInviteList, which asks
 * BossApi3.fetchShareInfo for the data while the loading overlay is shown. On success
 * showInviteList fills the labels and rebuilds the rows, and only then makes btn_action clickable.
 * Both failure paths show a toast and close the activity.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.InviteListCallback;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 类描述：实名认证邀请认证的邀请列表
 *
 */
public class InviteAuthActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_auth);
        // Besides binding the top-bar buttons, this also starts the network load.
        bindClickListeners();
    }

    @Override
    public void onRefresh() { }

    @Override
    protected void handleMessage(Message msg) { }

    @Override
    protected String getPageName() {
        return "InviteAuthActivity";
    }
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rl_top_left_icon) {
            finish();

        } else if(v.getId() == R.id.rl_top_right_icon) {

            // 跳转到详情页
            Intent intent = new Intent(InviteAuthActivity.this, PostDetailActivity.class);
            // The detail page receives ApiConfig.requestCodeScan as its post id.
            intent.putExtra("postid", ApiConfig.requestCodeScan);
            startActivity(intent);

        } else if(v.getId() == R.id.btn_action) {

            Intent intent = new Intent(InviteAuthActivity.this, ActivityListActivity.class);
            startActivity(intent);
        }
    }

    private void bindClickListeners() {

        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

        // 拉取邀请列表
        loadInviteList();
    }

    /**
     * Fills "%" in each summary string with a count, showing -1 as 0: consumePushNum 5 gives "5",
     * -1 gives "0". String.replace swaps every "%" in the resource, not only the first.
     */
    public void showInviteList(ArrayList<GoldTransfer> items, int consumePushNum, int unConsumePushNum) {

        ((TextView)findViewById(R.id.tv_gold_num_has_receive)).setText(this.getString(R.string.tips_gold_num_has_receive).replace("%", consumePushNum == -1 ? (0 + "") : (consumePushNum + "")));

        ((TextView)findViewById(R.id.tv_gold_num_has_not_receive)).setText(this.getString(R.string.tips_gold_num_has_not_receive).replace("%", unConsumePushNum == -1 ? (0 + "") : (unConsumePushNum + "")));

        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.ll_list);

        // Both branches clear the old rows, so an empty result leaves an empty list instead of
        // stale entries.
        if (items.size() > 0) {

            // 清空之前的list
            itemsLayout.removeAllViews();

            for (int i = 0; i < items.size(); i++) {
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.include_invite_auth_item, null);

                GoldTransfer goldTransfer = items.get(i);

                TextView tvName = (TextView) item.findViewById(R.id.tv_name);
                TextView tvNum = (TextView) item.findViewById(R.id.tv_num);
                TextView tvStatus = (TextView) item.findViewById(R.id.tv_status);

                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("●  ").append(goldTransfer.getAccount());

                // Only status 2 is shown as a success with the gold amount in green; any other
                // status shows "--" and the waiting text in gray.
                if (goldTransfer.getStatus() == 2) {

                    // 认证成功
                    tvNum.setText(goldTransfer.getGoldNum() + "");
                    tvNum.setTextColor(getResources().getColor(R.color.boss_light_green_text3));
                    tvStatus.setText(R.string.tips_invite_success);
                    tvStatus.setTextColor(getResources().getColor(R.color.boss_gray_text));

                } else {
                    // 等待对方认证
                    tvNum.setText("--");
                    tvNum.setTextColor(getResources().getColor(R.color.boss_light_gray_text2));
                    tvStatus.setText(R.string.tips_inviate_waiting_for_auth);
                    tvStatus.setTextColor(getResources().getColor(R.color.boss_light_gray_text2));
                }

                tvName.setText(nameBuilder.toString());

                itemsLayout.addView(item);
            }

        } else {
            // 清空之前的list
            itemsLayout.removeAllViews();
        }

        // Bound here, so the button does nothing until a load has succeeded.
        findViewById(R.id.btn_action).setOnClickListener(this);
    }

    public void loadInviteList() {

        showLoading();
        // Most callback fields are ignored; only items and the two counts reach the screen.
        BossApi3.getInstance().fetchShareInfo(this, 1, 10, new InviteListCallback() {
            @Override
            public void onInviteListLoaded(ArrayList<GoldTransfer> items, String s1, String s2, String s3, String s4,
                                           int totalItemCount, int consumePushNum, int unConsumePushNum, String s5) {

                hideLoading(0);
                showInviteList(items, consumePushNum, unConsumePushNum);

            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Shows the text after the first ':' of the error message, e.g. "Error:timeout"
                // becomes "timeout"; with no ':' indexOf gives -1, so the whole message is shown.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

}
