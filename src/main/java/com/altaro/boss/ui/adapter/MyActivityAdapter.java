/*
 * Feeds a ListView with the user's activity records, one ActivityRecord2 per row. getView inflates
 * or recycles a row through its ActivityViewHolder and picks a layout by the record's status.
 * Status 0 shows the ended layout, with winner, win time and an optional post-prize button; any
 * other status shows the ongoing layout, with join count, progress bar and counts. The post-prize
 * button opens NewPostActivity for the record's stage. Records arrive through setItems or
 * addItems, and getCount follows the list size.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.ui.activity.NewPostActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

/**
 * 我的活动适配器
 */
public class MyActivityAdapter extends BaseAdapter {
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<ActivityRecord2> items;

    public MyActivityAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(this.context);
        // Initialises AppUtils with this context, since getView later calls its parseUserId,
        // getUserName and formatDateTime.
        AppUtils.init(this.context);
        items = new ArrayList<ActivityRecord2>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder;
        // With no recycled row, the layout is inflated and its sixteen child views are looked up
        // once and kept in the holder tag. Later reuses of the row skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_my_activity_records, parent, false);
            holder = new ActivityViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.ongoingTips = (TextView) convertView.findViewById(R.id.tv_tips_ongoing);
            holder.revealedTips = (TextView) convertView.findViewById(R.id.tv_tips_revealed);
            holder.winTips = (TextView) convertView.findViewById(R.id.tv_tips_win);
            holder.titleText = (EmojiTextView) convertView.findViewById(R.id.tv_title);
            holder.notEndLayout = (LinearLayout) convertView.findViewById(R.id.ll_not_end);
            holder.joinNumText = (EmojiTextView) convertView.findViewById(R.id.tv_join_num);// 参与次数
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_activity);// 进度条
            holder.hasJoinText = (TextView) convertView.findViewById(R.id.tv_has_join);// 已参与人次
            holder.needText = (TextView) convertView.findViewById(R.id.tv_need);// 总需人次
            holder.lastText = (TextView) convertView.findViewById(R.id.tv_last); // 剩余N人次
            holder.hasEndLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_end); // 已结束-获奖信息
            holder.winnerNameText = (TextView) convertView.findViewById(R.id.tv_winner_name);
            holder.winTimeText = (TextView) convertView.findViewById(R.id.tv_win_time);
            holder.postPrizeButton = (Button) convertView.findViewById(R.id.btn_post_prize);// 立即晒单
            holder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);


            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }
        final ActivityRecord2 record = items.get(position);
        FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(record.getImage()));
        // Replaces every % in the stage tips string with the stage number, puts the result in
        // parentheses inside [lightblue] tags for setEmojiText, and appends the plain title. For
        // stage 12 and a tips string of "Stage %", the text is "[lightblue](Stage 12)[/lightblue]"
        // followed by the title.
        holder.titleText.setEmojiText("[lightblue]" + "(" + resources.getString(R.string.boss_stage_tips).replace("%", "" + record.getStageNumber()) + ")" + "[/lightblue]" + record.getTitle());
        // All three status tips are hidden first, so a recycled row shows only the one chosen
        // below.
        holder.ongoingTips.setVisibility(View.GONE);
        holder.revealedTips.setVisibility(View.GONE);
        holder.winTips.setVisibility(View.GONE);
        if (record.getStatus() == 0) // 已结束
        {
            // The record counts as won only when winnerId equals the current user id parsed from
            // SignedUrlBuilder.getUserId and is not -1. A winner id of -1 therefore never counts
            // as a win, even if the parsed user id is also -1.
            if (record.getWinnerId() == AppUtils.parseUserId(SignedUrlBuilder.getUserId()) && record.getWinnerId() != -1)// 表示中奖
            {
                holder.winTips.setVisibility(View.VISIBLE);
            } else {
                holder.revealedTips.setVisibility(View.VISIBLE);
            }

            holder.hasEndLayout.setVisibility(View.VISIBLE);
            holder.notEndLayout.setVisibility(View.GONE);

            // A null or empty winner name falls back to AppUtils.getUserName applied to the winner
            // account.
            if (record.getWinnerName() == null || record.getWinnerName().equals("")) {
                holder.winnerNameText.setText(resources.getString(R.string.tips_winner) + AppUtils.getUserName(record.getWinnerAccount()));
            } else {
                holder.winnerNameText.setText(resources.getString(R.string.tips_winner) + record.getWinnerName());
            }
            holder.winTimeText.setText(resources.getString(R.string.tips_win_time) + AppUtils.formatDateTime(record.getWinTime()));

            // In this ended branch, the post-prize button shows only when postState is 0 and
            // winState is 1.
            if (record.getPostState() == 0 && record.getWinState() == 1) // 未晒单
            {
                holder.postPrizeButton.setVisibility(View.VISIBLE);
            } else {
                holder.postPrizeButton.setVisibility(View.GONE);
            }

        } else {
            holder.ongoingTips.setVisibility(View.VISIBLE);
            holder.hasEndLayout.setVisibility(View.GONE);
            holder.notEndLayout.setVisibility(View.VISIBLE);
            holder.joinNumText.setEmojiText(resources.getString(R.string.tips_join_buy_times).replace("%", "" + record.getJoinTimes()));// 参与N次
            // Progress is the joined share in percent, using integer division. For example,
            // totalNeed 200 and remaining 50 give (200 - 50) * 100 / 200 = 75, and a share of 74.5
            // would truncate to 74.
            holder.progressBar.setProgress((record.getTotalNeed() - record.getRemaining()) * 100 / record.getTotalNeed());

            // Joined count is totalNeed minus remaining. Appending "" turns each int into text,
            // because setText given a bare int would treat it as a string resource id.
            holder.hasJoinText.setText(record.getTotalNeed() - record.getRemaining() + "");
            holder.needText.setText(record.getTotalNeed() + "");
            holder.lastText.setText(record.getRemaining() + "");
        }

        // A new listener is attached on every bind, so a recycled row's button captures the record
        // it now shows, not the one it held before.
        holder.postPrizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewPostActivity.class);
                // The topicid extra carries ApiConfig.codeUnauthorized, and stageid carries the
                // tapped record's stage id for NewPostActivity.
                i.putExtra("topicid", ApiConfig.codeUnauthorized);
                i.putExtra("title", context.getString(R.string.boss_title_post_prize));
                i.putExtra("stageid", record.getStageId());
                context.startActivity(i);
            }
        });

        // Every row except the last shows the bottom divider. With 4 records, only position 3
        // hides it.
        if (position < items.size() - 1) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setItems(ArrayList<ActivityRecord2> items) {
        // Keeps a reference to the caller's list, not a copy. The ListView shows the change only
        // after notifyDataSetChanged.
        this.items = items;
    }

    public void addItems(ArrayList<ActivityRecord2> items) {
        // Appends in place to whatever list the adapter currently holds.
        this.items.addAll(items);
    }

    public ArrayList<ActivityRecord2> getItems() {
        // Returns the live list that getView reads.
        return this.items;
    }

    /**
     * Caches one row's child views as the row's tag, so getView rebinds recycled rows without
     * calling findViewById again.
     */
    public static class ActivityViewHolder {
        SimpleDraweeView headImage; // 头像
        TextView ongoingTips; // 正在进行
        TextView revealedTips; // 已揭晓
        TextView winTips; // 已中奖
        EmojiTextView titleText; // 活动标题
        LinearLayout notEndLayout; // 未结束
        EmojiTextView joinNumText; // 参与次数
        ProgressBar progressBar;
        TextView hasJoinText; // 已参与人次
        TextView needText; // 总需N人次
        TextView lastText; // 剩余N人次
        LinearLayout hasEndLayout; // 已结束
        TextView winnerNameText; // 获奖者
        TextView winTimeText; // 获奖时间
        Button postPrizeButton; // 立即晒单
        View bottomDivider; // 底部分割条
    }
}
