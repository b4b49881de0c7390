/*
 * Feeds a ListView with like notifications, one Approval per row, showing the liker's avatar, a
 * first line with the nickname, a date, and the liked post's author, title and content. getView
 * inflates or recycles a row through ApprovalViewHolder and binds it. Avatar taps go to the
 * OnHeadClickListener set through setListener, along with the approval and its position. Data
 * arrives through setItems or addItems, and getCount follows the list size.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.Approval;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

/**
 * 主题点赞通知Adapter
 */
public class MyApprovalAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<Approval> items;

    /**
     * Optional; while it is null, avatar taps do nothing.
     */
    private OnHeadClickListener listener;

    public void setListener(OnHeadClickListener listener) {
        this.listener = listener;
    }

    public MyApprovalAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(this.context);

        items = new ArrayList<Approval>();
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
        // The row id is the position, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ApprovalViewHolder holder;
        // With no recycled row, the layout is inflated and its four child views are kept in the
        // holder tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_my_approval, parent, false);
            holder = new ApprovalViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.firstLineText = (TextView) convertView.findViewById(R.id.tv_first_line);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentText = (EmojiMTextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (ApprovalViewHolder) convertView.getTag();
        }

        final Approval approval = items.get(position);
        FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(approval.getAvatar()));

        // A non-empty nickname is followed by two spaces and the like-my-post text. A null or
        // empty nickname leaves only that text, with no leading spaces.
        if (approval.getNickname() != null && !approval.getNickname().equals("")) {
            holder.firstLineText.setText(approval.getNickname() + "  " + context.getString(R.string.tips_like_my_post));
        } else {
            holder.firstLineText.setText(context.getString(R.string.tips_like_my_post));
        }

        holder.timeText.setText(AppUtils.formatDate(approval.getTime()));

        // Builds "[blue]@user:title[/blue]" followed by the post content, or by the topic name when
        // the content is null or empty. For example, "[blue]@amy:Hi[/blue]" plus the content text.
        StringBuilder content = new StringBuilder();
        content.append("[blue]@" + approval.getPostUserName() + ":" + approval.getPostTitle() + "[/blue]");
        if (approval.getPostContent() != null && !approval.getPostContent().equals("")) {
            content.append(approval.getPostContent());
        } else {
            content.append(approval.getTopicName());
        }
        holder.contentText.setEmojiText(content.toString());

        // Rebound on each call, so a recycled row reports the approval and position it now shows
        // rather than its earlier ones.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadClick(approval, position);
                }
            }
        });

        return convertView;
    }

    public void setItems(ArrayList<Approval> items) {
        // Keeps a reference to the caller's list; the ListView updates only after
        // notifyDataSetChanged.
        this.items = items;
    }

    public void addItems(ArrayList<Approval> items) {
        // Appends in place to the list the adapter currently holds.
        this.items.addAll(items);
    }

    public ArrayList<Approval> getItems() {
        // Returns the live list, not a copy.
        return this.items;
    }

    public static class ApprovalViewHolder {
        SimpleDraweeView headImage;
        TextView firstLineText;
        TextView timeText;
        EmojiMTextView contentText;
    }

    /**
     * Callback for avatar taps. position is the row's index at the time it was bound.
     */
    public interface OnHeadClickListener {
        void onHeadClick(Approval approval, int position);
    }

}
