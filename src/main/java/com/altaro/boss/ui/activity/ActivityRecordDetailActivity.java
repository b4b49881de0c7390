/*
 * Shows one stage of an activity: its image and title, either the result or the progress, each
 * purchase record as a number and, when shipping info exists, the delivery state of the prize.
 * onCreate wires the clicks, then readIntentAndLoad takes the stageId extra and calls
 * requestStageDetail. On success that request fills winRecords, shippingInfo and stageDetail
 * before bindStageDetail renders them. onRefresh repeats the request with the stored stageId, and
 * a failed request shows a toast and finishes the screen.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.DeliveryCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;
import com.altaro.boss.views.FlexboxLayout;

import java.util.ArrayList;

public class ActivityRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records from the last load. bindStageDetail shows one number per entry and takes the buy
     * time from the first entry.
     */
    ArrayList<ActivityRecord> winRecords;
    /**
     * Delivery data for the stage. Null hides the whole win-tip area; otherwise its address and
     * express fields choose one of three layouts.
     */
    ActivityRecord shippingInfo;
    ActivityRecord2 stageDetail;
    /**
     * Read from the intent and kept so that onRefresh can request the same stage again.
     */
    int stageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_record_detail_of_activity);
        initClickListeners();
        readIntentAndLoad();
    }

    /**
     * 初始化点击事件的响应
     */
    private void initClickListeners() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        findViewById(R.id.rl_win_layout).setOnClickListener(this);
        findViewById(R.id.ll_win_with_no_addr_layout).setOnClickListener(this);
    }

    /**
     * 读取intent并加载
     */
    private void readIntentAndLoad() {
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and a missing stageId both give -1, which shows the
        // loading-failed toast and finishes the screen without sending a request.
        stageId = bundle != null ? bundle.getInt("stageId", -1) : -1;
        if (stageId != -1) {
            requestStageDetail(stageId);
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    /**
     * 绑定数据
     */
    public void bindStageDetail() {
        // Requires stageDetail and winRecords from requestStageDetail. There must be at least one
        // record, because the first record's buy time heads the number list. The post button is
        // shown only while the prize is not posted (0) and the status is 1.
        if(stageDetail.getPostState()==0 && stageDetail.getStatus()==1) {
            findViewById(R.id.rl_top_right_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_top_right_icon).setVisibility(View.GONE);
        }

        // The head image path goes through FrescoHelper.resolvePath. The title line replaces each
        // % in boss_stage_tips with the stage number and wraps the result in lightblue markup
        // ahead of the stage title.
        FrescoHelper.setImage(
                (SimpleDraweeView) findViewById(R.id.sdv_head),
                FrescoHelper.resolvePath(stageDetail.getImage()));
        ((EmojiTextView) findViewById(R.id.tv_title)).setEmojiText("[lightblue](" + getString(R.string.boss_stage_tips)
                .replace("%", "" + stageDetail.getStageNo()) + ")[/lightblue]" + stageDetail.getTitle());
        // No share left (0) takes the ended branch: the result is shown and the progress is hidden.
        if (stageDetail.getRemainCount() == 0) {
            // The win tip shows only when the winner id equals the parsed current user id and is
            // not -1, so a winner id of -1 never matches even if parsing also yields -1.
            if(stageDetail.getWinnerId() == AppUtils.parseIntSafe(SignedUrlBuilder.getUserId()) && stageDetail.getWinnerId()!=-1) {
                findViewById(R.id.tv_tips_win).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_tips_revealed).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.ll_has_end).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_not_end).setVisibility(View.GONE);
            TextView tv_win_num = (TextView) findViewById(R.id.tv_win_num);
            TextView tv_win_time = (TextView) findViewById(R.id.tv_win_time);
            // The shown number adds 10000000 to the parsed winner user id, so 25 becomes 10000025.
            // The record numbers below use the same offset.
            tv_win_num.setText(getString(R.string.tips_win_num2) + (AppUtils.parseIntSafe(stageDetail.getWinnerUserId()) + 10000000));
            tv_win_time.setText(getString(R.string.tips_win_time) + AppUtils.formatDate(stageDetail.getWinTime()));
        } else {
            findViewById(R.id.tv_tips_ongoing).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_has_end).setVisibility(View.GONE);
            findViewById(R.id.ll_not_end).setVisibility(View.VISIBLE);
            EmojiTextView tv_join_num = (EmojiTextView) findViewById(R.id.tv_join_num);
            ProgressBar pb_activity = (ProgressBar) findViewById(R.id.pb_activity);
            TextView tv_has_join = (TextView) findViewById(R.id.tv_has_join);
            TextView tv_need = (TextView) findViewById(R.id.tv_need);
            TextView tv_last = (TextView) findViewById(R.id.tv_last);
            tv_join_num.setEmojiText(getString(R.string.tips_join_buy_times).replace("%", stageDetail.getPurchasedCount() + ""));
            // Integer percentage of shares taken. With a total of 300 and 120 remaining, this
            // gives 180 * 100 / 300 = 60.
            pb_activity.setProgress(
                    (stageDetail.getTotalCount() - stageDetail.getRemainCount())
                            * 100 / stageDetail.getTotalCount());
            tv_has_join.setText(stageDetail.getTotalCount() - stageDetail.getRemainCount() + "");
            tv_need.setText(stageDetail.getTotalCount() + "");
            tv_last.setText(stageDetail.getRemainCount() + "");
        }
        ((EmojiTextView) findViewById(R.id.tv_buy_activity_num_tips)).setEmojiText(
                getString(R.string.tips_buy_activity_num).replace("%", winRecords.size() + ""));
        ((TextView) findViewById(R.id.tv_win_num_top_tips))
                .setText(AppUtils.formatDate(winRecords.get(0).getBuyTime())
                        + "  " + winRecords.size() + getString(R.string.tips_buy_num_unit));
        // The layout is emptied before filling, so a refresh does not append a second copy of the
        // numbers.
        FlexboxLayout flex_win_num_layout = (FlexboxLayout) findViewById(R.id.flex_win_num_layout);
        flex_win_num_layout.removeAllViews();
        for (int i = 0; i < winRecords.size(); i++) {
            TextView tv_win_num = new TextView(this);
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // Each number gets 10dp top and right margins and a flexShrink of 0, so it keeps its
            // natural width instead of shrinking to fit the row.
            params.setMargins(0, AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 10.0F), 0);
            params.flexShrink = 0;
            tv_win_num.setLayoutParams(params);

            tv_win_num.setTextSize(15);
            // Uses the same 10000000 offset as the winner number. A record whose user id string
            // equals the winner's user id is coloured light blue, and the rest are gray.
            tv_win_num.setText((AppUtils.parseIntSafe(winRecords.get(i).getUserId()) + 10000000) + "");

            //中奖的人在前端高亮展示
            if (winRecords.get(i).getUserId().equals(stageDetail.getWinnerUserId())) {
                tv_win_num.setTextColor(getResources().getColor(R.color.boss_light_blue_text));
            } else {
                tv_win_num.setTextColor(getResources().getColor(R.color.boss_gray_text));
            }

            flex_win_num_layout.addView(tv_win_num);
        }
        // Three mutually exclusive layouts follow. No address is used when the address or the
        // detail is null or empty, waiting is used when an address exists but no express number,
        // and sending is used when an express number is present.
        if (shippingInfo != null) {
            findViewById(R.id.ll_win_tip_layout).setVisibility(View.VISIBLE);
            if (shippingInfo.getAddr() == null || shippingInfo.getAddr().equals("") ||
                    shippingInfo.getDetailAddr() == null || shippingInfo.getDetailAddr().equals("")) {
                findViewById(R.id.ll_win_with_no_addr_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_win_wating_sending_layout).setVisibility(View.GONE);
                findViewById(R.id.ll_win_is_sending_layout).setVisibility(View.GONE);
                ((EmojiTextView) findViewById(R.id.tv_win_with_no_addr_tip)).setEmojiText(
                        R.string.tips_win_with_no_addr);
                ((TextView) findViewById(R.id.tv_win_with_no_addr_time)).setText(
                        getString(R.string.tips_action_time) + AppUtils.formatDate(stageDetail.getWinTime()));
            } else {
                findViewById(R.id.ll_win_with_no_addr_layout).setVisibility(View.GONE);
                if (shippingInfo.getExpressNo() == null || shippingInfo.getExpressNo().equals("")) {
                    findViewById(R.id.ll_win_wating_sending_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_win_is_sending_layout).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_win_wating_sending_addr)).setText(
                            getString(R.string.tips_sending_addr) + shippingInfo.getAddr() + shippingInfo.getDetailAddr());
                    ((TextView) findViewById(R.id.tv_win_wating_sending_time)).setText(
                            getString(R.string.tips_action_time) + AppUtils.formatDate(stageDetail.getWinTime()));
                } else {
                    findViewById(R.id.ll_win_wating_sending_layout).setVisibility(View.GONE);
                    findViewById(R.id.ll_win_is_sending_layout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_win_is_sending_express_name_tip)).setText(
                            getString(R.string.tips_express_name_tip) + shippingInfo.getExpressName());
                    ((TextView) findViewById(R.id.tv_win_is_sending_express_num)).setText(
                            getString(R.string.tips_express_num) + shippingInfo.getExpressNo());
                    TextView tv_win_is_sending_addr = (TextView) findViewById(R.id.tv_win_is_sending_addr);
                    // The full address is preferred. When it is null or empty, the label falls
                    // back to the sending prefix plus the address and detail.
                    if (shippingInfo.getFullAddress() == null || shippingInfo.getFullAddress().equals("")) {
                        tv_win_is_sending_addr.setText(getString(R.string.tips_sending_addr)
                                + shippingInfo.getAddr() + shippingInfo.getDetailAddr());
                    } else {
                        tv_win_is_sending_addr.setText(shippingInfo.getFullAddress());
                    }
                    ((TextView) findViewById(R.id.tv_win_is_sending_time)).setText(
                            getString(R.string.tips_action_time) + AppUtils.formatDate(shippingInfo.getSendTime()));
                    ((TextView) findViewById(R.id.tv_win_is_sending_remark)).setText(
                            getString(R.string.tips_remark) + shippingInfo.getRemark());
                }
            }
        } else {
            findViewById(R.id.ll_win_tip_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        requestStageDetail(stageId);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "ActivityRecordDetailActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
        //添加晒单
        else if (v.getId() == R.id.rl_top_right_icon) {
            Intent newPost = new Intent(ActivityRecordDetailActivity.this, NewPostActivity.class);
            newPost.putExtra("topicid", ApiConfig.codeUnauthorized);
            newPost.putExtra("title", getString(R.string.boss_title_post_prize));
            newPost.putExtra("stageid", stageDetail.getStageId());
            startActivity(newPost);
        } else if (v.getId() == R.id.rl_win_layout) {
            Intent activityDetail = new Intent(ActivityRecordDetailActivity.this, ActivityDetailActivity.class);
            activityDetail.putExtra("id", stageDetail.getActivityId());
            activityDetail.putExtra("stage", stageDetail.getStageNo());
            startActivity(activityDetail);
        }
        //无地址跳到资料界面去编辑
        else if (v.getId() == R.id.ll_win_with_no_addr_layout) {
            startActivity(new Intent(ActivityRecordDetailActivity.this, NewEditProfileActivity.class));
        }
    }

    /**
     * 获取某一期活动详情
     *
     * @param stageId 期id
     */
    public void requestStageDetail(int stageId) {
        // The loading indicator is dismissed on every outcome. A failure or a Volley error also
        // finishes the screen, because nothing can be shown without the stage data.
        showLoading();
        BossApi.getInstance().loadRecordDetail(this, stageId,
                new DeliveryCallback() {
                    @Override
                    public void onDeliveryLoaded(ArrayList<ActivityRecord> activityRecordList,
                                                 ActivityRecord shippingInfo,
                                                 ActivityRecord2 stageDetail,
                                                 String message) {
                        dismissLoading(0);
                        winRecords = activityRecordList;
                        // The fields are qualified with the activity name because the callback
                        // parameters shadow them. All three must be set before bindStageDetail
                        // reads them.
                        ActivityRecordDetailActivity.this.shippingInfo = shippingInfo;
                        ActivityRecordDetailActivity.this.stageDetail = stageDetail;
                        bindStageDetail();
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoading(0);
                        ToastUtils.showText(message);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading(0);
                        // The toast keeps only the text after the first colon of the error
                        // message. With no colon, the whole message is shown.
                        ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                        finish();
                    }
                }
        );
    }
}
